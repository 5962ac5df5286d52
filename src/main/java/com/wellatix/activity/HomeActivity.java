/*
 * Builds the main screen: a SlidingMenu attached over the content, a menu fragment in R.id.frame
 * and a home fragment in R.id.home_frame. Both fragments are picked by whether the user's
 * "permissions" value is "pmr". Every fragment swap also closes the menu, so the sliding menu must
 * exist before any swap. The activity also owns the loading dialog behind BaseActivity's
 * show/dismiss hooks, and it only exits on a second back press within two seconds.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.dialog.ProgressDialog;
import com.wellatix.fragment.Menu_Fragment;
import com.wellatix.fragment.Pmr_Meeting_Room_Fragment;
import com.wellatix.fragment.Pmr_Menu_Fragment;
import com.wellatix.fragment.Shortcut_Fragment;
import com.wellatix.util.Default;
import com.wellatix.util.KeyBoardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class HomeActivity extends BaseActivity {
	public SlidingMenu sm;
	public Fragment fragemnt;
	private long exitTime = 0; // 用于退出程序
	private ProgressDialog mLoadingDialog; // 网络请求等待

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hoem_activity);
		// Must run before the replacefragment calls below, because replacefragment calls
		// sm.showContent().
		initslidingmenu();
		// A "permissions" entry is required here, since toString on a missing value throws. "pmr"
		// users get the Pmr menu and meeting-room screen, and everyone else gets the general menu
		// and shortcuts.
		if (Default.map_userinfo.get("permissions").toString()
				.equals("pmr")) {
			if (fragemnt == null) {
				fragemnt = new Pmr_Menu_Fragment();
				replacefragment(R.id.frame, fragemnt);
			}
			replacefragment(R.id.home_frame, new Pmr_Meeting_Room_Fragment());
		} else {
			if (fragemnt == null) {
				fragemnt = new Menu_Fragment();
				replacefragment(R.id.frame, fragemnt);
			}
			replacefragment(R.id.home_frame, new Shortcut_Fragment());
		}
		// One dialog serves the whole activity, and showLoadingDialog only swaps its text.
		mLoadingDialog = new ProgressDialog(this,"请求提交中...");
	}
	// 初始化SlidingMenu布局文件

	private void initslidingmenu() {
		sm = new SlidingMenu(this);
		// 设置菜单宽度
		sm.setBehindOffset(200);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式
		sm.setTouchModeAbove(0);
		// 设置slding menu的几种展现方式
		// SLIDING_CONTENT ： 滑动菜单被加到与内容视图之上
		// SLIDING_WINDOW：
		// 滑动菜单被加到窗体之上。如果使用这种方式，setShadowWidth,setShadowDrawable,
		// 和setBehindOffset 这些函数将不管用。
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 为侧滑菜单设置布局
		sm.setMenu(R.layout.left_layout);
	}
	/** 主界面切换fragment */
	public void replacefragment(int layout, Fragment fragment) {
		// replace drops whatever fragment was in that container, and commit runs the change later,
		// not inside this call. Closing the menu afterwards makes the new screen visible.
		getSupportFragmentManager().beginTransaction().replace(layout, fragment)
				.commit();
		sm.showContent();
	}

	/** 打开SlidingMenu */
	public void showSlidingMenu() {
		if (sm != null) {
			sm.showMenu();
		}
	}

	/** 关闭SlidingMenu */
	public void showcontent() {
		sm.showContent();
	}

	/** SlidingMenu 打开时关闭键盘 */
	public void SlidingOpened(final EditText editText) {
		// Each call replaces the previous listener, so only the EditText from the latest call gets
		// its keyboard closed.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				KeyBoardUtils.closeKeybord(editText, getApplicationContext());
			}

		});
	}
	@Override
	public void showLoadingDialog(String text) {
		// A null text keeps whatever text the dialog showed last.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	@Override
	public void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with exitTime 0, a press at 10000 ms gives 10000 > 2000, so it shows the
			// toast and stores 10000. A press at 11500 gives 1500, so it takes the exit branch.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				promptExit(getApplicationContext());
				ret = super.onKeyDown(keyCode, event);
			}
		}
		// Every other key returns false without reaching super.
		return ret;
	}

}
