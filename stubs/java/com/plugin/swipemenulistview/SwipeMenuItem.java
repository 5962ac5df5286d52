/*
 * Small stand-in for the SwipeMenuListView library (com.plugin.swipemenulistview), written from
 * this app's callers.
 */
package com.plugin.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row's swipe menu: background, width in px and icon. */
public class SwipeMenuItem {

	private final Context context;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** Background from a colour or drawable resource id. */
	public void setBackground(int resId) {
		this.background = context.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	public Drawable getBackground() {
		return background;
	}

	public int getWidth() {
		return width;
	}

	public int getIcon() {
		return icon;
	}
}
