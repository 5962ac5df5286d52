/*
 * Lists conference participants, each a map, as rows showing a fixed description, the address, a
 * mute or horn icon from "audio_rx_muted" and a remove button. A mute click flips the flag in the
 * row's map at once and posts an ad_hoc_modify request; a remove click posts ad_hoc_quit. Both
 * requests carry the username and password from Default.map_user. The HTTP callback turns each
 * reply into a Message for the handler, which runs on the thread that created the adapter. There
 * it shows toasts, flips a rejected mute back or deletes a removed row, then refreshes the list.
 */
package com.wellatix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.Utils;

import java.util.List;
import java.util.Map;

public class Meeting_Control_adapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows are held by reference, so rows the handler removes also leave the caller's list.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public Meeting_Control_adapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing parent with false gives the row the parent's layout params without attaching
			// it; the list view attaches it itself.
			convertView = inflater.inflate(R.layout.jishi_mc_itme, parent,
					false);
			// 控件初始化
			viewHolder.mc_describe = (TextView) convertView
					.findViewById(R.id.mc_describe);
			viewHolder.mc_number = (TextView) convertView
					.findViewById(R.id.mc_number);
			viewHolder.remove_mc = (ImageView) convertView
					.findViewById(R.id.remove_mc);
			viewHolder.mute_mc = (ImageView) convertView
					.findViewById(R.id.mute_mc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mc_describe.setText("未知");
		viewHolder.mc_number.setText(list.get(position).get("address")
				.toString());
		// The value must be a Boolean; true shows the mute icon, false the horn.
		boolean issudio = (Boolean) list.get(position).get("audio_rx_muted");
		if (issudio) {
			viewHolder.mute_mc.setImageResource(R.drawable.mute);
		} else {
			viewHolder.mute_mc.setImageResource(R.drawable.horn);
		}
		// Listeners are reattached on each bind while connected (and dropped while offline), so
		// the captured position follows the row now shown.
		hornlistener(viewHolder.mute_mc, position);
		remocelistener(viewHolder.remove_mc, position);
		return convertView;
	}

	private void remocelistener(final ImageView im, final int position) {
		// Connectivity is checked when the row is bound, not when it is clicked; offline, a
		// failure message is queued and the listener of the row this view showed before is
		// dropped.
		if(NetworkHelper.isNetworkConnected(context)){
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(position);
			}
		});
		}else{
			im.setOnClickListener(null);
			handler.sendEmptyMessage(2);
		}
	}

	private void hornlistener(final ImageView im, final int position) {
		if(NetworkHelper.isNetworkConnected(context)){
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read from the map when clicked, so it reflects earlier clicks on
				// this row.
				boolean ismuted = (Boolean) list.get(position).get(
						"audio_rx_muted");
				if (ismuted) {// 判断是否为静音，true为静音
					// This image lasts only until notifyDataSetChanged rebinds the row, when
					// getView picks the icon from the new flag.
					im.setImageResource(R.drawable.mute);
					// The flag is changed before the server answers; a non-zero return_code in
					// handler case 1 flips it back.
					list.get(position).put("audio_rx_muted", false);
					mute(false, position);
				} else {
					im.setImageResource(R.drawable.horn);
					list.get(position).put("audio_rx_muted", true);
					mute(true, position);
				}
				notifyDataSetChanged();
			}
		});
		}else{
			im.setOnClickListener(null);
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * 移出与会用户
	 */
	private void remove(final int position) {
		// Keys and values pair by index; the key "conference_id" takes the row's
		// "factory_conference_id".
		String[] strkey = new String[] { "conference_name", "participant_id",
				"participant_name", "conference_id" };
		Object[] strvalue = new Object[] { list.get(position).get(
				"conference_name"), list.get(position).get("participant_id"),
				list.get(position).get("participant_name"),
				list.get(position).get("factory_conference_id") };
		String url = IpConfig.getPath("ad_hoc_quit");
		// Login credentials are joined to the same body after "&".
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		// Index 2 with the participant's id lets a successful reply delete that participant's row.
		httpdate(url, params, 2, (Integer) list.get(position).get("participant_id"));
	}

	/**
	 * 修改与会用户
	 */
	public void mute(final boolean is, final int position) {
		// Same fields as a removal, plus the new flag value is.
		String[] strkey = new String[] { "conference_name", "participant_id",
				"participant_name", "conference_id", "audio_rx_muted" };
		Object[] strvalue = new Object[] { list.get(position).get(
				"conference_name"), list.get(position).get("participant_id"),
				list.get(position).get("participant_name"),
				list.get(position).get("factory_conference_id"), is };
		String url = IpConfig.getPath("ad_hoc_modify");
		String params = Utils.parameter(strkey, strvalue)
				+ "&"
				+ Utils.Defaultparameter(Default.map_user.get("username")
						.toString(), Default.map_user.get("password")
						.toString());
		// The participant's id lets a failed reply flip that participant's flag back.
		httpdate(url, params, 1, (Integer) list.get(position).get("participant_id"));
	}

	private void httpdate(String url, String params, final int index,
			final int participant_id) {
		try {
			// 异步请求：index 为 2 表示移除（成功后从列表删除该项），1 表示修改
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					// A reply under 5 characters only queues the failure toast; a flag flipped by
					// the click stays as it is.
					if (result.length() < 5) {
						handler.sendEmptyMessage(2);
					} else {
						// Obtained from handler, the message targets it, so the list and views are
						// changed on the handler's thread rather than in this callback.
						Message msg = handler.obtainMessage();
						// An index 2 call with id -1 leaves what at 0, which the handler
						// ignores.
						switch (index) {
						case 1:
							msg.what = 1;
							msg.arg1 = participant_id;
							break;
						case 2:
							if (participant_id != -1) {
								msg.what = 3;
								msg.arg1 = participant_id;
							}
							break;
						}
						// The raw reply is passed on and parsed as JSON in the handler.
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
	 * what 1 is a mute reply, 2 a failure, 3 a removal reply; arg1 holds the participant id.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Map<String, Object> map = JsonHelper.jsonStringToMap(result,
						Default.result_msg_mt, null);
				// 解析返回的json字符串，return_code 为 0 表示成功
				if (!map.get("return_code").toString().equals("0")) {
					Toast.makeText(context, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
					// The click flipped the flag: flip that participant's back.
					for (Map<String, Object> row : list) {
						// arg1 is boxed to Integer, so a stored Integer id of equal value matches,
						// e.g. 42 equals 42; every row with that id is flipped.
						if (row.get("participant_id").equals(msg.arg1)) {
							row.put("audio_rx_muted", !(Boolean) row.get("audio_rx_muted"));
						}
					}
					notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
				break;

			case 3:
				String result2 = (String) msg.obj;
				Map<String, Object> map2 = JsonHelper.jsonStringToMap(result2,
						Default.result_msg_mt, null);
				// 解析返回的json字符串，return_code 为 0 表示成功
				if (!map2.get("return_code").toString().equals("0")) {
					Toast.makeText(context, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
				} else {
					// Removes the participant's row wherever other removals have moved it.
					for (Map<String, Object> row : list) {
						if (row.get("participant_id").equals(msg.arg1)) {
							// Break right after removing, so the for-each iterator is not advanced
							// over a changed list, which would throw
							// ConcurrentModificationException.
							list.remove(row);
							break;
						}
					}
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	class ViewHolder {
		TextView mc_describe;
		TextView mc_number;
		ImageView mute_mc;
		ImageView remove_mc;
	}

}
