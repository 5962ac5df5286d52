/*
 * Shows the participants of one instant conference, named by the "conference_id" and
 * "conference_name" intent extras. It supports pull-to-refresh and an "添加" action that opens
 * Create_Conference_Activity. getdate shows the loading dialog and builds the parameters, and
 * httpdate posts them and turns the reply into a handler message. Message 1 is a first load that
 * creates the list and adapter, message 3 is a refresh that appends into the list the pull just
 * cleared, and message 2 reports a failed or too-short reply. Every message ends by dismissing the
 * loading dialog.
 */
package com.wellatix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.Meeting_Control_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 即时会议控制布局
 */
public class Jishi_Meeting_Control extends BaseActivity implements
		View.OnClickListener {
	private TextView title_text;// 标题
	private LinearLayout back_subsrcibe;// 返回条
	private LinearLayout type_line;// 完成布局
	private TextView type_text;// 完成
	private PullToRefreshListView jishi_list;// 会议信息列表
	private String conference_id;
	private String conference_name;
	private Meeting_Control_adapter adapter;
	private List<Map<String, Object>> jishi_listmap;// json解析生成集合

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				// An empty meeting still gets its (empty) list, so a later pull can fill it.
				Utils.toastshow(getApplicationContext(), result);
				// Rows are read from the "participants" part of the reply, using the field names
				// in Default.jishi_keyNames.
				jishi_listmap = JsonHelper.jsonStringToList(result,
						Default.jishi_keyNames, "participants");
				// A first load always installs a new adapter over the newly parsed list.
				adapter = new Meeting_Control_adapter(
						getApplicationContext(), jishi_listmap);
				jishi_list.setAdapter(adapter);
				jishi_list.onRefreshComplete();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG)
						.show();
				jishi_list.onRefreshComplete();
				break;
			case 3:
				String result1 = (String) msg.obj;
				// Rows are appended only when toastshow returns 1. Otherwise the list the pull
				// cleared stays empty, but the refresh indicator still stops.
				int ru = Utils.toastshow(getApplicationContext(), result1);
				if (ru == 1) {
					List<Map<String, Object>> news_jishi_list = JsonHelper
							.jsonStringToList(result1, Default.jishi_keyNames,
									"participants");
					// The adapter holds this same list object, so appending plus
					// notifyDataSetChanged is enough to redraw it.
					jishi_listmap.addAll(news_jishi_list);
				}
				adapter.notifyDataSetChanged();
				jishi_list.onRefreshComplete();

				break;

			default:
				break;
			}
			// Runs after every message, including unknown ones, so a request started by getdate
			// always closes its dialog.
			dismissLoadingDialog();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishi_meeting_control_layout);
		// Both values are read once and sent with every request, and conference_id and
		// conference_name are also passed on to the add screen.
		conference_id = getIntent().getStringExtra("conference_id");
		conference_name = getIntent().getStringExtra("conference_name");

	}

	@Override
	protected void onResume() {
		super.onResume();
		initwidget();
		initClcickListener();
		// Each resume reloads through the first-load path, so the list and adapter are rebuilt
		// from scratch.
		getdate(1);
		Refresh();

	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("会议控制");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("添加");
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);

		jishi_list = (PullToRefreshListView) findViewById(R.id.jishi_list);
		// Only a pull down from the top of the list triggers a refresh.
		jishi_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void Refresh() {

		jishi_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Cleared before the request so the what 3 branch can append fresh results
						// without duplicates. Until a first load has built the list, a pull is that
						// first load.
						if (jishi_listmap != null) {
							jishi_listmap.clear();
							adapter.notifyDataSetChanged();
						}
						getdate(jishi_listmap != null ? 2 : 1);
					}
				});

	}

	private void initClcickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
	}

	private void getdate(int index) {
		showLoadingDialog("正在为您加载...");
		String[] strkey = { "factory_conference_ids", "conference_name" };
		Object[] strvalue = { conference_id, conference_name };
		String url = IpConfig.getPath("jishi_meeting_control_show");
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		// Index 1 requests a first load and index 2 a refresh, while any other index sends no
		// request.
		switch (index) {
		case 1:
			httpdate(url, params, 1);
			break;
		case 2:
			httpdate(url, params, 2);
			break;
		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			finish();
			break;
		case R.id.type_line:
			if (NetworkHelper.isNetworkConnected(Jishi_Meeting_Control.this)) {
				// The add screen opens only when at least one participant is loaded. An empty or
				// never-loaded list is treated as the room no longer existing.
				if (jishi_listmap != null && jishi_listmap.size() > 0) {
					Intent intent = new Intent(Jishi_Meeting_Control.this,
							Create_Conference_Activity.class);
					if (jishi_listmap != null) {
						intent.putStringArrayListExtra("str_list",
								getstrlist());
					}
					intent.putExtra("conference_name", conference_name);
					intent.putExtra("conference_id", conference_id);
					startActivity(intent);

				} else {
					diglog_jishi_not();
				}
			} else {
				Toast.makeText(Jishi_Meeting_Control.this, "当前网络不可用",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Copies each participant's "address" value in list order. A row without an address makes
	 * toString throw.
	 */
	private ArrayList<String> getstrlist() {
		ArrayList<String> list_str = new ArrayList<String>();
		for (int i = 0; i < jishi_listmap.size(); i++) {
			String str = jishi_listmap.get(i).get("address").toString();
			list_str.add(str);
		}
		return list_str;
	}

	private void httpdate(String url, String params, final int index) {
		try {
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// Replies shorter than 5 characters go to the failure message 2.
					if (result.length() < 5) {
						handler.sendEmptyMessage(2);
					} else {
						Message msg = handler.obtainMessage();
						// Index 1 maps to message 1 and index 2 to message 3. Any other index
						// leaves what at 0, which the handler only uses to close the dialog.
						switch (index) {
						case 1:
							msg.what = 1;
							break;
						case 2:
							msg.what = 3;
							break;
						default:
							break;
						}

						msg.obj = result;
						handler.sendMessage(msg);

					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 会议室不存在 */
	private void diglog_jishi_not() {
		// The dialog's only button closes this activity.
		new AlertDialog.Builder(Jishi_Meeting_Control.this)
				.setMessage("当前会议室已不存在").setTitle("提示")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
	}
}
