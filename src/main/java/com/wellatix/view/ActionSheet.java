/*
 * Shows a bottom panel of buttons over a dimmed full-screen dialog, one button per title plus a
 * last cancel button. Builder collects the titles, cancel text, outside-tap behaviour and
 * listener, and show builds the views and displays them. An other-button tap reports its index and
 * then dismisses; the cancel button, back, or an allowed outside tap close without an index.
 * onDismiss learns through isCancel whether an other button closed the sheet.
 */
package com.wellatix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单：若干操作按钮和一个取消按钮，铺满屏幕的对话框。
 */
public class ActionSheet extends Dialog {

	/** 按钮点击和关闭的回调 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Starts true and only an other-button tap clears it, so every other way of closing reports a
	 * cancel.
	 */
	private boolean isCancel = true;

	private ActionSheet(Context context) {
		// Translucent, titleless full-screen theme, so the root's dim color covers the whole
		// screen.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/** fragmentManager is accepted for the callers' form; the sheet is a Dialog. */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		// The sheet is built by the returned Builder's show, which creates and displays it.
		return new Builder(context);
	}

	/** 构建并显示 ActionSheet */
	public static class Builder {
		private final Context context;
		private String cancelTitle = "取消";
		/**
		 * Empty by default, so show then gives only the cancel button.
		 */
		private String[] titles = {};
		/**
		 * False by default, so taps on the dim area do nothing.
		 */
		private boolean outside;
		private ActionSheetListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			this.titles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			outside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			final ActionSheet sheet = new ActionSheet(context);
			FrameLayout root = new FrameLayout(context);
			// Black at alpha 0x88 dims whatever lies behind the panel.
			root.setBackgroundColor(0x88000000);
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (outside) {
						sheet.cancel();
					}
				}
			});
			LinearLayout panel = new LinearLayout(context);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
			panel.setPadding(20, 20, 20, 20);
			// A clickable panel takes its own taps, so a tap between buttons never reaches the
			// root and never closes the sheet.
			panel.setClickable(true);
			// Runs titles.length + 1 times, the last index being the cancel button, e.g. two
			// titles give buttons 0 and 1 with cancel at 2.
			for (int i = 0; i <= titles.length; i++) {
				final int index = i;
				Button button = new Button(context);
				button.setText(i < titles.length ? titles[i] : cancelTitle);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (index == titles.length) {
							sheet.cancel();
							return;
						}
						// Cleared before dismiss, so the dismiss listener reports false for this
						// tap.
						sheet.isCancel = false;
						if (listener != null) {
							listener.onOtherButtonClick(sheet, index);
						}
						// Dismisses after the listener returns, so onOtherButtonClick always comes
						// before onDismiss.
						sheet.dismiss();
					}
				});
				panel.addView(button, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			root.addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			sheet.setContentView(root);
			// Fires on every close, cancel() included, since a cancel leads to a dismiss.
			sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (listener != null) {
						listener.onDismiss(sheet, sheet.isCancel);
					}
				}
			});
			sheet.show();
			return sheet;
		}
	}
}
