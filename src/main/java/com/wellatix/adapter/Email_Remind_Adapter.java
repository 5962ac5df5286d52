/*
 * Binds a list of phone-book entries to rows that show the full name, the email address and a
 * check image. Whether a row looks checked depends only on whether its position appears in the
 * shared Default.email_nums list. Selection is therefore kept outside this adapter, and other code
 * must update that list and refresh the view. Row views are reused through a ViewHolder kept in
 * each view's tag.
 */
package com.wellatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.mode.External_Phone_Book.Phone_Book_Mode;
import com.wellatix.util.Default;

import java.util.List;

public class Email_Remind_Adapter extends BaseAdapter {

	private Context context;
	private List<Phone_Book_Mode> list;
	private LayoutInflater inflater;

	public Email_Remind_Adapter(Context context, List<Phone_Book_Mode> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.email_item, null);
			// 控件初始化
			viewHolder.email_box = (ImageView) convertView
					.findViewById(R.id.email_box);
			viewHolder.email_name_yvyue = (TextView) convertView
					.findViewById(R.id.email_name_yvyue);
			viewHolder.email_yvyue = (TextView) convertView
					.findViewById(R.id.email_yvyue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset first, because a recycled view may still carry the checked image of the row it
		// showed before.
		viewHolder.email_box.setImageResource(R.drawable.check_no);//未选中
		if (Default.email_nums.size() > 0) {//判断选择会议提醒的  list
			// Every entry is compared, so with email_nums holding 0 and 3, rows 0 and 3 show
			// checked and the rest keep the unchecked image.
			for (int i = 0; i < Default.email_nums.size(); i++) {
				if (Default.email_nums.get(i) == position) {
					viewHolder.email_box.setImageResource(R.drawable.check_yes);//选中
				}
			}
		}
		Phone_Book_Mode pbm = list.get(position);
		viewHolder.email_name_yvyue.setText(pbm.fullname);
		viewHolder.email_yvyue.setText(pbm.email);
		return convertView;
	}

	class ViewHolder {
		TextView email_name_yvyue;//名字
		TextView email_yvyue;//邮箱地址
		ImageView email_box;
	}

}
