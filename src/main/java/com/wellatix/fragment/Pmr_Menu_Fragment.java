/*
 * Runs the menu that switches the home screen between the personal center, the personal meeting
 * room and the address book. Each tap resets all three rows to the plain blue background and
 * highlights the tapped one. It then either swaps that tab's cached fragment into home_frame or,
 * when the same tab is tapped twice in a row, calls TransformationUtil.TransformationActivity with
 * 3 as its last argument. The index field records the last tab so the repeat case can be told
 * apart.
 */
package com.wellatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatix.R;
import com.wellatix.activity.HomeActivity;
import com.wellatix.util.TransformationUtil;

public class Pmr_Menu_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * 0 before any tap, then 1 for personal center, 2 for address book and 3 for meeting room.
	 */
	private int index = 0;// 记录点击了哪个按钮

	/**
	 * Each fragment is created on its first selection and reused after that, so a tab keeps its
	 * fragment instance and that instance's fields across switches.
	 */
	private MyCenter_Fragment mycenter_fragment;// 个人中心
	private Pmr_Meeting_Room_Fragment pmr_fragment;// 个人会议室
	private AddressBook_Fragment addressbook_fragment;// 通讯录

	private LinearLayout pmr_userinfo, pmr_meeting_room, pmr_addressbook;// 个人信息/个人会议室/通讯录

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pmr_menu_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		Clickistener();
	}

	/**
	 * @method:Clickistener() 点击监听
	 */
	private void Clickistener() {
		pmr_userinfo.setOnClickListener(this);
		pmr_addressbook.setOnClickListener(this);
		pmr_meeting_room.setOnClickListener(this);
	}

	/**
	 * @method:initwidget() 初始化控件
	 */
	private void initwidget() {
		pmr_userinfo = (LinearLayout) getActivity().findViewById(
				R.id.pmr_userinfo);
		pmr_meeting_room = (LinearLayout) getActivity().findViewById(
				R.id.pmr_meeting_room);
		pmr_addressbook = (LinearLayout) getActivity().findViewById(
				R.id.pmr_addressbook);
	}

	@Override
	public void onClick(View v) {

		// Clearing every row first leaves exactly one row highlighted after the switch below.
		resetbackgronud();

		switch (v.getId()) {
		case R.id.pmr_userinfo:// 个人中心
			setbackground(pmr_userinfo);
			// Example: with index at 0, tapping this row swaps in the personal center and sets
			// index to 1; tapping it again finds index 1 and takes the TransformationUtil branch,
			// so the fragment is not replaced.
			if (index != 1) {
				if (mycenter_fragment == null) {
					mycenter_fragment = new MyCenter_Fragment();
				}
				switchFramge(mycenter_fragment);
			} else {
				TransformationUtil.TransformationActivity(getActivity(),
						0, null, 3);
			}
			index = 1;
			break;
		case R.id.pmr_meeting_room:// 个人会议室
			setbackground(pmr_meeting_room);
			if (index != 3) {
				if (pmr_fragment == null) {
					pmr_fragment = new Pmr_Meeting_Room_Fragment();
				}
				switchFramge(pmr_fragment);
			} else {
				TransformationUtil.TransformationActivity(getActivity(),
						0, null, 3);
			}
			index = 3;
			break;
		case R.id.pmr_addressbook:// 通讯录
			setbackground(pmr_addressbook);
			if (index != 2) {
				if (addressbook_fragment == null) {
					addressbook_fragment = new AddressBook_Fragment();
				}
				switchFramge(addressbook_fragment);
			} else {
				TransformationUtil.TransformationActivity(getActivity(),
						0, null, 3);
			}
			index = 2;
			break;
		}

	}

	/**
	 * @method:resetbackgronud() 重设背景
	 */
	private void resetbackgronud() {
		pmr_userinfo.setBackgroundColor(getResources().getColor(R.color.blue));
		pmr_meeting_room
				.setBackgroundColor(getResources().getColor(R.color.blue));
		pmr_addressbook.setBackgroundColor(getResources()
				.getColor(R.color.blue));
	}

	/**
	 * @method:setbackground() 设置背景
	 * @param linear
	 *            点击的对象
	 */
	public void setbackground(LinearLayout linear) {
		linear.setBackgroundResource(R.drawable.xuanzhong_02);
	}

	/**
	 * 切换Fragment
	 */
	private void switchFramge(Fragment fragment) {
		// Does nothing when the fragment is detached or hosted by an activity other than
		// HomeActivity, since only HomeActivity provides replacefragment.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof HomeActivity) {
			HomeActivity mainActivity = (HomeActivity) getActivity();
			mainActivity.replacefragment(R.id.home_frame, fragment);
		}
	}
}
