/*
 * Builds a two-part horizontal toggle from two TextViews of equal width. select marks exactly one
 * part as selected, giving it the checked background and white text while the other gets the
 * normal background and blue text. Tapping the unselected part selects it and then reports 0 for
 * the left part or 1 for the right part to the listener. The left part starts selected, and no
 * callback is made for that.
 */
package com.wellatix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;

/**
 * 左右两段的切换按钮，选中的一段换底色；点击时通知 0（左）或 1（右）。
 */
public class SegmentView extends LinearLayout {

	/** 分段点击监听 */
	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	private final TextView[] texts = new TextView[2];
	private onSegmentViewClickListener listener;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < 2; i++) {
			final int position = i;
			texts[i] = new TextView(context);
			texts[i].setGravity(Gravity.CENTER);
			texts[i].setPadding(24, 12, 24, 12);
			texts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the part that is already selected does nothing, so the listener
					// hears only real changes.
					if (!v.isSelected()) {
						select(position);
						if (listener != null) {
							listener.onSegmentViewClick(v, position);
						}
					}
				}
			});
			// Width 0 with weight 1 gives each part half the width.
			addView(texts[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		select(0);
	}

	/** 设置左右两段的文字 */
	public void setsectiontext(String left, String right) {
		texts[0].setText(left);
		texts[1].setText(right);
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Selection state, background and text color are all set here so they stay in step; position
	 * must be 0 or 1.
	 */
	private void select(int position) {
		for (int i = 0; i < 2; i++) {
			boolean on = i == position;
			texts[i].setSelected(on);
			texts[i].setBackgroundResource(on ? R.drawable.segmentview_checked
					: R.drawable.segmentview_normal);
			texts[i].setTextColor(on ? Color.WHITE : Color.rgb(0x2E, 0x8B, 0xEF));
		}
	}
}
