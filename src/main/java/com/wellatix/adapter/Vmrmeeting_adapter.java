/*
 * Shows VMR conferences from a list of VMR_Conference_Mode objects, one row each with the
 * conference number and name, and a background colour that marks whether the conference has a
 * tp_conference_id. Only the getters are read; the list is never changed here.
 */
package com.wellatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.mode.VMR_Conference;

import java.util.List;

/**
 * VMR会议列表
 */
public class Vmrmeeting_adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<VMR_Conference.VMR_Conference_Mode> list;
	private Context context;

	public Vmrmeeting_adapter(Context context,
			List<VMR_Conference.VMR_Conference_Mode> list) {
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// conference.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new view is inflated and looked up; a recycled view reuses the holder kept in its
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vmr_list_item, parent,
					false);
			viewHolder.line_vrm = (LinearLayout) convertView.findViewById(R.id.line_vmr);
			viewHolder.meeting_number = (TextView) convertView
					.findViewById(R.id.meeting_number);
			viewHolder.meeting_name = (TextView) convertView
					.findViewById(R.id.meeting_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//会议号码
		viewHolder.meeting_number.setText(list.get(position).getConference_number());
		//会议主题
		viewHolder.meeting_name.setText(list.get(position).getConference_name());
		//判断会议是否开启
		String str =list.get(position).getTp_conference_id();
		// A null tp_conference_id gives a white row and any non-null value a cyan one; every bind
		// sets the colour, so a recycled row does not keep its previous one.
		if(str==null){
			viewHolder.line_vrm.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.line_vrm.setBackgroundColor(context.getResources().getColor(R.color.cyan));
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout line_vrm;
		TextView meeting_number; //会议号码
		TextView meeting_name; //会议主题

	}
}
