/*
 * Lists the user's personal meeting room and offers call, PIN, control and close actions on it,
 * all through asynchronous POST requests. Each request goes through http, whose callback turns the
 * reply into a Handler message whose what equals the request's index (1 list, 2 call, 3 set PIN, 4
 * close), or 5 when the reply is shorter than five characters. handleMessage then updates the UI
 * and closes the progress dialog that was opened before the request. The pmr field, set by the
 * list reply, is the shared state that the call, PIN, control and close actions read. onResume
 * reloads everything, so the list is fetched again whenever the fragment returns to the
 * foreground.
 */
package com.wellatix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Pmr_Control;
import com.wellatix.adapter.Pmr_Adapter;
import com.wellatix.dialog.My_Dialog;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.Pmr_Mode;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.ActionSheet;

public class Pmr_Meeting_Room_Fragment extends Fragment implements
		View.OnClickListener {
	private LinearLayout back_subsrcibe;// 返回
	private TextView title_text, type_text;// 标题栏
	private ListView pmr_list;// 个人会议室列表
	/**
	 * Shown in place of the list when there is no network, either at load time or when a request
	 * fails while offline.
	 */
	private View no_net_layout;
	private Pmr_Adapter adapter;// 适配器
	/**
	 * Parsed list reply; written in handleMessage case 1 and read by every menu action for the
	 * room's name and id.
	 */
	private Pmr_Mode pmr;// 个人会议室实体类
	/**
	 * Created on first use and reused afterwards.
	 */
	private My_Dialog dialog;// 自定义Dialog

	/**
	 * Built without an explicit Looper, so handleMessage runs on the thread that constructed the
	 * fragment; posting the HTTP result through it moves the view updates onto that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				pmr = JsonHelper.getmode(result, Pmr_Mode.class);
				// A reply that JsonHelper cannot turn into a Pmr_Mode is passed on as an empty
				// message 2, so it goes through the same Utils.toast check as a call reply, with a
				// null obj.
				if (pmr == null) {
					handler.sendEmptyMessage(2);
				} else {
					adapter = new Pmr_Adapter(getActivity(), pmr);
					pmr_list.setAdapter(adapter);
					pmr_list.setVisibility(View.VISIBLE);
					no_net_layout.setVisibility(View.GONE);
				}
				break;

			case 2:
				String result1 = (String) msg.obj;
				// The VMR dialog opens with flag 1 only when Utils.toast returns 1; any other
				// return leaves the screen as it is.
				int fanhui1 = Utils.toast(getActivity(), result1);
				if (fanhui1 == 1) {
					showvmrdialog(1);
				}
				break;

			case 3:
				String result2 = (String) msg.obj;
				int fanhui2 = Utils.toast(getActivity(), result2);
				if (fanhui2 == 1) {
					Utils.showDialog(getActivity(), "设置成功");
				}
				break;

			case 4:
				String result5 = (String) msg.obj;
				int fanhui5 = Utils.toast(getActivity(), result5);
				if (fanhui5 == 1) {
					Utils.showDialog(getActivity(), "关闭成功");
				}
				break;

			// For short replies, if the device still reports a connection the request is treated
			// as a failed connection and a toast is shown; otherwise the offline layout replaces
			// the list.
			case 5:
				if (NetworkHelper.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_LONG)
							.show();
				} else {
					no_net_layout.setVisibility(View.VISIBLE);
					pmr_list.setVisibility(View.GONE);
				}
				break;

			}
			// Runs after every message, including ones no case matches, so each request's progress
			// dialog is closed whatever the outcome.
			TransformationUtil.closedialog(getActivity());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pmr_meeting_room_fragment, container,
				false);
	}

	/**
	 * Runs on every resume, not once, so the views are looked up, listeners re-attached and the
	 * list requested again each time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initwidget();
	}

	/**
	 * @method:initwidget() 初始化控件
	 */
	private void initwidget() {
		title_text = (TextView) getActivity().findViewById(R.id.title_text);
		title_text.setText("个人会议室");
		type_text = (TextView) getActivity().findViewById(R.id.type_text);
		type_text.setText("");

		back_subsrcibe = (LinearLayout) getActivity().findViewById(
				R.id.back_subsrcibe);
		pmr_list = (ListView) getActivity().findViewById(R.id.pmr_list);
		no_net_layout = getActivity().findViewById(R.id.no_net_layout);

		// When offline, no request is made and this fragment attaches no listeners, so the back
		// row and long-press menu get none from it until a later resume finds a connection.
		if (NetworkHelper.isNetworkConnected(getActivity())) {
			initdate();
			ClickListener();
			ListItemLongClcik();
		} else {
			no_net_layout.setVisibility(View.VISIBLE);
			pmr_list.setVisibility(View.GONE);
		}
	}

	/**
	 * @method:ClickListener() 点击监听
	 */
	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:// 返回
			TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			break;
		}

	}

	/**
	 * @method:initdate() 获取个人会议室列表
	 */
	public void initdate() {
		TransformationUtil.showdialog(getActivity());
		String[] strkey = { "name" };
		// The room name is the prefix pmr_9 followed by the user's phone number; for example, tel
		// 123 gives pmr_9123.
		String pmrstr = "pmr_9" + Default.map_userinfo.get("tel").toString();
		Object[] strvalue = { pmrstr };
		// Request-specific fields are joined with & to the credential parameters built from
		// Default.map_user; every request in this class follows the same pattern.
		String params = Utils.parameter(strkey, strvalue) + "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		String url = IpConfig.getPath("pmr_show");
		http(url, params, 1);
	}

	/**
	 * @method:ListItemLongClcik() 列表长点击事件
	 */
	private void ListItemLongClcik() {
		pmr_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				PmrMenu(position);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * @method:PmrMenu() 个人会议室操作菜单
	 */
	private void PmrMenu(final int position) {
		// The ActionSheet style is set on the activity theme before the sheet is built, so the
		// sheet picks up that style.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(getActivity(),
				getActivity().getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("呼叫", "设置", "会控", "关闭")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {

						// Network state is checked when the button is tapped, not when the sheet
						// opens; index follows the order given to setOtherButtonTitles, from 0 for
						// call to 3 for close.
						if (NetworkHelper.isNetworkConnected(getActivity())) {

							if (index == 0) {
								httpcall_out();// 呼叫
							} else if (index == 1) {
								Dialogsettingpass();
							} else if (index == 2) {// 会控
								Intent intent = new Intent(getActivity(),
										Pmr_Control.class);
								// Passes the room name from the latest list reply on to
								// Pmr_Control.
								intent.putExtra("conference_name", pmr.pmr.conference_name);
								startActivity(intent);
							} else if (index == 3) {// 关闭
								showDialog();
							}

						} else {
							Toast.makeText(getActivity(), "网络连接失败",
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
	}

	/**
	 * @method:showvmrdialog() 显示VMR Dialog
	 * @param index
	 *            标记
	 */
	private void showvmrdialog(int index) {
		// Because the dialog is cached, the index from the first call is the one kept; later calls
		// only show the existing dialog.
		if (dialog == null) {
			dialog = new My_Dialog(getActivity(), index);
		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * @method:httpcall_out() 呼叫
	 */
	private void httpcall_out() {
		// Joins the room as a participant named by the user's phone number; the reply comes back
		// as message 2.
		TransformationUtil.showdialog(getActivity(), "正在呼叫...");
		String[] strkey = { "conference_name", "participant_name" };
		Object[] strvalue = { pmr.pmr.conference_name,
				Default.map_userinfo.get("tel").toString() };
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		String url = IpConfig.getPath("pmr_join");
		http(url, params, 2);
	}

	/**
	 * @method:Dialogsettingpass() dialog设置密码
	 */
	private void Dialogsettingpass() {
		final EditText editText = new EditText(getActivity());
		// Limits entry to the number keypad.
		editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(getActivity()).setMessage("请输入您想要设置的密码")
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = editText.getText().toString();
						// An empty entry shows a toast and sends nothing; in both branches the
						// input dialog is dismissed.
						if (!str.equals("")) {
							TransformationUtil.showdialog(getActivity(),
									"正在设置...");
							PmrUpdatePin(str);
						} else {
							Toast.makeText(getActivity(), "Pin码不能为空",
									Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * @method:PmrUpdatePin() pmr设置会议室密码
	 * @param pin
	 *            设置密码字符
	 */
	private void PmrUpdatePin(String pin) {
		String[] strkey = { "conference_id", "pin" };
		// Identifies the room by its id, whereas the call and close requests use its name.
		Object[] strvalue = { pmr.pmr.id, pin };
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		String url = IpConfig.getPath("pmr_update_pin");
		http(url, params, 3);
	}

	/**
	 * @method:pmr_close() 关闭会议室
	 */
	private void pmr_close() {
		String[] strkey = { "conference_name" };
		Object[] strvalue = { pmr.pmr.conference_name };
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		String url = IpConfig.getPath("pmr_close");
		http(url, params, 4);
	}

	/**
	 * @method:showDialog() 显示关闭会议室提示框
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage("您确定要关闭会议室吗？")
				.setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog opens here before the request; handleMessage case 4
						// or 5 closes it.
						TransformationUtil.showdialog(getActivity(), "正在关闭..");
						pmr_close();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void http(String url, String params, final int index) {

		try {
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					// Replies shorter than five characters, such as an empty body, count as a
					// failure and are sent as message 5 with no payload.
					if (result.length() < 5) {
						handler.sendEmptyMessage(5);
					} else {
						Message msg = handler.obtainMessage();
						// Copies the request index into what; an index outside 1 to 4 would leave
						// what at 0, which matches no case in handleMessage and only closes the
						// progress dialog.
						switch (index) {
						case 1:
							msg.what = 1;
							break;
						case 2:
							msg.what = 2;
							break;
						case 3:
							msg.what = 3;
							break;
						case 4:
							msg.what = 4;
							break;
						}
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while starting the request are only printed; no message is sent,
			// so the handler does not run for that request.
			e.printStackTrace();
		}
	}

}
