/*
 * Collects a contact's name, number, email and department, checks them, and posts them to the
 * owner_address endpoint with the logged-in account's ids and credentials. The submit button leads
 * to isinfoempty, which validates and then calls addbook. The callback in addbook hands the
 * response to the handler, which closes the page on success or shows a toast. Default.map_userinfo
 * and Default.map_user must already hold the account entries, because addbook reads them directly.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.KeyBoardUtils;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.StrUtils;
import com.wellatix.util.Utils;

import java.util.Map;

//添加联系人 
public class AddContacts_Activity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout add_line;
	private EditText useranem;
	private EditText user_number;
	private EditText email;
	private EditText department;
	private Button add_submit;
	
	private LinearLayout back_subsrcibe;
	private TextView title_text;
	private TextView type_text;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcontacts_layout);
        allActivity.add(this);
	
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume repeats the view lookups and listener binding, so views are not touched
		// before the first resume.
		initwidget();
		ClickListener();
	}
	
	private void initwidget() 
    {
    	add_line=(LinearLayout) findViewById(R.id.add_line);
    	title_text=(TextView) findViewById(R.id.title_text);
    	title_text.setText("添加联系人");
    	type_text=(TextView) findViewById(R.id.type_text);
    	type_text.setText("");
    	back_subsrcibe=(LinearLayout) findViewById(R.id.back_subsrcibe);
    	useranem=(EditText) findViewById(R.id.useranem);
    	user_number=(EditText) findViewById(R.id.user_number);
    	email=(EditText) findViewById(R.id.email);
    	department=(EditText) findViewById(R.id.department);
    	add_submit=(Button) findViewById(R.id.add_submit);
	}
    
    private void ClickListener() 
    {
		back_subsrcibe.setOnClickListener(this);
		add_line.setOnClickListener(this);
		add_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.back_subsrcibe:
			this.finish();
			break;
		case R.id.add_submit:
			isinfoempty();
			break;
		case R.id.add_line:
			KeyBoardUtils.closeKeybord(useranem, this);
			KeyBoardUtils.closeKeybord(user_number, this);
			KeyBoardUtils.closeKeybord(email, this);
			KeyBoardUtils.closeKeybord(department, this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may show toasts and finish the page. Code 1 carries the raw response string. Code 2 means
	 * there is no network or the response was too short.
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
				// Only a return_code of "0" counts as success, and the page then closes without a
				// message. Any other code leaves the form open with a failure toast.
				if (map.get("return_code").toString().equals("0")) 
				{
					AddContacts_Activity.this.finish();
				}else
				{
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks run in order and stop at the first failure, showing one dialog: empty name, empty
	 * number, empty email, then a malformed email. Department is never checked and may be sent
	 * empty. The request is sent only when all checks pass and the network is connected.
	 */
	public void isinfoempty()
	{
		if (useranem.getText().toString().equals("")) 
		{
			Utils.showDialog(this, "联系人姓名不能为空");
		}else if (user_number.getText().toString().equals("")) 
		{
			Utils.showDialog(this, "号码不能为空");
		}else if (email.getText().toString().equals("")) 
		{
			Utils.showDialog(this, "邮箱不能为空");
		}else if (!StrUtils.checkEmail(email.getText().toString())) 
		{
			Utils.showDialog(this, "邮箱格式错误");
		}
		else 
		{
			if (NetworkHelper.isNetworkConnected(this)) 
			{
				String name=useranem.getText().toString();
				String number=user_number.getText().toString();
				String mail=email.getText().toString();
				String dept=department.getText().toString();
				// Arguments follow addbook's parameter order (name, email, number, department),
				// not the order the fields are read above.
				addbook(name, mail, number, dept);
			} else 
			{
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	//添加联系人
	private void addbook(String useranem,String email,String user_number,String department)
	{
		try 
		{
			// Keys and values are paired by index, so both arrays must keep the same length and
			// order. The "internal" value is always "0".
			String strkey[] = { "fullname", "admin_id", "operator_id","email","mobile","department","internal" };
			Object strvalue[] = {useranem,Default.map_userinfo.get("admin_id").toString(),Default.map_userinfo.get("operator_id").toString(),email,user_number,department,"0"};
			// If either Default map lacks an entry, toString throws here. The catch below only
			// prints the trace, so no request is sent and no message is shown.
			String parm = Utils.parameter(strkey, strvalue) + "&"+ Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("owner_address"), parm, new HttpUtils.CallBack() 
			{
				@Override
				public void onRequestComplete(String result) 
				{
					// A response shorter than 5 characters, for example an empty string, is
					// handled as a network failure (code 2) and is not parsed.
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

}
