/*
 * Shows the participants of one scheduled conference, chosen by the conference_cid extra, in a
 * pull-to-refresh list. getdate builds the request parameters and httpdate posts them. The
 * callback turns the reply into handler message 1 on the first load, message 3 after a pull, or
 * message 2 when the reply is too short. The handler creates yvyue_listmap and its adapter once,
 * then refills that same list on later pulls. The invite row is hidden on open, and its button
 * only shows a toast.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.Reservation_Control_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class Reservation_Control extends BaseActivity implements
		View.OnClickListener {
	private TextView title_text, type_text;
	private LinearLayout back_subsrcibe, invite_line;
	private PullToRefreshListView rs_list;
	private Button invite_button;
	private EditText invite_number;

	private List<Map<String, Object>> yvyue_listmap;
	private Reservation_Control_adapter adapter;
	/**
	 * This defaults to -1 when the intent carries no conference_cid, and onCreate still sends that
	 * value.
	 */
	private int conference_cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishi_meeting_control_layout);
		allActivity.add(this);
		conference_cid = getIntent().getIntExtra("conference_cid", -1);
		initwidget();
		// No connectivity check is made before this first request.
		getdate(conference_cid, 1);
		ClickListener();
		Refresh();
	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("会议控制");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("");
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		rs_list = (PullToRefreshListView) findViewById(R.id.jishi_list);
		rs_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		invite_line = (LinearLayout) findViewById(R.id.invite_line);
		// The invite row starts hidden, and no code in this class makes it visible again.
		invite_line.setVisibility(View.GONE);
		invite_button = (Button) findViewById(R.id.invite_button);
		invite_number = (EditText) findViewById(R.id.invite_number);
	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
		invite_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			finish();
			break;
		case R.id.invite_button:
			Toast.makeText(this, "会议邀请", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * An index of 1 means first load and 2 means refresh; each is passed unchanged to httpdate,
	 * and only these two values send a request.
	 */
	private void getdate(int conference_cid, int index) {
		showLoadingDialog("正在为您加载...");
		String[] strkey = { "conference_cid" };
		Object[] strvalue = { conference_cid };
		String url = IpConfig.getPath("scheduled_show");
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		switch (index) {
		case 1:
			httpdate(url, params, 1);
			break;
		case 2:
			httpdate(url, params, 2);
			break;
		}
	}

	/**
	 * Replies under five characters become message 2. Otherwise index 1 maps to message 1 and
	 * index 2 maps to message 3, each carrying the reply text.
	 */
	private void httpdate(final String url, String params, final int index) {
		try {
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					if (result.length() < 5) {
						handler.sendEmptyMessage(2);
					} else {
						Message msg = handler.obtainMessage();
						switch (index) {
						case 1:
							msg.what = 1;
							break;
						case 2:
							msg.what = 3;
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

	/**
	 * The handler is created on the main thread with the activity, so all list and adapter changes
	 * happen on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 首次加载预约
				String result2 = (String) msg.obj;
				Utils.toastshow(getApplicationContext(), result2);
				// Rows come from the participants array through Default.jishi_keyNames, and the
				// list and adapter are created only here.
				yvyue_listmap = JsonHelper.jsonStringToList(result2,
						Default.jishi_keyNames, "participants");
				adapter = new Reservation_Control_adapter(
						getApplicationContext(), yvyue_listmap);
				rs_list.setAdapter(adapter);
				rs_list.onRefreshComplete();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				rs_list.onRefreshComplete();
				break;
			case 3:
				String result = (String) msg.obj;
				// Only a toastshow result of 1 adds rows; otherwise the list stays empty from the
				// pull that cleared it.
				int ru = Utils.toastshow(getApplicationContext(), result);
				if (ru == 1) {// //如果请求成功：
					List<Map<String, Object>> news_rs_list = JsonHelper
							.jsonStringToList(result, Default.jishi_keyNames,
									"participants");
					// Refilling the same list object keeps it shared with the adapter built by
					// message 1.
					yvyue_listmap.addAll(news_rs_list);
					adapter.notifyDataSetChanged();
				}
				rs_list.onRefreshComplete();
				break;
			}
			// The dialog that getdate showed is closed here, whatever the message.
			dismissLoadingDialog();
		};
	};

	/*
	 * 刷新
	 */
	private void Refresh() {
		rs_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),	DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// yvyue_listmap is null until message 1 has run, so this clear is skipped
						// before the first successful load.
						if (yvyue_listmap != null) {
							yvyue_listmap.clear();
							adapter.notifyDataSetChanged();
						}
						// Until a first load has built the list, a pull is that first load.
						getdate(conference_cid, yvyue_listmap != null ? 2 : 1);
					}
				});
	}
}
