/*
 * Shows the signed-in user's instant conferences, fetched over HTTP, as a swipe list in which each
 * row can open a control screen or close that meeting. onActivityCreated binds views from the host
 * activity and installs the swipe menu and its click handling. Each onResume reloads the list and
 * sets the pull-to-refresh listener. Every network reply goes through httpdate's callback into the
 * handler: message 1 fills the list on a normal load, 4 after a pull-down, 2 shows the empty view
 * and 3 handles a close reply. meeting holds the parsed list, and dll_gb holds the row whose close
 * reply is awaited.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Create_Conference_Activity;
import com.wellatix.activity.Jishi_Meeting_Control;
import com.wellatix.adapter.Meet_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.Timely_Meeting;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.MySwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.plugin.swipemenulistview.SwipeMenu;
import com.plugin.swipemenulistview.SwipeMenuCreator;
import com.plugin.swipemenulistview.SwipeMenuItem;
import com.plugin.swipemenulistview.SwipeMenuListView;

import java.util.Map;

public class InstantConference_Fragment extends Fragment implements
		View.OnClickListener {
	private TextView title_text, type_text;
	private LinearLayout type_line, back_subsrcibe;// 创建
	private MySwipeMenuListView instant_list;// 显示
	private LinearLayout not_instant, line_jishi;
	private Meet_adapter adapter;
	/**
	 * Stays null until the first list reply arrives; the swipe handlers index meeting.conference
	 * by row position, so it must be the list the current adapter was built from.
	 */
	private Timely_Meeting meeting;
	private PullToRefreshScrollView jishi_refresh;
	/**
	 * Row position of the most recent close request, read by message 3 to remove that row once the
	 * server confirms.
	 */
	private int dll_gb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.instantconference_fragment,
				container, false);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		initlistview();// 编辑页面加载两个按钮
		ListdeleteItme();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the create screen reloads the list; true routes
		// the reply to message 1.
		getadate(true);
		refresh();
	}

	/**
	 * 初始化控件及成员变量
	 */
	private void initwidget() {
		// Views are looked up through the host activity, not the inflated view, so this must run
		// after onCreateView has produced the layout, which onActivityCreated guarantees.
		title_text = (TextView) getActivity().findViewById(R.id.title_text);
		title_text.setText("即时会议");
		type_text = (TextView) getActivity().findViewById(R.id.type_text);
		type_text.setText("创建");
		type_line = (LinearLayout) getActivity().findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) getActivity().findViewById(
				R.id.back_subsrcibe);
		not_instant = (LinearLayout) getActivity()
				.findViewById(R.id.not_instant);
		instant_list = (MySwipeMenuListView) getActivity().findViewById(
				R.id.instant_list);
		line_jishi = (LinearLayout) getActivity().findViewById(
				R.id.line_jishi);
		jishi_refresh = (PullToRefreshScrollView) getActivity().findViewById(
				R.id.jishi_refresh);
		// Only a pull-down from the top starts a refresh.
		jishi_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		initClcickListener();
	}

	/**
	 * 网络数据请求
	 * @param isrefresh 是否为首次加载（否则为下拉刷新）
	 */
	private void getadate(boolean isrefresh) {
		String[] strkey = null;
		Object[] strkey_velew = null;
		String url = "";
		// The endpoint and the id key depend on the user's role: "root" queries by admin_id and
		// "operator" by operator_id; both ask for type "0" from offset "0" with up to "100" rows.
		if (Default.map_userinfo.get("permissions").equals("root")) {
			strkey = new String[] { "admin_id", "conference_type", "offset",
					"each" };
			strkey_velew = new Object[] {
					Default.map_userinfo.get("admin_id").toString(), "0", "0",
					"100" };
			url = IpConfig.getPath("get_conference_by_admin");
		} else if (Default.map_userinfo.get("permissions").equals("operator")) {
			strkey = new String[] { "operator_id", "conference_type", "offset",
					"each" };
			strkey_velew = new Object[] {
					Default.map_userinfo.get("operator_id").toString(), "0",
					"0", "100" };
			url = IpConfig.getPath("get_conference_by_operator");
		}
		String str_paract = Utils.parameter(strkey, strkey_velew);

		String str_peract = Utils.Defaultparameter(
				Default.map_user.get("username").toString(),
				Default.map_user.get("password").toString());

		// Query parameters and the account credentials are joined into a single form body.
		String str = str_paract + "&" + str_peract;
		// true gives index 1, which the callback turns into message 1; false gives index 2, which
		// becomes message 4.
		if (isrefresh) {
			httpdate(url, str, 1);
		} else {
			httpdate(url, str, 2);
		}
	}

	/**
	 * 网络请求
	 * @param url
	 * @param str
	 * @param index 判断是哪里发出的请求
	 */
	private void httpdate(String url, String str, final int index) {
		// Index 1 maps to message 1, 2 to 4 and 3 to 3; an exception while starting the request is
		// only printed, so no message is sent and the screen stays as it was.
		try {
			HttpUtils.doPostAsyn(url, str, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// A reply shorter than five characters to a list request is treated as "no
					// data" (message 2): that shows the empty view and ends a running
					// pull-to-refresh. A short reply to a close request goes to message 3 as an error.
					if (result.length() < 5 && index != 3) {
						handler.sendEmptyMessage(2);
					} else {
						Message msg = handler.obtainMessage();
						switch (index) {
						case 1:
							msg.what = 1;// 更新数据
							break;
						case 2:
							msg.what = 4;// 刷新数据
							break;
						case 3:
							msg.what = 3;// 即时删除会议
							break;

						default:
							break;
						}
						// The raw reply text travels in obj for the handler to parse.
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@SuppressWarnings("rawtypes")
		public void handleMessage(Message msg) {
			Map<String, Object> map;
			String result;
			switch (msg.what) {
			case 1:// 页面刷新数据
				result = (String) msg.obj;
				// Swaps the empty view for the list before replacing meeting and building a new
				// adapter.
				not_instant.setVisibility(View.GONE);
				line_jishi.setVisibility(View.VISIBLE);
				meeting = JsonHelper.getmode(result, Timely_Meeting.class);
				setDateAdapter();
				break;
			case 2://没有数据
				line_jishi.setVisibility(View.GONE);
				not_instant.setVisibility(View.VISIBLE);
				jishi_refresh.onRefreshComplete();
				break;
			case 3:// 即时删除会议
				result = (String) msg.obj;
				map = JsonHelper.jsonStringToMap(result, Default.result_msg,
						null);
				// Return code "0" means the meeting was closed: the row saved in dll_gb is removed
				// and the adapter redrawn, and an emptied list switches back to the empty view.
				// "10009" reports the system as busy; any other code shows a general error.
				if (map.get("return_code").toString().equals("0")) {
					meeting.conference.remove(dll_gb);
					adapter.notifyDataSetChanged();
					if (meeting.conference.size() < 1) {
						line_jishi.setVisibility(View.GONE);
						not_instant.setVisibility(View.VISIBLE);
					}
				} else if (map.get("return_code").toString().equals("10009")) {
					Toast.makeText(getActivity(), "任务过多,系统繁忙",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "未知错误,请稍后重试",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Like message 1, but it leaves view visibility as it is and ends the running
			// pull-to-refresh.
			case 4:
				result = (String) msg.obj;
				meeting = JsonHelper.getmode(result, Timely_Meeting.class);
				setDateAdapter();
				jishi_refresh.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * 页面刷新加载
	 */
	public void setDateAdapter() {
		// Each load builds a fresh adapter over the new list instead of updating the old one.
		adapter = new Meet_adapter(getActivity(), meeting.conference);
		instant_list.setAdapter(adapter);
	}

	private void initClcickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_subsrcibe:// 返回订阅会议
			TransformationUtil.TransformationActivity(getActivity(), 0, null,
					1);
			break;
		case R.id.type_line:// 创建会议
			// On return from the create screen, onResume reloads the list.
			intent = new Intent(getActivity(), Create_Conference_Activity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化instant_list的滑动菜单,创建Item
	 */
	private void initlistview() {
		// The order in which items are added fixes the index passed to onMenuItemClick: 0 is the
		// control button and 1 is the close button.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());// 创建一个操作按钮
				openItem.setBackground(R.color.blue);
				// 90 dp is converted to pixels for the current screen, e.g. 180 px at density 2.0.
				openItem.setWidth(dp2px(90));
				openItem.setIcon(R.drawable.huikong);
				menu.addMenuItem(openItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());//创建第二个按钮
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.close_hui);
				menu.addMenuItem(deleteItem);
			}
		};
		instant_list.setMenuCreator(creator);// 为Item设置属性
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 为各Item设置监听
	 */
	private void ListdeleteItme() {
		instant_list
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						String[] strkey;
						Object[] strkey_velew;
						String url;
						Intent intent;
						String str_para;
						// index is the tapped button's position in the swipe menu, and position is
						// the list row.
						switch (index) {
						case 0://控制会议
							intent = new Intent(getActivity(),
									Jishi_Meeting_Control.class);
							intent.putExtra("conference_id",
									meeting.conference.get(position).conference_id);
							intent.putExtra("conference_name",
									meeting.conference.get(position).conference_name);
							startActivity(intent);
							break;
						case 1://删除会议
							// Saved before the request so that the reply handler knows which row
							// to drop.
							dll_gb = position;
							strkey = new String[] { "conference_id",
									"conference_name" };
							strkey_velew = new Object[] {
									meeting.conference.get(position).conference_id,
									meeting.conference.get(position).conference_name };
							url = IpConfig.getPath("closemeet");
							str_para = Utils.parameter(strkey, strkey_velew)
									+ "&"
									+ Utils.Defaultparameter(
											Default.map_user.get("username")
													.toString(),
											Default.map_user.get("password")
													.toString());
							// Index 3 sends the reply to message 3 even when it is shorter than
							// five characters.
							httpdate(url, str_para, 3);
							break;
						}
						return false;
					}
				});
	}

	/**
	 *下拉刷新
	 */
	private void refresh() {

		// Called from every onResume, so each call replaces the listener set by the previous one.
		jishi_refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The current date and time, abbreviated, becomes the "last updated" label
						// of the pull header.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"最后更新时间:" + label);
						// meeting stays null until the refresh reply (message 4) assigns it again, and
						// the list shows no rows until then.
						meeting = null;
						instant_list.setAdapter(null);
						getadate(false);
					}
				});
	}

}
