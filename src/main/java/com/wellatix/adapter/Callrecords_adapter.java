/*
 * Shows call log entries in a list, one callrecords_item row per Call_Log with its name, number
 * and time, while the id and type are not displayed.
 */
package com.wellatix.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.mode.Call_Log;

/**
 * 通话记录列表: 名称、号码、时间
 */
public class Callrecords_adapter extends BaseAdapter {

	/**
	 * The caller's list is kept as given, not copied, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<Call_Log> list;
	private LayoutInflater inflater;

	public Callrecords_adapter(Context context, List<Call_Log> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// Recycled rows skip inflation, and all three texts are set again below, so a reused row
		// never keeps an earlier entry's text.
		if (convertView == null) {
			// Passing parent with false applies its layout params without attaching the row, since
			// the list view adds it itself.
			convertView = inflater.inflate(R.layout.callrecords_item, parent, false);
		}
		Call_Log log = list.get(position);
		((TextView) convertView.findViewById(R.id.call_name)).setText(log.getName());
		((TextView) convertView.findViewById(R.id.call_number)).setText(log.getNumber());
		((TextView) convertView.findViewById(R.id.call_time)).setText(log.getTime());
		return convertView;
	}
}
