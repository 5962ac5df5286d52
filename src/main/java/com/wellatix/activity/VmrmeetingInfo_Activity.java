/*
 * Shows the details of one VMR conference passed in through the intent, and offers a menu of
 * actions on it: call out, set a PIN, open the control screen, lock, and close. onCreate reads the
 * conference object once. Each onResume looks up the views, fills them from that object and wires
 * the click listeners. Network actions post form-encoded requests through HttpUtils.doPostAsyn.
 * Their callbacks hand the response text to the handler as a Message whose code picks the case: 1
 * call-out result, 2 network failure, 3 PIN update result, 4 lock result.
 */
package com.wellatix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.dialog.My_Dialog;
import com.wellatix.dialog.Unknown_Dialog;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.VMR_Conference;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;

import java.util.Map;

public class VmrmeetingInfo_Activity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_subsrcibe,type_line;
	private TextView title_text,type_text,begin,end;
	private TextView cf_number,cf_name,cf_department,cf_type,cf_count,
	last_used_time;
	/**
	 * Conference shown on this screen, set in onCreate. The display and request methods
	 * dereference it directly, so it must be non-null before onResume runs.
	 */
	private VMR_Conference.VMR_Conference_Mode vmr_mode;
	/**
	 * Most recent My_Dialog opened by showvmrdialog; each call replaces it.
	 */
	private My_Dialog dialog;
	/**
	 * Action menu overlay: tapping type_line shows it, and tapping linear_info or any action hides
	 * it.
	 */
	private LinearLayout linear_menu;
	private ImageView call_out,setting_up,hui_control,lock,close;
	private LinearLayout linear_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmrmeetinginfo_layout);
		allActivity.add(this);
		// Read once per creation; every later method uses this object instead of reading the
		// intent again.
		vmr_mode = (VMR_Conference.VMR_Conference_Mode) getIntent().getSerializableExtra("vmr_mode");
	}
	 @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the details are redrawn whenever the screen returns. initwidget
		// must come first because initClcickListener uses the views it finds.
		initwidget();
		initdate();
		initClcickListener();
	}
	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("VMR会议室资料");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("菜单");
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		linear_menu = (LinearLayout) findViewById(R.id.linear_menu);
		linear_info = (LinearLayout) findViewById(R.id.linear_info);
		call_out = (ImageView) findViewById(R.id.call_out);
		setting_up = (ImageView) findViewById(R.id.setting_up);
		hui_control = (ImageView) findViewById(R.id.hui_control);
		lock = (ImageView) findViewById(R.id.lock);
		close = (ImageView) findViewById(R.id.close);
	}
	private void  initdate() {
		cf_number = (TextView) findViewById(R.id.cf_number);
		cf_name = (TextView) findViewById(R.id.cf_name);
		cf_department = (TextView) findViewById(R.id.cf_department);
		cf_type = (TextView) findViewById(R.id.cf_type);
		begin = (TextView) findViewById(R.id.begin);
		end = (TextView) findViewById(R.id.end);
		cf_count = (TextView) findViewById(R.id.cf_count);
		last_used_time = (TextView) findViewById(R.id.last_used_time);

		cf_number.setText(vmr_mode.getConference_number());
		cf_name.setText(vmr_mode.getConference_name());
		cf_department.setText(vmr_mode.getDepartment());
		cf_type.setText(vmr_mode.getConference_type());
		begin.setText(vmr_mode.getBegin());
		end.setText(vmr_mode.getEnd());
		// Concatenating with an empty string makes a CharSequence; passing an int to setText would
		// be taken as a string resource id.
		cf_count.setText(vmr_mode.getUsed()+"");
		last_used_time.setText(vmr_mode.getLast_used_time());
		
	}
	private void initClcickListener(){
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
		linear_info.setOnClickListener(this);
		call_out.setOnClickListener(this);
		setting_up.setOnClickListener(this);
		hui_control.setOnClickListener(this);
		lock.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All listeners point here and are told apart by view id.
		switch (v.getId()) {
			case R.id.back_subsrcibe:{
				finish();
				break;
			}
			case R.id.type_line:{
				linear_menu.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.linear_info:{
				linear_menu.setVisibility(View.GONE);
				break;
			}
			case R.id.call_out:{
				linear_menu.setVisibility(View.GONE);
				// The loading dialog is shown before the network check; the offline path's message
				// 2 also dismisses it.
				showLoadingDialog("正在呼叫");
				if(NetworkHelper.isNetworkConnected(this)){
					httpcall_out();
				}else{
					// Message 2 behaves the same for every action: it dismisses any loading dialog
					// and toasts a connection failure.
					handler.sendEmptyMessage(2);
					
				}
				break;
			}
			case R.id.setting_up:{
				if(NetworkHelper.isNetworkConnected(this)){
					linear_menu.setVisibility(View.GONE);
					Dialogsettingpass();
				}else{
					handler.sendEmptyMessage(2);
					
				}
				break;
			}
			case R.id.hui_control:{
				if(NetworkHelper.isNetworkConnected(this)){
					linear_menu.setVisibility(View.GONE);
					Intent intent = new Intent(this,Vmr_Control.class);
					// The control screen gets the number and the VMR id as separate extras.
					intent.putExtra("conference_number", vmr_mode.getConference_number());
					intent.putExtra("conference_vmr_id", vmr_mode.getConference_vmr_id());
					startActivity(intent);
				}else{
					handler.sendEmptyMessage(2);
					
				}
				
				break;
			}
			case R.id.lock:{
				if(NetworkHelper.isNetworkConnected(this)){
					linear_menu.setVisibility(View.GONE);
					http_lock_vmr();
				}else{
					handler.sendEmptyMessage(2);
					
				}
				break;
			}
			case R.id.close:{
				if(NetworkHelper.isNetworkConnected(this)){
					linear_menu.setVisibility(View.GONE);
					// Closing asks for confirmation through a My_Dialog that carries the
					// conference number and VMR id.
					showvmrdialog(5);
				}else{
					handler.sendEmptyMessage(2);
					
				}
				break;
			}
		}
	}
	public void showvmrdialog(int index) {
		// index 5 is the close dialog, which needs the conference details
		if(index==5){
			// Index 1 is opened after a successful call-out; other indexes need no conference
			// details.
			dialog = new My_Dialog(this, index,vmr_mode.getConference_number(),vmr_mode.getConference_vmr_id());
		}else{
			dialog = new My_Dialog(this, index);
		}
		dialog.show();
		// Touching outside the dialog does not dismiss it, so the user must use its own buttons.
		dialog.setCanceledOnTouchOutside(false);
	}
	/********************************** http模块  **********************************/
	private void httpcall_out(){
		try {
			// Keys and values are matched by position, so the two arrays must stay in the same
			// order and length.
			String[] strkey = {"conference_number","participant_name"};
			// The participant joins under the user's "tel" entry from map_userinfo.
			Object[] strvalue = {vmr_mode.getConference_number(),Default.map_userinfo.get("tel")};
			// Credentials are appended after an "&". Default.map_user must hold "username" and
			// "password", or toString throws before any request is sent.
			String suffix = Utils.parameter(strkey, strvalue)+"&"+ Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			 HttpUtils.doPostAsyn (
					 IpConfig.getPath("vmr_join"),
					 suffix, 
					 new HttpUtils.CallBack(){
						@Override
						public void onRequestComplete(String result) {
							// A response shorter than 5 characters is reported like a network
							// failure (code 2). A longer one is passed as code 1, to be parsed on
							// the handler's thread.
							if(result.length()<5){
								handler.sendEmptyMessage(2);
							}else{
									// obtainMessage takes a pooled Message already targeted at
									// this handler.
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = result;
									handler.sendMessage(msg);
							}
						}
					}
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	private void Dialogsettingpass(){
		final EditText editText = new EditText(this); 
		// A numeric input type limits the keyboard to digits for the PIN.
		editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this).setMessage("请输入您想要设置的密码")
		.setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str = editText.getText().toString();
					// Empty input sends nothing and shows a failure toast. The dialog is dismissed
					// on both paths.
					if(!str.equals("")){
						// Connectivity is checked again because time passes while the dialog is
						// open.
						if(NetworkHelper.isNetworkConnected(getApplicationContext())){
							httpsetting_up(str);
						}else{
							handler.sendEmptyMessage(2);
							
						}
					}else{
						Toast.makeText(getApplicationContext(), "密码设置失败", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		}).show();
	}
	private void httpsetting_up(String pin){
		try {
			// The current name, VMR id and guest_pin are sent back unchanged alongside the new
			// pin.
			String[] strkey = {"conference_name","conference_vmr_id","pin","guest_pin"};
			Object[] strvalue = {vmr_mode.getConference_name(),vmr_mode.getConference_vmr_id(),pin,vmr_mode.getGuest_pin()};
			String suffix = Utils.parameter(strkey, strvalue)+"&"+ Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			 HttpUtils.doPostAsyn (
					 IpConfig.getPath("update_pin"),
					 suffix, 
					 new HttpUtils.CallBack(){
						@Override
						public void onRequestComplete(String result) {
							// The same length check as the call-out path; a long response becomes
							// code 3.
							if(result.length()<5){
								handler.sendEmptyMessage(2);
							}else{
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = result;
									handler.sendMessage(msg);
							}
						}
					}
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	private void http_lock_vmr(){
		try {
			String[] strkey = {"conference_number","lock_status"};
			// lock_status is always sent as "0".
			Object[] strvalue = {vmr_mode.getConference_number(),"0"};
			String suffix = Utils.parameter(strkey, strvalue)+"&"+ Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			 HttpUtils.doPostAsyn (
					 IpConfig.getPath("lock_vmr"),
					 suffix, 
					 new HttpUtils.CallBack(){
						@Override
						public void onRequestComplete(String result) {
							// A long response becomes code 4.
							if(result.length()<5){
								handler.sendEmptyMessage(2);
							}else{
									Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.obj = result;
									handler.sendMessage(msg);
							}
						}
					}
			);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**************************** Handler模块  ***********************************/
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:{
					String result =  ((String) msg.obj);
					// Only this case and case 2 dismiss the loading dialog; the PIN and lock
					// requests never show one.
					dismissLoadingDialog();
					Map<String, Object> map =  JsonHelper.jsonStringToMap(result, Default.result_msg, null);
					// A "0" return code opens My_Dialog index 1 and "10009" shows a busy toast.
					// Any other code leaves the screen with no feedback.
					if(map.get("return_code").toString().equals("0")){
						showvmrdialog(1);
					}else if(map.get("return_code").toString().equals("10009")){
						Toast.makeText(VmrmeetingInfo_Activity.this, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 2:{
					dismissLoadingDialog();
					Toast.makeText(getApplicationContext(),"网络连接失败", Toast.LENGTH_LONG).show();
					break;
				}
				case 3:{
					String return_up = ((String) msg.obj);
					Map<String, Object> map_up =  JsonHelper.jsonStringToMap(return_up, Default.result_msg, null);
					// A "0" code shows a success dialog. Other codes except "10009" give no
					// feedback.
					if(map_up.get("return_code").toString().equals("0")){
						Utils.showDialog(VmrmeetingInfo_Activity.this,"设置成功");
					}else if(map_up.get("return_code").toString().equals("10009")){
						Toast.makeText(getApplicationContext(), "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 4:{
					String return_lock = ((String) msg.obj);
					Map<String, Object> map_lock =  JsonHelper.jsonStringToMap(return_lock, Default.result_msg, null);
					if(map_lock.get("return_code").toString().equals("0")){
						Utils.showDialog(VmrmeetingInfo_Activity.this,"锁定成功");
					}else if(map_lock.get("return_code").toString().equals("10009")){
						Toast.makeText(getApplicationContext(), "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
					}else if(map_lock.get("return_code").toString().equals("-1")){
						Unknown_Dialog dialog  = new Unknown_Dialog(VmrmeetingInfo_Activity.this,1);
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					}else{
						Toast.makeText(getApplicationContext(), "系统繁忙", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	};
	
}
