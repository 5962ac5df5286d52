/*
 * Shows the personal-center screen: once the host activity exists, it fills the title bar and the
 * user's name, role and phone fields from the shared Default.map_userinfo map, then handles taps
 * on four controls. onActivityCreated sets the order: initwidget looks up every view and fills the
 * text, and only then initClcickListener attaches this fragment as the one click listener for all
 * four, so the views must be found before listeners are set. onClick switches on the tapped view's
 * id to go back, open the about or version screen, or log out.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.activity.About_Us_Activity;
import com.wellatix.activity.Login_Activity;
import com.wellatix.activity.Software_version_Activity;
import com.wellatix.util.Default;
import com.wellatix.util.TransformationUtil;

/**
 * 
 * @className:MyCenter_Fragment
 * @describe:个人中心
 */
public class MyCenter_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * Tappable rows; each gets this fragment as its click listener and is told apart by its id in
	 * onClick.
	 */
	private LinearLayout back_subsrcibe,// 返回
			regarding_we,// 关于我们
			version_management;// 版本管理

	private TextView title_text,// 标题栏标题
			type_text,// 标题栏右边

			my_username,// 用户名
			role_account,// 用户角色（账号）
			register_an_account,// 注册账号
			control_account;// 会控账号

	private Button exit_login;// 退出登录

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mycenter_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		initClcickListener();
	}

	/**
	 * The lookups search the whole activity window, so they find this fragment's views only after
	 * its layout is attached, which is why this runs from onActivityCreated and not earlier.
	 */
	private void initwidget() {
		title_text = (TextView) getActivity().findViewById(R.id.title_text);
		title_text.setText("个人中心");
		type_text = (TextView) getActivity().findViewById(R.id.type_text);
		// Other fragments here write these same title views, so the right-hand text is cleared
		// each time this screen sets up.
		type_text.setText("");

		back_subsrcibe = (LinearLayout) getActivity().findViewById(
				R.id.back_subsrcibe);
		regarding_we = (LinearLayout) getActivity().findViewById(
				R.id.regarding_we);
		version_management = (LinearLayout) getActivity().findViewById(
				R.id.version_management);

		exit_login = (Button) getActivity().findViewById(R.id.exit_login);

		my_username = (TextView) getActivity().findViewById(R.id.my_username);
		role_account = (TextView) getActivity().findViewById(R.id.role_account);
		register_an_account = (TextView) getActivity().findViewById(
				R.id.register_an_account);
		control_account = (TextView) getActivity().findViewById(
				R.id.control_account);

		inittext();

	}

	/**
	 * Each key must be present in Default.map_userinfo: get returns null for a missing key and the
	 * toString call then throws NullPointerException. The "tel" entry feeds both the
	 * registered-account and the conference-control field.
	 */
	private void inittext() {
		my_username.setText(Default.map_userinfo.get("username").toString());
		role_account
				.setText(Default.map_userinfo.get("permissions").toString());
		register_an_account
				.setText(Default.map_userinfo.get("tel").toString());
		control_account.setText(Default.map_userinfo.get("tel").toString());
	}

	private void initClcickListener() {
		back_subsrcibe.setOnClickListener(this);
		regarding_we.setOnClickListener(this);
		version_management.setOnClickListener(this);
		exit_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:// 返回
			TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			break;
		case R.id.regarding_we:// 关于我们
			Intent intent = new Intent(getActivity(), About_Us_Activity.class);
			startActivity(intent);
			break;
		case R.id.version_management:// 版本管理
			Intent intentversion = new Intent(getActivity(),
					Software_version_Activity.class);
			startActivity(intentversion);
			break;
		// Starts the login screen with islogin set to false, then finishes the host activity so it
		// is removed from the back stack.
		case R.id.exit_login:// 退出登录
			Intent inten = new Intent(getActivity(), Login_Activity.class);
			inten.putExtra("islogin", false);
			startActivity(inten);
			getActivity().finish();
			break;
		}
	}

}
