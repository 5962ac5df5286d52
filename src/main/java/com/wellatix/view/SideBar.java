/*
 * Draws 27 labels, A to Z then #, in equal-height bands and maps touches onto them. A touch over a
 * new band highlights it, shows its letter on the optional TextView and passes the letter to the
 * listener. Lifting or cancelling the touch clears the highlight and hides the TextView. choose
 * holds the highlighted band index, or -1 for none, and is shared by onDraw and
 * dispatchTouchEvent.
 */
package com.wellatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：A-Z 和 #，触摸时把字母显示在 setTextView 给的 TextView 上并通知监听器。
 */
public class SideBar extends View {

	/** 触摸字母变化的监听 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each band is the view height divided by 27, and the text baseline sits three quarters of
		// the way down its band.
		float h = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x2E, 0x8B, 0xEF) : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The release is handled before the position check, so the highlight clears even when the
		// finger ends outside the bar.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Example: with a height of 540, y = 250 gives 250 / 540 * 27 = 12.5, which truncates to
		// 12, the letter M. A touch far enough outside the view gives an index outside 0..26 and
		// is skipped, and so is a touch that stays in the current band.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (textView != null) {
				textView.setText(LETTERS[c]);
				textView.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			invalidate();
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
