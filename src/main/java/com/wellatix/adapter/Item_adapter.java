/*
 * Lists reserved meetings, one item_item row each, showing a title, the begin time and the
 * duration in minutes, all read from the reservation object nested inside each entry.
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
import com.wellatix.mode.Conference;

/**
 * 预约会议列表: 主题(无描述时用会议名)、开始时间、时长
 */
public class Item_adapter extends BaseAdapter {

	private List<Conference.Reservation> list;
	private LayoutInflater inflater;

	public Item_adapter(Context context, List<Conference.Reservation> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return list == null ? 0 : list.size();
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
		// Only new rows are inflated; each text is set on every call, so recycled rows show the
		// current entry.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_item, parent, false);
		}
		Conference.Reservation.Reservation_mode rs = list.get(position).reservation;
		String title = rs.description;
		// The description falls back to the conference name when it is null or empty, e.g.
		// description "" with name "周会" shows "周会".
		if (title == null || title.length() == 0) {
			title = rs.conference_name;
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(title);
		((TextView) convertView.findViewById(R.id.item_time)).setText(rs.begin_time);
		((TextView) convertView.findViewById(R.id.item_duration)).setText("时长: " + rs.duration + " 分钟");
		return convertView;
	}
}
