/*
 * Builds a titleless waiting dialog from dialog_progress that shows msg in its text view; setText
 * swaps the text while it is open.
 */
package com.wellatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.wellatix.R;

/**
 * 网络请求等待框: 转圈和一行提示文字
 */
public class ProgressDialog extends Dialog {

	private TextView text;

	public ProgressDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		// A touch outside does not close it; back still can, since cancelable is left at the
		// Dialog default.
		setCanceledOnTouchOutside(false);
		text = (TextView) findViewById(R.id.progress_text);
		text.setText(msg);
	}

	/** 更换提示文字 */
	public void setText(String msg) {
		text.setText(msg);
	}
}
