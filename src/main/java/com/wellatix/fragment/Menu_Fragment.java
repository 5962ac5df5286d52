/*
 * Drives the home side menu of eight rows. Each click first resets every row to the blue
 * background, then highlights the clicked row. Clicking a row different from the previous one
 * swaps that row's fragment into HomeActivity's home_frame. Clicking the same row twice in a row
 * instead calls TransformationUtil.TransformationActivity with mode 3. Each fragment is created on
 * its row's first click, kept in a field, and reused after that.
 */
package com.wellatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.activity.HomeActivity;
import com.wellatix.util.Default;
import com.wellatix.util.TransformationUtil;

/**
 * 主页左侧菜单的fragment  LinearLayout
 */
public class Menu_Fragment extends Fragment implements View.OnClickListener{
	private LinearLayout userinfo;//用户信息
	private LinearLayout dial;//快捷拨号
	private LinearLayout addressbook;//通讯录
	private LinearLayout calllog;//呼叫记录
	private LinearLayout vmrmeeting;//虚拟会议室
	private LinearLayout forthwithmeeting;//即刻会议
	private LinearLayout subscribemeeting;//预约会议
	private LinearLayout control;//一键会控
	private TextView username;
	private TextView user_tel;
	private View view;
	/**
	 * Codes 1 to 8 follow the switch order, from userinfo through control. Starting at 0 means the
	 * first click on any row always switches the fragment.
	 */
	private int index=0;//记录上一次点击的菜单项
	private Callrecords_Fragment callrecords_fragment;
	private Subscribemeeting_Fragment subscribemeeting_Fragment;
	private AddressBook_Fragment addressbook_fragment;
	private InstantConference_Fragment instantconference_fragment;
	private VMRmeetingroom_Fragment vmrmeetingroom_fragment;
	private MeetingControl_Fragment control_Fragment;
	private MyCenter_Fragment mycenter_fragment;
	private Shortcut_Fragment shortcut_fragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_fragment, container, false);
		return view;
	}
	@Override
	public void onResume(){
		super.onResume();
		initwidget();
		Clickistener();
		
	}
	/**
	 * Every view is looked up in the hosting activity. The name and phone text come from
	 * Default.map_userinfo on each resume.
	 */
	private void initwidget(){
		userinfo=(LinearLayout)getActivity().findViewById(R.id.userinfo);
	    dial=(LinearLayout)getActivity().findViewById(R.id.dial);
	    addressbook=(LinearLayout)getActivity().findViewById(R.id.addressbook);
	    calllog=(LinearLayout)getActivity().findViewById(R.id.calllog);
	    vmrmeeting=(LinearLayout)getActivity().findViewById(R.id.vmrmeeting);
	    forthwithmeeting=(LinearLayout)getActivity().findViewById(R.id.forthwithmeeting);
	    subscribemeeting=(LinearLayout)getActivity().findViewById(R.id.subscribemeeting);
	    control=(LinearLayout)getActivity().findViewById(R.id.control);
	    username=(TextView)getActivity().findViewById(R.id.username);
	    user_tel=(TextView)getActivity().findViewById(R.id.user_tel);
	    username.setText(Default.map_userinfo.get("username").toString());
	    user_tel.setText(Default.map_userinfo.get("tel").toString());
	}
	private void Clickistener(){
		userinfo.setOnClickListener(this);
		dial.setOnClickListener(this);
		addressbook.setOnClickListener(this);
		calllog.setOnClickListener(this);
		vmrmeeting.setOnClickListener(this);
		forthwithmeeting.setOnClickListener(this);
		subscribemeeting.setOnClickListener(this);
		control.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The reset runs before the switch, so only the clicked row stays highlighted. An id not
		// listed in the switch leaves every row blue.
		resetbackgronud();
		switch (v.getId()) {
		case R.id.userinfo:
			setbackground(userinfo);
			// For example, clicking dial and then userinfo switches to MyCenter_Fragment and sets
			// index to 1. Clicking userinfo again then calls TransformationActivity instead of
			// switching.
			if (index!=1) {
				if(mycenter_fragment == null){
					// Created once and kept, so later clicks on this row reuse the same instance.
					mycenter_fragment = new MyCenter_Fragment();
				}
				switchFramge(mycenter_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}
			index=1;
			break;
		case R.id.dial:
			setbackground(dial);
			if (index!=2) {
				if(shortcut_fragment == null){
					shortcut_fragment = new Shortcut_Fragment();
				}
				switchFramge(shortcut_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=2;
			break;
		case R.id.addressbook:
			setbackground(addressbook);
			if (index!=3) {
				if(addressbook_fragment == null){
					addressbook_fragment = new AddressBook_Fragment();
				}
				switchFramge(addressbook_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=3;
			break;	
		case R.id.calllog://呼叫记录
			setbackground(calllog);
			if (index!=4) {
				if(callrecords_fragment == null){
					callrecords_fragment = new Callrecords_Fragment();
				}
				switchFramge(callrecords_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=4;
			break;	
		case R.id.vmrmeeting://虚拟会议室
			setbackground(vmrmeeting);
			if (index!=5) {
				if(vmrmeetingroom_fragment == null){
					vmrmeetingroom_fragment = new VMRmeetingroom_Fragment();
				}
				switchFramge(vmrmeetingroom_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=5;
			break;
		case R.id.forthwithmeeting://立即会议
			setbackground(forthwithmeeting);
			if (index!=6) {
				if(instantconference_fragment == null){
					instantconference_fragment = new InstantConference_Fragment();
				}
				switchFramge(instantconference_fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=6;
			break;
		case R.id.subscribemeeting://预约会议
			setbackground(subscribemeeting);
			if (index!=7) {
				if(subscribemeeting_Fragment == null){
					subscribemeeting_Fragment = new Subscribemeeting_Fragment();
				}
				switchFramge(subscribemeeting_Fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}		
			index=7;
			break;
		case R.id.control://一键会控
			setbackground(control);
			if (index!=8) {
				if(control_Fragment == null){
					control_Fragment = new MeetingControl_Fragment();
				}
				switchFramge(control_Fragment);
			}else {
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 3);
			}			
			index=8;
			break;
		default:
			break;
		}
	}
	public void resetbackgronud() {
		userinfo.setBackgroundColor(getResources().getColor(R.color.blue));
		dial.setBackgroundColor(getResources().getColor(R.color.blue));
		addressbook.setBackgroundColor(getResources().getColor(R.color.blue));
		calllog.setBackgroundColor(getResources().getColor(R.color.blue));
		vmrmeeting.setBackgroundColor(getResources().getColor(R.color.blue));
		forthwithmeeting.setBackgroundColor(getResources().getColor(R.color.blue));
		subscribemeeting.setBackgroundColor(getResources().getColor(R.color.blue));
		control.setBackgroundColor(getResources().getColor(R.color.blue));	
	}
	
	/**
	 * 设置被选中item的背景图片
	 */
	public void setbackground(LinearLayout linear) {
		// Uses a drawable resource, whereas resetbackgronud sets a plain color.
		linear.setBackgroundResource(R.drawable.xuanzhong_02);
	}	
	/**
	 * 切换Fragment
	 * @param fragment
	 */
	private void switchFramge(Fragment fragment){
		// Guards against the fragment being detached when the click arrives.
		if(getActivity()==null){
			return;
		}
		// Only a HomeActivity host can swap the frame; with any other host the click changes only
		// the highlight and index.
		if(getActivity() instanceof HomeActivity){
			HomeActivity mainActivity =(HomeActivity)getActivity();
			mainActivity.replacefragment(R.id.home_frame, fragment);
		}
	}
}
