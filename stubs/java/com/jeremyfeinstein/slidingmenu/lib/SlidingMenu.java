/*
 * Small stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written from
 * this app's callers (HomeActivity, TransformationUtil). No drag gestures: the menu opens and closes
 * when the program asks.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the activity's content. attachToActivity moves the content into the "above"
 * frame; showMenu slides it right so the menu shows, showContent slides it back.
 * The menu is GONE while closed.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu slides the content only (the one mode this stand-in has). */
	public static final int SLIDING_CONTENT = 1;

	/** Called when the menu has been opened. */
	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private OnOpenedListener openedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		above.setBackgroundColor(Color.WHITE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content views into this menu and puts it in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout behind the content. */
	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind);
	}

	/** Width in px of the content left showing when the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	/** Accepted setting; this stand-in does not fade. */
	public void setFadeEnabled(boolean enabled) {
	}

	/** Accepted setting; this stand-in does not fade. */
	public void setFadeDegree(float degree) {
	}

	/** Accepted setting; this stand-in has no touch dragging. */
	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(Math.max(0, getWidth() - behindOffset));
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		above.setTranslationX(0);
		behind.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}
}
