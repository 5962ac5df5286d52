/*
 * Renders contacts grouped by the first character of their sort letters, with a header shown only
 * on the first row of each group. Rows reuse views through a ViewHolder kept in the view's tag.
 * When showBox is set, each row's check image is decided per position by a Default check chosen by
 * book. updateListView swaps in another list and redraws, after which every position refers to the
 * new list.
 */
package com.wellatix.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.mode.SortModel;
import com.wellatix.util.Default;

/**
 * 按拼音首字母分组的通讯录列表。showBox 为 true 时每行带勾选框,
 * 勾选状态按行号取自 book 对应的选择列表(1 nums, 2 external_nums, 3 account_nums)。
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private LayoutInflater inflater;
	private boolean showBox;
	private int book;

	public SortAdapter(Context context, List<SortModel> list, boolean showBox) {
		// Defaults book to 1, so check states come from the nums check.
		this(context, list, showBox, 1);
	}

	public SortAdapter(Context context, List<SortModel> list, boolean showBox, int book) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.showBox = showBox;
		this.book = book;
	}

	/** 换成新的数据(如搜索结果)并刷新 */
	public void updateListView(List<SortModel> list) {
		// Only the reference changes; header and check lookups in getView then work on this list's
		// positions.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must not be null here, as there is no null guard as in the other adapters.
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
		ViewHolder holder;
		// The ViewHolder is created once per inflated row and read back from the tag on reuse, so
		// findViewById runs only for new rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.sort_letter);
			holder.name = (TextView) convertView.findViewById(R.id.sort_name);
			holder.number = (TextView) convertView.findViewById(R.id.sort_number);
			holder.box = (ImageView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// Sort letters must be non-null and non-empty, because the first character is read below.
		String letter = model.getSortLetters();
		// 每组第一行显示字母标题
		if (position == getPositionForSection(letter.charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		holder.number.setText(model.getBook_number());
		if (showBox) {
			holder.box.setVisibility(View.VISIBLE);
			// The check image is recomputed for every bind, so a recycled row never keeps the
			// previous row's state.
			holder.box.setImageResource(isSelected(position) ? R.drawable.check_yes : R.drawable.check_no);
		} else {
			holder.box.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Book 2 uses the external check, 3 the account check, and any other value, including the
	 * default 1, the nums check; each result is negated to give the checked state.
	 */
	private boolean isSelected(int position) {
		if (book == 2) {
			return !Default.notInExternalNums(position);
		} else if (book == 3) {
			return !Default.notInAccountNums(position);
		}
		return !Default.notInNums(position);
	}

	/** 首字母为 section 的第一行, 没有则 -1 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, run once per bound row, so the first match always wins.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		// Returns -1 when no row starts with that character; getView never sees it, since its own
		// row always matches.
		return -1;
	}

	/**
	 * Caches a row's four views so rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {
		TextView letter;
		TextView name;
		TextView number;
		ImageView box;
	}
}
