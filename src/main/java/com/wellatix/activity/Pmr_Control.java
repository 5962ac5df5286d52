/*
 * Shows the participants of one PMR conference, named by the conference_name extra, in a
 * pull-to-refresh list. getdate posts the name with the saved credentials, and the callback
 * forwards the reply to the handler. Message 1 builds the adapter on the first load, message 3
 * refills the existing list after a pull, and message 2 reports a failed request. pmr_list is
 * created once by message 1 and then reused, so the adapter keeps pointing at the same object.
 */
package com.wellatix.activity;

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
import com.wellatix.adapter.Pmr_Control_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class Pmr_Control extends BaseActivity implements View.OnClickListener {
	private TextView title_text, type_text;
	private LinearLayout back_subsrcibe, type_line;
	private PullToRefreshListView pmr_col_list;
	private Pmr_Control_adapter adapter;
	private List<Map<String, Object>> pmr_list;
	/**
	 * This stays null when the intent has no conference_name extra, and in that case onCreate
	 * sends no request.
	 */
	private String conference_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmr_control_layout);
		conference_name = getIntent().getStringExtra("conference_name");
		initwidget();
		if (conference_name != null) {
			if (NetworkHelper.isNetworkConnected(this)) {
				getdate(conference_name, false);
			} else {
				Toast.makeText(this, "网络连接失败,请检查网络", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("PMR会议室");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("");
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		pmr_col_list = (PullToRefreshListView) findViewById(R.id.pmr_col_list);
		// Only pulling down from the top triggers a refresh.
		pmr_col_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ClickListener();
		Refresh();
	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			finish();
			break;
		}

	}

	/**
	 * isrefresh picks which message the reply becomes: false gives message 1, which builds a new
	 * adapter, and true gives message 3, which appends to the list already bound.
	 */
	private void getdate(String conference_name, boolean isrefresh) {
		showLoadingDialog("正在加载...");
		try {
			String[] strkey = { "conference_name" };
			Object[] strvalue = { conference_name };
			// The default parameters are built from Default.map_user, so a login must have filled
			// it before this request runs.
			String params = Utils.parameter(strkey, strvalue)
					+ "&"
					+ Utils.Defaultparameter(Default.map_user
							.get("username").toString(),
							Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("pmr_huikong_show"), params,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							// Replies shorter than five characters, including the empty string,
							// become message 2.
							if (result.length() < 5) {
								handler.sendEmptyMessage(2);
							} else {
								Message msg = handler.obtainMessage();
								if (!isrefresh) {
									msg.what = 1;
								} else {
									msg.what = 3;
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 第一次进入加载列表
				String result = (String) msg.obj;
				// An empty room still gets its (empty) list, so a later pull can fill it.
				Utils.toastshow(getApplicationContext(), result);
				// Unlike message 3, this path builds the list whatever toastshow returns, mapping
				// the participants array through Default.pmr_keyNames.
				pmr_list = JsonHelper.jsonStringToList(result,
						Default.pmr_keyNames, "participants");
				adapter = new Pmr_Control_adapter(Pmr_Control.this,
						pmr_list);
				pmr_col_list.setAdapter(adapter);
				pmr_col_list.onRefreshComplete();
				break;
			case 2:// 网络连接失败
				Toast.makeText(Pmr_Control.this, "网络连接失败,请检查网络", Toast.LENGTH_LONG).show();
				pmr_col_list.onRefreshComplete();
				break;
			case 3:// 刷新列表
				String result2 = (String) msg.obj;
				// Only a toastshow return of 1 adds the new rows; any other value leaves the list
				// as the pull left it, already emptied.
				int ru2 = Utils.toastshow(getApplicationContext(), result2);
				if (ru2 == 1) {// //如果请求成功：
					List<Map<String, Object>> news_pmr_list = JsonHelper
							.jsonStringToList(result2, Default.pmr_keyNames,
									"participants");
					// Appending into the cleared list, rather than assigning a new one, keeps the
					// adapter bound to the same object.
					pmr_list.addAll(news_pmr_list);
					adapter.notifyDataSetChanged();
				}
				pmr_col_list.onRefreshComplete();
				break;
			}
			// Every message, success or failure, ends by closing the dialog that getdate showed.
			dismissLoadingDialog();
		};
	};

	/*
	 * 刷新
	 */
	private void Refresh() {
		pmr_col_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Clearing the list and notifying the adapter before the request empties
						// the screen at once; rows come back only through message 3.
						if (pmr_list != null) {
							pmr_list.clear();
							adapter.notifyDataSetChanged();
						}
						// Until a first load has built the list, a pull is that first load.
						getdate(conference_name, pmr_list != null);
					}
				});
	}
}
