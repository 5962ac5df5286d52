/*
 * Pairs a title with a drawable loaded from resources once, when the item is built, for one popup
 * row.
 */
package com.wellatix.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹窗中的一项: 图标和文字
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
