/*
 * Backs a list of participants in a virtual meeting room, one Map per row. Each row shows a
 * description looked up in account_list, the address coloured by search state, a mute icon and a
 * remove icon. Clicks lead to mute or remove, which post to the VMR endpoints with the room number
 * and id given to the constructor. httpdate turns the asynchronous reply into a Message, and the
 * adapter's Handler shows a toast, reverts a failed mute or deletes the removed row before
 * refreshing. Both the mute click and a successful removal edit the shared list in place.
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

public class Vmr_Control_adapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Entries with number and description, used to label participants; when it is null, no lookup
	 * runs.
	 */
	private List<Map<String, Object>> account_list;
	private Context context;
	/**
	 * conference_number and conference_vmr_id are the same for every row and go into each request,
	 * unlike the per-row fields.
	 */
	private String conference_number;
	private int conference_vmr_id;
	
	public Vmr_Control_adapter(Context context, List<Map<String, Object>> list, List<Map<String, Object>> account_list,int conference_vmr_id,String conference_number) {
		this.context = context;
		this.list = list;
		this.account_list = account_list;
		this.conference_vmr_id = conference_vmr_id;
		this.conference_number = conference_number;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row view is inflated and has its children looked up; a recycled view brings
		// its holder in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.jishi_mc_itme, parent, false);
			viewHolder.mc_describe = (TextView) convertView.findViewById(R.id.mc_describe);
			viewHolder.mc_number = (TextView) convertView.findViewById(R.id.mc_number);
			viewHolder.remove_mc = (ImageView) convertView.findViewById(R.id.remove_mc);
			viewHolder.mute_mc = (ImageView) convertView.findViewById(R.id.mute_mc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置描述语
		String participant_name = list.get(position).get("participant_name").toString();
		// Scans account_list for an entry whose number equals the participant_name. Each miss
		// writes the placeholder meaning unknown, and a hit writes the description and stops. For
		// example, with numbers 8001 and 8002 and a participant named 8002, the first pass writes
		// the placeholder and the second writes the description.
		if(account_list != null){
			for(int i = 0; i < account_list.size(); i++){
				String number = account_list.get(i).get("number").toString();
				if(number.equals(participant_name)){
					String str = account_list.get(i).get("description").toString();
					viewHolder.mc_describe.setText(str);
					break;
				}else{
					viewHolder.mc_describe.setText("未知");
				}
			}
		}
		//会议终端号码
		viewHolder.mc_number.setText(list.get(position).get("address").toString());
		//按搜索状态设置号码颜色
		if(list.get(position).get("search_state").toString().equals("0")){
			viewHolder.mc_number.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			viewHolder.mc_number.setTextColor(context.getResources().getColor(R.color.black));
		}
		//音量键的判断
		boolean issudio = (Boolean) list.get(position).get("audio_rx_muted");
		if(issudio){
			viewHolder.mute_mc.setImageResource(R.drawable.mute);
		}else{
			viewHolder.mute_mc.setImageResource(R.drawable.horn);
		}
		// Listeners are attached again on every bind, because a recycled view may have shown
		// another position before.
		hornlistener(viewHolder.mute_mc, position);
		remocelistener(viewHolder.remove_mc, position);
		return convertView;
	}

	class ViewHolder {
		TextView mc_describe, mc_number;
		ImageView remove_mc, mute_mc;
	}
	
	/**
	 * The click listener is set only if the network is up when the row is bound. Otherwise each
	 * bind queues a "network failed" toast and drops the listener of the row this view showed
	 * before.
	 */
	private void remocelistener(ImageView imageView, final int position){
		if(NetworkHelper.isNetworkConnected(context)){
			imageView.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
					remove(position);
				}
			});
		}else{
			imageView.setOnClickListener(null);
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * The row's flag is flipped before the server answers, and the new value is sent;
	 * notifyDataSetChanged rebinds, so getView redraws the icon from the flag. If return_code is
	 * not 0, handler case 1 flips it back.
	 */
	private void hornlistener(final ImageView im, final int position){
		
		if(NetworkHelper.isNetworkConnected(context)){
			im.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean ismuted = (Boolean) list.get(position).get("audio_rx_muted");
					if(ismuted){
						im.setImageResource(R.drawable.mute);
						list.get(position).put("audio_rx_muted", false);
						mute(false, position);
					}else{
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
	//删除与会者
	private void remove(int position){
		String[] strkey = new String[] {"conference_number", "participant_id", "participant_name", "conference_vmr_id",};
				Object[] strvalue = new Object[] {conference_number, list.get(position).get("participant_id"), 
		list.get(position).get("participant_name"),conference_vmr_id};					
		String url = IpConfig.getPath("vmr_quit");
		String params = Utils.parameter(strkey, strvalue) + "&" + Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
		// Index 2 marks a removal; unboxing the cast throws if participant_id is missing.
		httpdate(url, params, 2, (Integer) list.get(position).get("participant_id"));
	}
	
	//禁言
		public void mute(boolean is, int position){
			String[] strkey = new String[] {"conference_number", "participant_id", "participant_name", "conference_vmr_id", "audio_rx_muted",};
			Object[] strvalue = new Object[] {conference_number, list.get(position).get("participant_id"), 
					list.get(position).get("participant_name"),conference_vmr_id, is};
			String url = IpConfig.getPath("vmr_modify");
			String params = Utils.parameter(strkey, strvalue) + "&" + Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			// The participant's id lets a failed reply flip that participant's flag back.
			httpdate(url, params, 1, (Integer) list.get(position).get("participant_id"));
		}
	
	/*
	 * **********************************http*****************************************
	 */
	private void httpdate(String url, String params, final int index,final int participant_id){
		try {
			HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// A reply shorter than 5 characters counts as a network failure. Index 1 becomes
				// message 1. Index 2 with a real id becomes message 3. Both carry the participant's
				// id in arg1. Any other pairing leaves what at 0, which is not handled.
				if(result.length() < 5){
					handler.sendEmptyMessage(2);
				}else{
					Message msg = handler.obtainMessage();
					switch (index) {
					case 1:
						msg.what = 1;
						msg.arg1 = participant_id;
						break;
					case 2:
						if(participant_id != -1){
							msg.what = 3;
							msg.arg1 = participant_id;
						}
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
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the adapter; the reply's toasts and list edits run there. Message 1 is a mute
	 * reply, 2 a network failure and 3 a removal reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String result = (String) msg.obj;
				String retcode = JsonHelper.jsonStringToMap(result, Default.result_msg_mt, null).get("return_code").toString();
				// Success needs no change, since the click already set the flag.
				if (retcode.equals("0")) {
					
				} else {
					Toast.makeText(context, "任务过多,系统繁忙",Toast.LENGTH_LONG).show();
					// The click flipped the flag: flip that participant's back.
					for (Map<String, Object> row : list) {
						// arg1 is boxed to an Integer, so equals matches only ids stored as
						// Integer; every row with that id is flipped.
						if (row.get("participant_id").equals(msg.arg1)) {
							row.put("audio_rx_muted", !(Boolean) row.get("audio_rx_muted"));
						}
					}
					Vmr_Control_adapter.this.notifyDataSetChanged();
				}
				break;
			}
			case 2:
				// Queued by each offline bind and each short reply, so toasts can stack.
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				String result2 = (String) msg.obj;
				String retcode2 = JsonHelper.jsonStringToMap(result2,Default.result_msg_mt, null).get("return_code").toString();
				if (retcode2.equals("0")) {
					// Removes the participant's row wherever other removals have moved it.
					for (Map<String, Object> row : list) {
						if (row.get("participant_id").equals(msg.arg1)) {
							list.remove(row);
							// Breaking right after remove keeps the for-each iterator from
							// advancing over the changed list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
					Vmr_Control_adapter.this.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "任务过多,系统繁忙",Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

}
