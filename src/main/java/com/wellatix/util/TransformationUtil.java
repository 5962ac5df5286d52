/*
 * Lets fragments and other screens drive HomeActivity through static calls. Each method first
 * passes the given Activity to ConverttoActivity, which caches it in the static home field only
 * when it is a HomeActivity, then calls the matching HomeActivity method on that cached instance.
 */
package com.wellatix.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.wellatix.activity.HomeActivity;

/**
 * 
 * @ClassName: TransformationUtil
 * @Description: 将Activity转换为HomeActivity并调用其方法
 *
 */
public class TransformationUtil {

	private static HomeActivity home;

	/**
	 * 转换为HomeActivity
	 * 
	 * @param activity
	 */
	public static void ConverttoActivity(Activity activity) {
		// A null or non-HomeActivity argument leaves home unchanged, so the call that follows uses
		// whichever HomeActivity was cached last, or null if none was.
		if (activity != null) {
			if (activity instanceof HomeActivity) {
				home = (HomeActivity) activity;
			}
		}
	}

	/**
	 * 页面解释：1.打开滑动菜单; 2.替换显示的内容片段; 3.显示初始内容片段.
	 */
	public static void TransformationActivity(Activity activity, int layout, Fragment fragment, int is) {

		ConverttoActivity(activity);
		// is selects the action: 1 opens the sliding menu, 2 replaces the fragment in layout, 3
		// shows the content; any other value does nothing.
		if (is == 1) {
			home.showSlidingMenu();
		} else if (is == 2) {
			home.replacefragment(layout, fragment);
		} else if (is == 3) {
			home.showcontent();
		}

	}

	/**
	 * 功　能：滑动菜单打开，收键盘
	 * 
	 * @param activity
	 */

	public static void SlidingMenuopnetoclosekeyboard(Activity activity, EditText v) {
		ConverttoActivity(activity);
		home.SlidingOpened(v);
	}

	public static void showdialog(Activity activity) {

		ConverttoActivity(activity);
		// Uses a fixed loading message; the overload below takes the caller's message.
		home.showLoadingDialog("加载数据中....");
	}

	public static void showdialog(Activity activity, String msg) {

		ConverttoActivity(activity);
		home.showLoadingDialog(msg);
	}

	public static void closedialog(Activity activity) {
		ConverttoActivity(activity);
		home.dismissLoadingDialog();

	}
}
