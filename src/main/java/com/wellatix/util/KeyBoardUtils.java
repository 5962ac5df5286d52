/*
 * Hides the soft keyboard for the window holding the given field.
 */
package com.wellatix.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @ClassName: KeyBoardUtils
 * @Description: 软键盘
 */
public class KeyBoardUtils {

	/**
	 * @Description 关闭输入框的软键盘
	 */
	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides by the field's window token; flag 0 hides the keyboard whether it was shown
		// explicitly or implicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
