/*
 * Shows the participants of one VMR conference in a pull-to-refresh list, lets the user filter
 * them by name, and mutes everyone with one tap. Every server call goes through an async request
 * whose callback turns the reply into a numbered message for the handler, which then updates
 * vmr_listmap and the list. The first load is chained: the participant reply (message 1) starts a
 * fetch of the admin's accounts, and only that reply (message 3) builds the adapter from both
 * lists. Refresh, search and the mute result all reuse getdate, and the loading dialog is
 * dismissed after each handled message.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.Vmr_Control_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.KeyBoardUtils;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;
import com.wellatix.view.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/***
 * VMR会议管理
 * @Describe Vmr_Control.class
 */
public class Vmr_Control extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_subsrcibe;
	private PullToRefreshListView vrm_col_list;
	private Vmr_Control_adapter adapter;
	/**
	 * Read from the intent and sent with every participant and mute request.
	 */
	private String conference_number; // 会议号

	/**
	 * Refresh, search and mute reloads change this same list with clear and addAll rather than
	 * assigning a new one, so the object handed to the adapter in message 3 stays the one being
	 * changed.
	 */
	private List<Map<String, Object>> vmr_listmap; // 主列表数据
	/**
	 * Accounts of the current admin, fetched after the first participant load with offset 0 and
	 * each 100.
	 */
	private List<Map<String, Object>> account_list; // 次列表数据

	private TextView title_text, type_text;
	private LinearLayout type_line;
	private ClearEditText query;

	/**
	 * Read from the intent with -1 when the extra is missing; it is only passed on to the adapter.
	 */
	private int conference_vmr_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vrm_control_layout);
		allActivity.add(this);

		conference_number = getIntent().getStringExtra("conference_number");
		conference_vmr_id = getIntent().getIntExtra("conference_vmr_id", -1);
		initwidget();
		// The first load uses index 1 and shows the dialog; a null participant_name picks the
		// request without a name filter.
		getdate(conference_number, null, 1, true);
	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("VMR会议室");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("一键静音");
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		vrm_col_list = (PullToRefreshListView) findViewById(R.id.vrm_col_list);
		// Only pull-down refresh is enabled; there is no load-more from the end of the list.
		vrm_col_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		query = (ClearEditText) findViewById(R.id.query);
		ClickListener();
		Query_Listener();
		Refresh();
		TouchListener();
	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
	}

	private void Query_Listener() {
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke without a dialog; index 3 makes the reply replace the
				// list through message 5.
				getdate(conference_number, s.toString(), 3, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			finish();
			break;
		case R.id.type_line:
			// The mute-all request is only sent while a network is connected; otherwise a toast is
			// shown and nothing is sent.
			if (NetworkHelper
					.isNetworkConnected(this)) {
				RealSilent();
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/** 刷新 */
	private void Refresh() {
		vrm_col_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						final String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Message 4 appends to vmr_listmap, so the rows must be cleared first or a
						// refresh would show every participant twice.
						if (vmr_listmap != null)
							vmr_listmap.clear();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						// A refresh keeps the current search text as its filter and shows the
						// dialog.
						getdate(conference_number, query.getText().toString(),
								2, true);
					}
				});
	}

	/** 获取数据 */
	private void getdate(String conference_number, String participant_name,
			int index, boolean dialog) {

		if (dialog) {
			showLoadingDialog("正在为您加载...");
		}

		String url = null;
		String parameter = null;
		// Null sends only conference_number and admin_id; any text from the field, even after it
		// is emptied, is non-null and adds participant_name.
		if (participant_name == null) {
			String[] key = { "conference_number", "admin_id" };
			Object[] object = { conference_number,
					Default.map_userinfo.get("admin_id").toString() };

			url = IpConfig.getPath("vmr_show");
			// Like every request here, the stored username and password parameters are appended
			// after an &.
			parameter = Utils.parameter(key, object) + "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password").toString());
		} else {
			String[] key = { "conference_number", "admin_id",
					"participant_name" };
			Object[] object = { conference_number,
					Default.map_userinfo.get("admin_id").toString(),
					participant_name };

			url = IpConfig.getPath("vmr_show");
			parameter = Utils.parameter(key, object) + "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password").toString());
		}

		// index chooses how the reply is handled: 1 leads to message 1, 2 to message 4 (refresh),
		// and 3 to message 5 (search). Until the adapter is built every load is a first load.
		if (index == 1 || adapter == null) {
			httpdate(url, parameter, 1);
		} else if (index == 2) {
			httpdate(url, parameter, 3);
		} else if (index == 3) {
			httpdate(url, parameter, 4);
		}
	}

	/** 一键静音 */
	private void RealSilent() {
		// mute_status is always true here, so this only mutes; the reply is handled as message 6.
		String[] key = { "conference_number", "mute_status" };
		Object[] object = { conference_number, true };
		String url = IpConfig.getPath("vmr_mute_all");
		String parameter = Utils.parameter(key, object) + "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password").toString());

		httpdate(url, parameter, 5);
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 * @param parameter
	 * @param index
	 */
	private void httpdate(String url, String parameter, final int index) {
		try {
			HttpUtils.doPostAsyn(url, parameter, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// An empty reply becomes message 2 whatever the index, so a failed refresh or
					// search ends with the empty-data toast and stops the refresh spinner.
					if ("".equals(result)) {
						handler.sendEmptyMessage(2);
					} else {
						int msg_what = 0;
						Message msg = handler.obtainMessage();
						// Maps the request index to a message code: 1→1, 2→3, 3→4, 4→5, 5→6; any
						// other index sends message 0, which the handler only uses to close the
						// dialog.
						switch (index) {
						case 1:
							msg_what = 1;
							break;

						case 2:
							msg_what = 3;
							break;

						case 3:
							msg_what = 4;
							break;

						case 4:
							msg_what = 5;
							break;

						case 5:
							msg_what = 6;
							break;
						default:
							break;
						}
						msg.what = msg_what;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取次列表数据 */
	private void InitDateInteriorPhoenBook() {
		try {
			String[] key = { "admin_id", "state", "offset", "each", };
			Object[] object = { Default.map_userinfo.get("admin_id").toString(),
					"0", "0", "100"};

			String parameter = Utils.parameter(key, object)
					+ "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password")
							.toString());
			String path = IpConfig.getPath("account_show_admin_batch"); // 接口地址拼接    
			HttpUtils.doPostAsyn(path, parameter, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// Replies shorter than five characters count as empty and go to message 2, so
					// in that case the adapter is not built.
					if (result.length() < 5) {
						handler.sendEmptyMessage(2);
					} else {
						Message msg = handler.obtainMessage();
						// Message 3 builds the adapter from this reply plus the participants
						// parsed in message 1, which is why this request is only started from
						// there.
						msg.what = 3;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 触屏监听 */
	public void TouchListener() {
		vrm_col_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a drag hides the cursor and closes the keyboard; returning false lets the
				// list still scroll and refresh.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					query.setCursorVisible(false);// 隐藏光标
					KeyBoardUtils.closeKeybord(query,
							getApplicationContext());// 关闭键盘
				}
				return false;
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, and only back also closes the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return true;
	}

	/**
	 * Built together with the activity, so it is bound to that thread's looper and messages posted
	 * from the network callbacks are handled where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String result1 = (String) msg.obj;
				// The return value of toastshow is ignored here, unlike in messages 4 and 5.
				Utils.toastshow(getApplicationContext(), result1);
				vmr_listmap = JsonHelper.jsonStringToList(result1,
						Default.jishi_keyNames, "participants");
				// The accounts are fetched only after the participants are parsed, so message 3
				// has both lists.
				InitDateInteriorPhoenBook();
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "数据为空",
						Toast.LENGTH_LONG).show();
				vrm_col_list.onRefreshComplete();
				break;

			case 3:
				String result3 = (String) msg.obj;

				account_list = JsonHelper.jsonStringToList(result3,
						Default.account_keys, "account");
				
				// A new adapter is made each time message 3 arrives, using the lists held at that
				// moment.
				adapter = new Vmr_Control_adapter(getApplicationContext(),
						vmr_listmap, account_list, conference_vmr_id,
						conference_number);
				vrm_col_list.setAdapter(adapter);
				vrm_col_list.onRefreshComplete();
				
				break;

			case 4:
				String result4 = (String) msg.obj;
				// Rows are appended only when toastshow returns 1; otherwise the list stays empty
				// after the refresh cleared it.
				if (Utils.toastshow(getApplicationContext(), result4) == 1) {
					List<Map<String, Object>> news_vrm_list = JsonHelper
							.jsonStringToList(result4, Default.jishi_keyNames,
									"participants");
					vmr_listmap.addAll(news_vrm_list);
					adapter.notifyDataSetChanged();
				}
				vrm_col_list.onRefreshComplete();
				break;

			case 5:
				// Because the list is cleared first, a search reply where toastshow does not
				// return 1 leaves an empty list instead of the old rows.
				vmr_listmap.clear();
				String result5 = (String) msg.obj;
				if (Utils.toastshow(getApplicationContext(), result5) == 1) {
					List<Map<String, Object>> news_vrm_list = JsonHelper
							.jsonStringToList(result5, Default.jishi_keyNames,
									"participants");
					vmr_listmap.addAll(news_vrm_list);

				}
				adapter.notifyDataSetChanged();
				break;

			case 6:
				String result6 = (String) msg.obj;
				Map<String, Object> map6 = JsonHelper.jsonStringToMap(result6,
						Default.result_msg, null);
				// return_code "0" counts as success; the list is then cleared and reloaded through
				// index 2 (message 4) without a dialog, keeping the search text as the filter.
				String return_code6 = map6.get("return_code").toString();
				if (return_code6.equals("0")) {
					if (vmr_listmap != null)
						vmr_listmap.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					getdate(conference_number, query.getText().toString(),
							2, false);
				} else {
					Toast.makeText(getApplicationContext(), "一键静音失败",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
			// Runs after every message, including message 0 and those whose request never opened a
			// dialog.
			dismissLoadingDialog();
		};
	};
}
