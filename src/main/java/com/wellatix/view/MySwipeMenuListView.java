/*
 * A SwipeMenuListView that measures tall enough to show all rows at once, for use inside a
 * ScrollView, keeping the swipe menus of the base class.
 */
package com.wellatix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.plugin.swipemenulistview.SwipeMenuListView;

/**
 * 显示全部行的 SwipeMenuListView，放在 ScrollView 中使用。
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can carry, given as AT_MOST, makes the base class measure
		// the full height of all rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
