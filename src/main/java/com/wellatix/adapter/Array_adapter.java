/*
 * Binds each string to one row of the array_item layout; ArrayAdapter needs that layout's root to
 * be a TextView.
 */
package com.wellatix.adapter;

import java.util.List;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.wellatix.R;

/**
 * 一行一条文字的列表
 */
public class Array_adapter extends ArrayAdapter<String> {

	public Array_adapter(Context context, List<String> list) {
		super(context, R.layout.array_item, list);
	}
}
