/*
 * Lists instant meetings, one meet_item row per entry, showing its conference name and start time
 * as they came from the data.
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
import com.wellatix.mode.Timely_Meeting;

/**
 * 即时会议列表: 会议名称和开始时间
 */
public class Meet_adapter extends BaseAdapter {

	private List<Timely_Meeting.Timely_Meeting_Mode> list;
	private LayoutInflater inflater;

	public Meet_adapter(Context context, List<Timely_Meeting.Timely_Meeting_Mode> list) {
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
		// Only new rows are inflated; both texts are set on every call, so recycled rows show the
		// current entry.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meet_item, parent, false);
		}
		Timely_Meeting.Timely_Meeting_Mode mode = list.get(position);
		((TextView) convertView.findViewById(R.id.meet_name)).setText(mode.conference_name);
		((TextView) convertView.findViewById(R.id.meet_time)).setText(mode.start_time);
		return convertView;
	}
}
