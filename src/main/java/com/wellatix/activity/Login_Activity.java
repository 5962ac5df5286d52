/*
 * Shows the login form and, unless the launching intent passes islogin as false, first tries an
 * automatic login with the name and password saved in shared preferences. The automatic path and
 * the login button both go through httplogin, which checks the input and the network and then
 * posts the credentials asynchronously. The callback hands the raw reply to the handler as message
 * 1, or as message 2 when the reply is empty. The handler parses the reply on the main thread and,
 * on success, saves the credentials, reloads Default.map_user and opens HomeActivity.
 * Default.map_user is shared static state: this screen's user drop-down reads it, and the other
 * screens use it to sign their requests.
 */
package com.wellatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.KeyBoardUtils;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.SharedPreferencesUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.MyEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 登录界面
 */
public class Login_Activity extends BaseActivity implements View.OnClickListener {
	private MyEdit username, password;
	private LinearLayout login_line;
	private Button login;
	private ImageView show_user, show_pass, login_settings;
	private ListView user_list;
	private List<String> list;

	/**
	 * arrows_is is true while the saved-user list is hidden, and pass_is is true while the
	 * password is masked; each click on the matching icon flips one of them.
	 */
	private boolean arrows_is = true, pass_is = true;
	/**
	 * These hold the credentials of the attempt in flight, and after a successful login the
	 * handler saves these values rather than the current text of the fields.
	 */
	private String name, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		allActivity.add(this);
		init();
		Clicklistener();
	}

	/**
	 * 实例化
	 */
	private void init() {
		// The default is true, so only a caller that passes islogin as false skips the automatic
		// login.
		boolean islogin = getIntent().getBooleanExtra("islogin", true);
		// This map is loaded before the automatic-login check and the show_user drop-down, because
		// both of them read it.
		Default.map_user = SharedPreferencesUtil
				.getLoginNameAndPass(getApplicationContext(), Default.keys);
		// The automatic login is tried only when a username was saved, and the loading dialog is
		// shown first because httplogin dismisses it on each early exit.
		if (islogin && Default.map_user.get("username") != null) {
			name = Default.map_user.get("username").toString();
			pass = Default.map_user.get("password").toString();
			showLoadingDialog("正在自动登录");
			httplogin(name, pass);
		}

		username = (MyEdit) findViewById(R.id.username);
		password = (MyEdit) findViewById(R.id.password);
		show_user = (ImageView) findViewById(R.id.show_user);
		show_pass = (ImageView) findViewById(R.id.show_pass);
		login = (Button) findViewById(R.id.login);
		login_settings = (ImageView) findViewById(R.id.login_settings);
		user_list = (ListView) findViewById(R.id.user_list);
		login_line = (LinearLayout) findViewById(R.id.login_line);
	}

	/**
	 * 添加监听事件
	 */
	private void Clicklistener() {
		show_user.setOnClickListener(this);
		show_pass.setOnClickListener(this);
		login_settings.setOnClickListener(this);
		login_line.setOnClickListener(this);
		login.setOnClickListener(this);
		ListItenClick();
	}

	/**
	 * 监听控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Moving focus to the button takes it off the edit fields before their text is read.
			login.setFocusable(true);
			login.setFocusableInTouchMode(true);
			login.requestFocus();
			name = username.getText().toString();
			pass = password.getText().toString();
			showLoadingDialog("正在登录");
			httplogin(name, pass);
			break;
		case R.id.show_user:
			// When a username is saved, the drop-down is rebuilt on each click and holds exactly
			// one row, that username.
			if (Default.map_user.get("username") != null) {
				list = new ArrayList<String>();
				list.add(Default.map_user.get("username").toString());
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, list);
				user_list.setAdapter(adapter);
			}
			if (arrows_is) {
				show_user.setImageResource(R.drawable.back_below);
				user_list.setVisibility(View.VISIBLE);
				arrows_is = false;
			} else {
				show_user.setImageResource(R.drawable.back_right);
				user_list.setVisibility(View.GONE);
				arrows_is = true;
			}
			break;
		case R.id.show_pass:
			// Masking is toggled by swapping the input type between a visible-password variation
			// and a password variation.
			if (pass_is) {
				show_pass.setImageResource(R.drawable.pas_opt);
				password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pass_is = false;
			} else {
				show_pass.setImageResource(R.drawable.pass_checked);
				password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pass_is = true;
			}
			break;
		case R.id.login_settings:
			Intent intent = new Intent(this, Edit_Domain_Activity.class);
			startActivity(intent);
			break;
		case R.id.login_line:
			// Tapping the surrounding layout hides the soft keyboard.
			KeyBoardUtils.closeKeybord(password, this);
			break;
		}
	}

	/**
	 * Checks run in order: empty name, then empty password, then connectivity; each failure
	 * dismisses the caller's loading dialog, gives feedback and sends nothing. Otherwise it posts
	 * name, password and location=android together with the default parameters built from the same
	 * credentials.
	 */
	public void httplogin(String name, String pass) {
		if (TextUtils.isEmpty(name)) {
			dismissLoadingDialog();
			username.setShakeAnimation();
			Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pass)) {
			dismissLoadingDialog();
			password.setShakeAnimation();
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_LONG).show();
		} else if (NetworkHelper.isNetworkConnected(this)) {
			try {
				String[] strkey = { "name", "password", "location" };
				Object[] strvalue = { name, pass, "android" };
				String url = IpConfig.getPath("login");
				String params = Utils.parameter(strkey, strvalue) + "&"
						+ Utils.Defaultparameter(name, pass);
				// The callback does no UI work itself; it only forwards the reply text to the
				// handler.
				HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						if (result.equals("")) {
							handler.sendEmptyMessage(2);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dismissLoadingDialog();
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_LONG).show();
		}
	}

	public void ListItenClick() {
		user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the only row the adapter ever holds. Choosing it fills both fields
				// with the saved credentials and collapses the list, and resetting arrows_is lets
				// the next arrow click open the list again.
				if (position == 0) {
					username.setText(Default.map_user.get("username")
							.toString());
					password.setText(Default.map_user.get("password")
							.toString());
					show_user.setImageResource(R.drawable.back_right);
					user_list.setVisibility(View.GONE);
					arrows_is = true;
				}
			}
		});
	}

	/**
	 * The handler is created during construction on the main thread, so the toasts, dialogs and
	 * startActivity calls made here run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				// Only the result fields are parsed first, to read return_code. The string "0"
				// means success, and any other value is reported as a wrong name or password.
				Map<String, Object> map = JsonHelper.jsonStringToMap(result,
						Default.result_msg, null);
				Object return_code = map.get("return_code");
				if (return_code.toString().equals("0")) {
					// The user record is then parsed from the user_operator object of the same
					// reply.
					Default.map_userinfo = JsonHelper.jsonStringToMap(result,
							Default.userinfo_key, "user_operator");
					dismissLoadingDialog();
					// 判断终端是否绑定
					if (Default.map_userinfo.get("tel").equals("null")) {
						// A tel value equal to the literal string null counts as an unbound
						// terminal; the user stays on this screen and nothing is saved.
						Toast.makeText(getApplicationContext(), "终端未绑定", Toast.LENGTH_LONG)
						.show();
					} else {
					// Credentials are stored only after a successful, bound login, and are then
					// read back so that Default.map_user matches what was saved.
					SharedPreferencesUtil.setLoginNameAndPass(
							getApplicationContext(), Default.keys, new String[] {
									name, pass });
					Default.map_user = SharedPreferencesUtil
								.getLoginNameAndPass(getApplicationContext(),
										Default.keys);
						Intent intent = new Intent(Login_Activity.this,
								HomeActivity.class);
					startActivity(intent);
						promptExit(getApplicationContext());
					}
				} else {
					dismissLoadingDialog();
					Toast.makeText(getApplicationContext(), "用户名或者密码错误?", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Message 2 means the HTTP callback returned an empty reply.
			case 2:
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
