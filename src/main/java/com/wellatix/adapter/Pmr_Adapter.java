/*
 * Shows one fixed row for a single Pmr_Mode: the conference name and participant limit from its
 * pmr field, plus the phone and email read from the shared Default.map_userinfo at bind time.
 * Views are kept in a ViewHolder stored in the row's tag.
 */
package com.wellatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.mode.Pmr_Mode;
import com.wellatix.util.Default;

public class Pmr_Adapter extends BaseAdapter {

	private Context context;
	private Pmr_Mode pmr_mode;
	private LayoutInflater inflater;

	public Pmr_Adapter(Context context, Pmr_Mode pmr_mode) {
		super();
		this.context = context;
		this.pmr_mode = pmr_mode;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Always one row; getItem ignores the position and returns the same Pmr_Mode.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return pmr_mode;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pmr_list_itme, parent,
					false);
			// 控件初始化
			viewHolder.pmr_name = (TextView) convertView
					.findViewById(R.id.pmr_name);
			viewHolder.tel_number = (TextView) convertView
					.findViewById(R.id.tel_number);
			viewHolder.pmr_email = (TextView) convertView
					.findViewById(R.id.pmr_email);
			viewHolder.pmr_squares = (TextView) convertView
					.findViewById(R.id.pmr_squares);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.pmr_name.setText(pmr_mode.pmr.conference_name);
		// Phone and email come from the shared user-info map, not from pmr_mode.
		viewHolder.tel_number.setText(Default.map_userinfo.get("tel")
				.toString());
		viewHolder.pmr_email.setText(Default.map_userinfo.get("email")
				.toString());
		// Appending "" passes a String; an int passed alone would choose setText(int), which looks
		// up a string resource.
		viewHolder.pmr_squares.setText(pmr_mode.pmr.participant_limit + "");
		return convertView;
	}

	class ViewHolder {
		TextView pmr_name;
		TextView tel_number;
		TextView pmr_email;
		TextView pmr_squares;

	}

}
