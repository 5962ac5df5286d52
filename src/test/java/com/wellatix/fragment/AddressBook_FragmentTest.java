/*
 * Tests the 通讯录 page reached from HomeActivity's menu, logged in as admin for every test. It
 * covers sorted groups, jumping by letter with the side bar, pinyin and character search, and
 * deleting a row through the swipe menu. It also covers a delete the server rejects, the
 * no-network page and adding a contact. openBook waits for admin's 11 rows. layout gives the
 * window a fixed 480x400 size so rows and scroll positions exist. names joins the adapter's names
 * in list order, and that string is compared against ALL. resumeHome stands in for returning to
 * the home screen from another page.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.AddContacts_Activity;
import com.wellatix.activity.HomeActivity;
import com.wellatix.mode.SortModel;
import com.wellatix.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The address book and adding a contact, from the 通讯录 menu row of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddressBook_FragmentTest {
	/**
	 * The expected names in list order, joined as names() joins them; the room entry sorts after
	 * every name.
	 */
	private static final String ALL = "陈静 黄河 李明 刘洋 马超 孙丽 王芳 杨帆 张三丰 赵磊 8号会议室";
	@Rule
	public final StubServer server = new StubServer();
	private HomeActivity home;
	private ListView list;

	@Before
	public void start() throws Exception {
		home = server.login("admin", "admin123");
	}

	@Test
	public void groupsJumpsSearchesAndDeletes() throws Exception {
		openBook();
		assertEquals(ALL, names());
		View bar = home.findViewById(R.id.sidrbar);
		// 12.5/27 of the bar's height is the middle of the thirteenth of 27 equal slots.
		touch(bar, bar.getHeight() * 12.5f / 27); // "M"
		// Layout is needed so getFirstVisiblePosition reflects the jump.
		layout();
		assertEquals("M", text(R.id.dialog));
		// The M group starts at position 4, right after 陈静 黄河 李明 刘洋.
		assertEquals(4, list.getFirstVisiblePosition());

		EditText search = (EditText) home.findViewById(R.id.filter_edit);
		// A pinyin prefix matches both 李明 and 刘洋.
		search.setText("li");
		assertEquals("李明 刘洋", names());
		search.setText("王");
		assertEquals("王芳", names());
		search.setText("xyz");
		assertEquals(View.VISIBLE, home.findViewById(R.id.not_addressbook).getVisibility());
		// deleting the one row found by "liu" removes 刘洋 (id 6), not the book's first row
		search.setText("liu");
		// The filtered row only becomes a child view after layout, and deleteRow needs it.
		layout();
		deleteRow(0);
		// The empty-result view shows once the only matching row is gone.
		StubServer.await(() -> home.findViewById(R.id.not_addressbook).getVisibility() == View.VISIBLE);
		assertFalse(book().contains("刘洋"));
		search.setText("");
		assertEquals(ALL.replace("刘洋 ", ""), names());
	}

	@Test
	public void failedDeleteKeepsRowAndNoNetworkShowsPage() throws Exception {
		openBook();
		// Deleting id 4 on the server first makes the app's own delete of that row fail.
		server.post("owner_address_destroy", "id=4&" + Utils.Defaultparameter("admin", "admin123"));
		deleteRow(0); // 陈静, already gone on the server
		StubServer.await(() -> "系统繁忙,稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The failed delete leaves the list unchanged.
		assertEquals(ALL, names());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored afterwards.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Resuming makes the page check connectivity again.
		resumeHome(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_net_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.phone_book_layout).getVisibility());

		// the network comes back: the book is shown again
		shadowOf(cm).setActiveNetworkInfo(network);
		resumeHome(home);
		StubServer.await(() -> home.findViewById(R.id.phone_book_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.no_net_layout).getVisibility());
	}

	@Test
	public void addContactChecksFieldsAndAddsRow() throws Exception {
		openBook();
		home.findViewById(R.id.add_contacts).performClick();
		// add_contacts opens a popup whose content is a ListView; item 0 starts
		// AddContacts_Activity.
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		popup.performItemClick(null, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		AddContacts_Activity add = Robolectric.buildActivity(AddContacts_Activity.class, intent)
				.setup().get();
		add.findViewById(R.id.add_submit).performClick();
		// The empty name is rejected first. dialogText closes the dialog so the next check reads a
		// new one.
		assertEquals("联系人姓名不能为空", dialogText());
		fill(add, R.id.useranem, "欧阳修");
		fill(add, R.id.user_number, "+8613900000099");
		// An address with nothing after @ is rejected.
		fill(add, R.id.email, "ouyang@");
		add.findViewById(R.id.add_submit).performClick();
		assertEquals("邮箱格式错误", dialogText());
		fill(add, R.id.email, "ouyang@example.com");
		add.findViewById(R.id.add_submit).performClick();
		StubServer.await(add::isFinishing);
		// The new contact's mobile number appears in the store's address book reply.
		assertTrue(book().contains("\"mobile\": \"+8613900000099\""));

		resumeHome(home);
		// 12 rows are the 11 earlier ones plus the new contact.
		StubServer.await(() -> list.getAdapter().getCount() == 12);
		// The new name sorts in just before 孙丽.
		assertEquals(ALL.replace("孙丽", "欧阳修 孙丽"), names());
	}

	/** Opens 通讯录 from the menu and waits for admin's 11 rows. */
	private void openBook() throws Exception {
		home.findViewById(R.id.addressbook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) home.findViewById(R.id.country_lvcountry);
		StubServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		layout();
	}

	/** The home screen comes back, as after another page closes. */
	static void resumeHome(HomeActivity home) {
		// Pausing and then resuming mirrors the home screen coming back after another page.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void layout() {
		View root = home.getWindow().getDecorView();
		// A fixed 480x400 window, so the same rows are laid out in every run.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 400);
	}

	/** Taps the swipe menu's delete button of the shown row i. */
	private void deleteRow(int i) {
		((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getChildAt(0).performClick();
	}

	private String names() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A space goes only between names, matching the format of ALL.
			b.append(b.length() > 0 ? " " : "").append(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		return b.toString();
	}

	private String book() throws Exception {
		// The same address book request the page makes for admin, read straight from the stub.
		return server.post("addressbookurl", "operator_id=1&internal=0&"
				+ Utils.Defaultparameter("admin", "admin123"));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; it is enough for the bar to pick a letter. x is 5, inside the
		// bar.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
	}

	private static void fill(AddContacts_Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = (TextView) d.findViewById(android.R.id.message);
		String s = msg.getText().toString();
		// Dismissing makes sure the next latest dialog is a new one.
		d.dismiss();
		return s;
	}
}
