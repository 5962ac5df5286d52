/*
 * Shows icon-and-title items under an anchor view in a focusable popup. The items sit in one list
 * read by an anonymous adapter; addAction appends to it and refreshes. A tap closes the popup
 * first and then passes the tapped item and its position to the listener set through
 * setItemOnClickListener.
 */
package com.wellatix.popupwindow;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellatix.R;

/**
 * 标题栏下拉弹窗: 在锚点下方列出各项, 点一项后回调并关闭
 */
public class TitlePopup extends PopupWindow {

	/**
	 * Shared by the adapter and the click handler, so the position reported on a tap indexes this
	 * list.
	 */
	private List<ActionItem> actions = new ArrayList<ActionItem>();
	private OnItemOnClickListener listener;
	private LayoutInflater inflater;
	private BaseAdapter adapter;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		inflater = LayoutInflater.from(context);
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable with a background set, so a touch outside the popup or
		// the back key dismisses it; the transparent drawable adds nothing visible.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Inflated without a parent, so the popup's own width and height decide its size.
		ListView listView = (ListView) inflater.inflate(R.layout.title_popup, null);
		adapter = new BaseAdapter() {
			public int getCount() {
				return actions.size();
			}

			public Object getItem(int position) {
				return actions.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.title_popup_item, parent, false);
				}
				ActionItem item = actions.get(position);
				((ImageView) convertView.findViewById(R.id.popup_icon)).setImageDrawable(item.mDrawable);
				((TextView) convertView.findViewById(R.id.popup_title)).setText(item.mTitle);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is already closed when the listener runs, and a tap closes it even
				// with no listener set.
				dismiss();
				if (listener != null) {
					listener.onItemClick(actions.get(position), position);
				}
			}
		});
		setContentView(listView);
	}

	/** 添加一项 */
	public void addAction(ActionItem action) {
		actions.add(action);
		// Refreshes so an item added while the popup is showing appears at once.
		adapter.notifyDataSetChanged();
	}

	/** 在 anchor 下方弹出 */
	public void show(View anchor) {
		// Placed at the anchor's bottom-left corner with no offset.
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.listener = listener;
	}

	/** 弹窗项点击回调 */
	public static interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
