/*
 * Shows an outgoing call to the number passed in the "dest" extra. It asks the server to set the
 * call up (create_hoc) when the page is created and to end it (quit_hoc) when hang-up is pressed.
 * Both requests send the user's tel as src together with the account credentials. Their callbacks
 * report back through one handler: codes 1 and 2 for setup, 3 and 4 for hang-up. After a
 * successful setup, users whose permissions are not "pmr" get the call written to the local call
 * log.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.dao.Call_LogDao;
import com.wellatix.dao.impl.Call_LogDaoImple;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.Call_Log;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.StrUtils;
import com.wellatix.util.Utils;

import java.util.Map;

//通讯详情
public class Contact_Page_Activity extends BaseActivity{

	private TextView phone_name;//显示联系人姓名
	private TextView phone_number;//显示拨打的号码
	private Button hang_up;//挂断按钮
	private TextView hint_text;//下方显示 呼叫中 的提示
	private String dest;
	private String name;
	private Call_LogDao calllog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_page_layout);
        allActivity.add(this); 
        // Only name gets a fallback. If the dest extra is absent, dest stays null and is shown and
        // sent as is.
        dest=getIntent().getStringExtra("dest"); 
        name=getIntent().getStringExtra("name"); 
        if (name==null) 
        {
			name="未知";
		}
		// initwidget calls initdate, so create_hoc is posted once, when the page opens, and not
		// again on each resume.
		initwidget();
		clicklistener();
	}
	
	@Override
    protected void onResume() 
	{
		super.onResume();
	}
	
	private void initwidget() 
	{
		phone_number=(TextView) findViewById(R.id.phone_number);
		hint_text=(TextView) findViewById(R.id.hint_text);
		hang_up=(Button) findViewById(R.id.hang_up);
		phone_name=(TextView) findViewById(R.id.phone_name);
		phone_name.setText(name);
		phone_number.setText(dest);
		hint_text.setText("呼叫中....");
		initdate();
	}
	
	/**
	 * Setup results arrive as code 1 (response) or 2 (failure). Hang-up results arrive as code 3
	 * (response) or 4 (failure).
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
				String result1=(String) msg.obj;
				Map<String, Object> map = JsonHelper.jsonStringToMap(result1,Default.result_msg, null);
				if (map.get("return_code").toString().equals("0")) 
				{
					hint_text.setText("通话中....");
					//当前非pmr 用户，将所有指出信息录入数据库
					if (!Default.map_userinfo.get("permissions").toString().equals("pmr")) 
					{
						addcalllog();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "呼叫失败", Toast.LENGTH_LONG).show();
					hint_text.setText("呼叫失败....");
				}
				break;
			// Unlike a failed code 1, this setup failure leaves the hint text showing the calling
			// state.
			case 2:
				Toast.makeText(getApplicationContext(), "呼叫失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				String result=(String) msg.obj;
				Map<String, Object> map2 = JsonHelper.jsonStringToMap(result,Default.result_msg, null);
				if (map2.get("return_code").toString().equals("0")) 
				{
					
					Contact_Page_Activity.this.finish();
				}else
				{
					// A non-zero return code on hang-up falls through to code 4, so the page
					// closes whether or not hang-up succeeded.
					handler.sendEmptyMessage(4);
				}
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "挂断失败", Toast.LENGTH_LONG).show();
				Contact_Page_Activity.this.finish();
				break;
			default:
				break;
			}
			// Runs after every code, including setup codes that never showed the dialog.
			// dismissLoadingDialog only dismisses when the dialog is showing.
			dismissLoadingDialog();
		}
	};
	
	//建立连接
	private void initdate()
	{
		try 
		{
			String strkey[]={"src","dest"};
			Object strvalue[]={Default.map_userinfo.get("tel").toString(),dest};
			String parm =Utils.parameter(strkey, strvalue)+"&"+
			Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("create_hoc"), parm, new HttpUtils.CallBack() 
			{
				@Override
				public void onRequestComplete(String result) 
				{
					// A response under 5 characters counts as a failed setup (code 2) and is not
					// parsed.
					if (result.length()<5) 
					{
						handler.sendEmptyMessage(2);
					}else
					{
						Message msg = handler.obtainMessage();        
		                msg.what = 1;
		                msg.obj = result;        
		                handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//断开连接
	public void quit_hocClose()
	{
		// The dialog opened here is dismissed by the handler once code 3 or 4 arrives.
		showLoadingDialog("挂断中...");
		try 
		{
			String strkey[]={"src","dest"};
			Object strvalue[]={Default.map_userinfo.get("tel").toString(),dest};
			String parm =Utils.parameter(strkey, strvalue)+"&"+
			Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("quit_hoc"), parm, new HttpUtils.CallBack() 
			{
				@Override
				public void onRequestComplete(String result) 
				{
					if (result.length()<5) 
					{
						handler.sendEmptyMessage(4);
					}else
					{
						Message msg = handler.obtainMessage();        
		                msg.what = 3;
		                msg.obj = result;        
		                handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	//添加通话记录数据库
	private void addcalllog()
	{
		// The DAO is created lazily on the first logged call and reused for later ones.
		if (calllog==null) 
		{
			calllog=new Call_LogDaoImple(getApplicationContext());
		}
		// A result of 0 means the number has no row yet. Otherwise the old row is deleted and
		// re-added with the current time, so calling a number twice leaves one entry with the
		// later time. If the delete does not return 1, nothing new is logged.
		int callid=calllog.findbyid(dest);
		if (callid!=0) 
		{
			if (calllog.deleteContact(callid)==1)
			{
				Log.i("TAG", "删除成功");
				String time=StrUtils.getStringDatetime(System.currentTimeMillis());
				Call_Log callog=new Call_Log(name, dest, time, "");
				calllog.addContact(callog);
			}else
			{
				Log.i("TAG", "删除失败");
			}
		}else
		{
			String time=StrUtils.getStringDatetime(System.currentTimeMillis());
			Call_Log callog=new Call_Log(name, dest, time, "");
			calllog.addContact(callog);
		}
	}
	
	//点击监听器
	private void clicklistener()
	{
		hang_up.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Without a network no quit_hoc request is sent; the dialog is shown and the page
				// finishes straight away.
				if (NetworkHelper.isNetworkConnected(getApplicationContext())) 
				{
					quit_hocClose();
				}else
				{
					Utils.showDialog(Contact_Page_Activity.this, "网络连接失败,请检查网络");
					Contact_Page_Activity.this.finish();
				}
			}
		});
	}
	
	
	
	
	

}
