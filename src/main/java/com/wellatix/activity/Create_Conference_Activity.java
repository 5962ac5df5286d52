/*
 * Builds the screen for creating an instant conference. Three tabbed Forthwith_Itme_Fragment
 * pages, one per address book, let the user pick participants into static lists in Default, which
 * onCreate empties first. When the screen was opened with a participant list or a conference name,
 * tapping the finish row posts each picked number to add_participant for that conference.
 * Otherwise it checks the participant counts, builds a JSON array from the picks and posts it to
 * create_jishi. Both network callbacks pass their result to the handler as a message code, and the
 * handler finishes the activity on return code 0 or shows a toast.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.fragment.Forthwith_Itme_Fragment;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Map;

/**
 * 创建会议
 */
public class Create_Conference_Activity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tab titles: their count sets the number of pages, and their order matches the position
	 * handed to each fragment.
	 */
	private static final String[] TITLE=new String[]{"常用通讯录","企业外部通讯录","企业内部通讯录"};
	
	private LinearLayout back_subsrcibe;//返回
	private TextView type_text;//完成
	private TextView title_text;
	private LinearLayout type_line;
	/**
	 * Non-null when the screen was started for an existing conference; it is also passed to every
	 * tab fragment.
	 */
	private ArrayList<String> str_list;//与会人号码串
	private String conference_name;
	private String conference_id;
	
	private ViewPager pager_cf;
    private TabPageIndicator indicator_cf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_conference_layout);
		allActivity.add(this);
		
		str_list=this.getIntent().getStringArrayListExtra("str_list");
		
		conference_name=this.getIntent().getStringExtra("conference_name");
		
		conference_id=this.getIntent().getStringExtra("conference_id");
		// Clearing the shared selection lists here keeps picks from an earlier visit out of this
		// conference, since the fragments fill these same lists.
		Default.nums.clear();
		Default.external_nums.clear();
		Default.account_nums.clear();
		Default.list_cy_jishi.clear();
		Default.list_ex_jishi.clear();
		Default.list_ac_jishi.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so views, the pager adapter and the click listeners are rebuilt
		// each time the screen returns to the foreground.
		initwidget();
	}
	
	/**
	 * 初始化控件
	 */
	public void initwidget(){
		back_subsrcibe=(LinearLayout)findViewById(R.id.back_subsrcibe);
		
		type_text=(TextView)findViewById(R.id.type_text);
		type_text.setText("完成");
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText("创建即时会议");
		type_line=(LinearLayout)findViewById(R.id.type_line);
		
		FragmentPagerAdapter adapter =new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager_cf = (ViewPager)findViewById(R.id.pager_cf);
        pager_cf.setAdapter(adapter);
         
        indicator_cf = (TabPageIndicator)findViewById(R.id.indicator_cf);
        // The pager gets its adapter before being linked to the indicator, which reads the tab
        // titles and the page count from that adapter.
        indicator_cf.setViewPager(pager_cf);
        
		ListenerClick();
	}

	/**
	 * 按钮点击事件添加
	 */
	private void ListenerClick(){
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回 
		case R.id.back_subsrcibe:
			backfinish();
			break;
		//完成建会
		case R.id.type_line:
			if(NetworkHelper.isNetworkConnected(this)){
		    	// Either extra being present selects the add-to-existing-conference path, which
		    	// skips both count checks below.
		    	if(str_list!=null||conference_name!=null){
		    		ad_hoc_jishi();
		    		return;
		    	}
		    	// Only the first two lists count toward this limit: 3 frequent plus 2 external
		    	// contacts is 5 and is rejected, while internal account picks are not counted.
		    	if(Default.nums.size()+Default.external_nums.size()>4){
		    		Utils.showDialog(this,"与会人不能多余四人");
		    		return;
		    	}
		    	if(Default.nums.size()+Default.external_nums.size()+Default.account_nums.size()==0){
		    		Utils.showDialog(this,"您没选择与会人");
		    		return;
		    	}
		    	showLoadingDialog("正在创建...");
		    	String json_str=create_jishi();
		    	Log.i("TAG",json_str);
		    	// The request is asynchronous; its outcome reaches the handler later, and the
		    	// handler also closes the loading dialog.
		    	create_http_jishi(json_str);
		    }else{
		    	// Message 2 shows the network-failure toast.
		    	handler.sendEmptyMessage(2);
		    }
			break;
		default:
			break;
		}
	}
	
	/**
	 * 销毁本窗口
	 */
	private void backfinish(){
		this.finish();
	}
	
	/**
	 * 创建即时会议
	 * @param json_str
	 */
	private void create_http_jishi(String json_str){
		try {
			String[] strkey={"json_str","company_id","operator_id"};
			// The admin id is sent under the company_id key. A missing key in either user map
			// throws a NullPointerException, which the catch below only prints.
			Object[] strvalue={json_str,Default.map_userinfo.get("admin_id").toString(),Default.map_userinfo.get("operator_id").toString()};
			String params=Utils.parameter(strkey, strvalue)+"&"+Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("create_jishi"),params,new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					// A response shorter than five characters is treated as a network failure; a
					// longer one goes to the handler as message 1.
					if(result.length()<5){
						handler.sendEmptyMessage(2);
					}else{
						Message msg=handler.obtainMessage();
						msg.what=1;
						msg.obj=result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 临时会议添加与会人
	 */
	private void ad_hoc_jishi(){
		// Sends one request per selected member across the three lists, and each reply arrives
		// separately at the handler as message 3.
		if(Default.list_cy_jishi.size()>0){//判断常用通讯录中有没有成员 有成员则逐个添加
			for(int i=0;i<Default.list_cy_jishi.size();i++){
				// The book number is sent as both the participant name and the address.
				addparticipant_http(Default.list_cy_jishi.get(i).getBook_number(), Default.list_cy_jishi.get(i).getBook_number());
			}
		}
		if(Default.list_ex_jishi.size()>0){//判断企业外部通讯录中有没有成员 有成员则逐个添加
			for(int i=0;i<Default.list_ex_jishi.size();i++){
				addparticipant_http(Default.list_ex_jishi.get(i).getBook_number(), Default.list_ex_jishi.get(i).getBook_number());
			}
		}
		if(Default.list_ac_jishi.size()>0){//判断企业内部通讯录中有没有成员 有成员则逐个添加
			for(int i=0;i<Default.list_ac_jishi.size();i++){
				addparticipant_http(Default.list_ac_jishi.get(i).getBook_number(), Default.list_ac_jishi.get(i).getBook_number());
			}
		}
	}
	
	/**
	 * 添加与会人
	 * @param participant_name 与会人姓名
	 * @param address 与会人地址
	 */
	private void addparticipant_http(String participant_name,String address){
		try {
			String[] strkey={"conference_name","participant_name","address","conference_id"};
			Object[] strvalue={conference_name,participant_name,address,conference_id};
			String params=Utils.parameter(strkey, strvalue)+"&"+Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("add_participant"),params,new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					if(result.length()<5){
						handler.sendEmptyMessage(2);
					}else{
						Message msg=handler.obtainMessage();
						msg.what=3;
						msg.obj=result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 封装json串
	 * @return
	 */
	private String create_jishi(){
		String str="{\"jsonstr\":[";
		// The loop counts come from the num lists, while the entries are read from the jishi lists
		// at the same index, so each jishi list must hold at least that many items.
		for(int i=0;i<Default.nums.size();i++){
			str+="{\"participant_name\":\""+Default.list_cy_jishi.get(i).getBook_number()+"\""+","+"\"address\""+":\""+Default.list_cy_jishi.get(i).getBook_number()+"\"},";
		}
		for(int j=0;j<Default.external_nums.size();j++){
			str+="{\"participant_name\":\""+Default.list_ex_jishi.get(j).getBook_number()+"\""+","+"\"address\""+":\""+Default.list_ex_jishi.get(j).getBook_number()+"\"},";
		}
		for(int k=0;k<Default.account_nums.size();k++){
			str+="{\"participant_name\":\""+Default.list_ac_jishi.get(k).getBook_number()+"\""+","+"\"address\""+":\""+Default.list_ac_jishi.get(k).getBook_number()+"\"},";
		}
		// Removes the comma after the last entry. One pick "100" yields
		// {"jsonstr":[{"participant_name":"100","address":"100"}]}.
		str=str.substring(0, str.length()-1);
		str+="]}";
		return str;
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * on the UI thread and may show toasts and finish the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				String result1=(String)msg.obj;
				// The reply is parsed with Default.result_msg. Return code 0 means the conference
				// was created, 10009 means the server has too many tasks, and any other code gets
				// a generic busy message.
				Map<String,Object>map1=JsonHelper.jsonStringToMap(result1,Default.result_msg,null);
				if(map1.get("return_code").toString().equals("0")){
					backfinish();
				}else if(map1.get("return_code").toString().equals("10009")){
					Toast.makeText(Create_Conference_Activity.this,"任务过多,系统繁忙",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(Create_Conference_Activity.this,"系统繁忙,稍后重试",Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(Create_Conference_Activity.this,"网络连接失败",Toast.LENGTH_LONG).show();
				break;
			// Each add_participant reply lands here, so the first successful reply finishes the
			// activity.
			case 3:
				String result3=(String)msg.obj;
				Map<String,Object> map3=JsonHelper.jsonStringToMap(result3,Default.result_msg,null);
				if(map3.get("return_code").toString().equals("0")){
					backfinish();
				}else if(map3.get("return_code").toString().equals("10009")){
					Toast.makeText(Create_Conference_Activity.this,"任务过多,系统繁忙",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(Create_Conference_Activity.this,"系统繁忙,稍后重试",Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Runs after every message code, including network failure, so the dialog opened
			// before a request is closed.
			dismissLoadingDialog();//取消加载对话框
		}
	};
	
	
	 /**
	  * Inner, not static, so getItem can read the activity's str_list.
	  */
	 class TabPageIndicatorAdapter extends FragmentPagerAdapter {  
		  	public TabPageIndicatorAdapter(FragmentManager fm) {
	            super(fm);
	        }
	        @Override
	        public Fragment getItem(int position) {
	        		// FragmentPagerAdapter calls this only when no fragment exists yet for the
	        		// position. The fragment learns its tab from "arg": 0, 1 or 2.
	        		Fragment fragment=new Forthwith_Itme_Fragment();
	        		Bundle args = new Bundle();
	        		args.putInt("arg", position);
	        		args.putStringArrayList("str_list", str_list);
	        		fragment.setArguments(args); 
	        		return fragment;
	        }
	        @Override
	        public CharSequence getPageTitle(int position) {  
	        		// The modulo keeps the index inside the three titles even for a larger
	        		// position.
	        		return TITLE[position % TITLE.length]; 
	        }  
	        @Override
	        public int getCount() {
	            return TITLE.length;
	        }  
	   }
}
