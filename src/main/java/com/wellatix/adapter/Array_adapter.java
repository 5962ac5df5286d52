package com.wellatix.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.R;

/**
 * 一行一条文字的列表
 */
public class Array_adapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public Array_adapter(Context context, List<String> list) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.array_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
