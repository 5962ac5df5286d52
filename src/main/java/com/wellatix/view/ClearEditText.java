/*
 * Adds a clear icon at the end of a text field that shows only while the field has focus and text;
 * releasing a touch over the icon empties the field. updateClear runs at construction and on every
 * focus or text change to keep the icon in step.
 */
package com.wellatix.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.wellatix.R;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点击图标清空文字。
 */
public class ClearEditText extends EditText {

	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A right drawable given in the layout becomes the icon; otherwise a built-in one is used.
		clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(R.drawable.clearedit_clear);
		}
		// setCompoundDrawables draws only with bounds already set, so they are fixed here at the
		// icon's intrinsic size.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		updateClear();
	}

	/** 按文字和焦点显示或隐藏清除图标 */
	private void updateClear() {
		if (clear == null) {
			return; // called by the super constructor before the icon is set
		}
		Drawable[] d = getCompoundDrawables();
		boolean show = hasFocus() && length() > 0;
		// Keeps the left, top and bottom drawables and puts either the icon or nothing in the
		// right slot.
		setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon's column runs from the left edge of the total right padding, icon included, to
		// the plain right padding, and the check only passes while the icon is showing.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still goes to super, so a tap on the icon also gets normal focus and cursor
		// handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClear();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		updateClear();
	}
}
