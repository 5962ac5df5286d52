/*
 * Robolectric tests of the instant meeting page under HomeActivity, of Create_Conference_Activity
 * with its three contact books, and of Jishi_Meeting_Control, all run against the server that the
 * rule starts for each test. The helpers open the page after a login, tap swipe menu items and
 * list rows, pull lists down with synthetic touches, and press done to read the alert it shows.
 * store posts straight to the server with admin's signing parameters. This lets a test check what
 * the server holds after the app has acted, or change it without going through the app. Some tests
 * stop the server or point the app at another root to see how failures end.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.util.SharedPreferencesUtil;
import com.wellatix.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Instant meetings listed by role, created from the three books, controlled. The screen
 * height lets every tapped row show while the common book is still long enough to scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InstantMeetingTest {
	@Rule
	public final StubServer server = new StubServer();

	/** Logs in and opens the instant meeting page from the menu. */
	private HomeActivity open(String name, String password) throws Exception {
		HomeActivity home = server.login(name, password);
		home.findViewById(R.id.forthwithmeeting).performClick();
		// Idling applies the menu's fragment switch, so the page's views can be found afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Taps swipe menu item k of list row i. */
	private static void menu(ListView list, int i, int k) {
		((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getChildAt(k).performClick();
		// Item k is reached as child k of the row's first child and clicked with no swipe gesture;
		// idling then runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The call is signed with admin's credentials whichever account the app is logged in as, so
	 * replies show what admin can see.
	 */
	private String store(String call, String form) throws Exception {
		return server.post(call, form + "&" + Utils.Defaultparameter("admin", "admin123"));
	}

	/**
	 * The number is matched only as a quoted JSON string, so a number that appears inside a longer
	 * one does not count.
	 */
	private static boolean has(String reply, String number) {
		return reply.contains("\"" + number + "\"");
	}

	@Test
	public void listsByRoleThenControlsAndCloses() throws Exception {
		final HomeActivity op = open("operator", "op123456");
		final ListView list = (ListView) op.findViewById(R.id.instant_list);
		// The operator account sees one instant meeting, while admin below sees two.
		StubServer.await(() -> list.getCount() == 1);
		assertEquals("销售周会", text(list.getChildAt(0), R.id.meet_name));

		final HomeActivity home = open("admin", "admin123");
		final ListView all = (ListView) home.findViewById(R.id.instant_list);
		StubServer.await(() -> all.getCount() == 2);
		// Item 0 in the menu of row 0 starts the control screen with that meeting's conference_id.
		menu(all, 0, 0);
		Intent control = shadowOf(home).getNextStartedActivity();
		assertEquals(Jishi_Meeting_Control.class.getName(), control.getComponent().getClassName());
		assertEquals("9001", control.getStringExtra("conference_id"));

		// Closing 9002 on the server first makes the app's own close of row 1 fail. A toast
		// reports the error and both rows stay.
		store("closemeet", "conference_id=9002");
		menu(all, 1, 1);
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未知错误,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, all.getCount());
		// Closing row 0 from its menu succeeds: the row leaves the list, and the server no longer
		// lists 9001 for admin.
		menu(all, 0, 1);
		StubServer.await(() -> all.getCount() == 1);
		assertFalse(store("get_conference_by_admin", "admin_id=1").contains("9001"));
	}

	/** While a pull-down refresh waits for its reply the list has no rows to tap; then they return. */
	@Test
	public void refreshShowsNoRowsUntilItsReply() throws Exception {
		HomeActivity home = open("admin", "admin123");
		final ListView all = (ListView) home.findViewById(R.id.instant_list);
		StubServer.await(() -> all.getCount() == 2);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) home.findViewById(R.id.jishi_refresh);
		// The drag goes from y 0 to 1000 in 20 px steps: DOWN at 0, MOVE from 20 to 980, and UP at
		// 1000.
		for (int y = 0; y <= 1000; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN
					: y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// Straight after release, before the reply is processed, the list has no child rows.
		assertEquals(0, all.getChildCount());
		StubServer.await(() -> all.getChildCount() == 2);
		menu(all, 1, 0);
		assertEquals("9002", shadowOf(home).getNextStartedActivity().getStringExtra("conference_id"));
	}

	/** The list of book tab t (0 common, 1 external, 2 accounts) once it has loaded. */
	private static ListView book(Create_Conference_Activity create, int t) throws Exception {
		((ViewPager) create.findViewById(R.id.pager_cf)).setCurrentItem(t);
		// Idling lets the pager create the page fragment before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the android:switcher:<pager id>:<position> form that
		// FragmentPagerAdapter gives its pages.
		Fragment f = create.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager_cf + ":" + t);
		final ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.imd_list))
				.getRefreshableView();
		// A count above 1 means at least one contact, because the pull header counts as a row.
		StubServer.await(() -> list.getCount() > 1);
		return list;
	}

	/** Row i of a pull list (list row 0 is the pull header). */
	private static View row(ListView list, int i) {
		// Only rows on screen exist as children, so adapter position i + 1 is shifted by the first
		// visible position. Example: contact 3 with first visible position 2 is child 2.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Taps contact i of a book; returns the number it shows. */
	private static String tap(ListView list, int i) {
		// The position is i + 1 to skip the header, and the number is read from the same row after
		// the click.
		list.performItemClick(row(list, i), i + 1, i);
		return text(row(list, i), R.id.sort_number);
	}

	/** Pulls a pull list down from its top as a finger would and waits for the reply. */
	private static void pull(ListView list) throws Exception {
		// The inner ListView sits two levels below its PullToRefreshListView.
		final PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		for (int y = 0; y <= 1000; y += 20) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
		}
		// Checking isRefreshing right after UP confirms the drag started a refresh; the wait then
		// lasts until the reply ends it.
		assertTrue(ptr.isRefreshing());
		StubServer.await(() -> !ptr.isRefreshing());
	}

	private static String done(Activity activity) {
		activity.findViewById(R.id.type_line).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This expects the click to have shown an AlertDialog; if none was shown, the lookup
		// fails.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void createsFromTheBooksWithAtMostFourMembers() throws Exception {
		HomeActivity home = open("admin", "admin123");
		// The page's type_line button starts Create_Conference_Activity, which is built here from
		// the recorded intent.
		home.findViewById(R.id.type_line).performClick();
		final Create_Conference_Activity create = Robolectric.buildActivity(
				Create_Conference_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView common = book(create, 0);
		// Pressing done with nothing chosen shows an alert, and the screen stays open.
		assertEquals("您没选择与会人", done(create));
		pull(common);
		// Three contacts from the common book are chosen. Contact 3 is tapped twice, so it ends up
		// unchosen.
		String a = tap(common, 0), b = tap(common, 1), c = tap(common, 2);
		String dropped = tap(common, 3);
		tap(common, 3);
		View bar = ((View) common.getParent().getParent().getParent()).findViewById(R.id.sidrbar);
		// Action 0 is ACTION_DOWN. A y of height * 12.5 / 27 lands in the middle of the thirteenth
		// of 27 bands, and the list scrolls so that the asserted contact is its first row.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, bar.getHeight() * 12.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("马超", text(common.getChildAt(0), R.id.sort_name));
		ListView external = book(create, 1);
		// One contact from the external book makes four; the next tap goes over the limit.
		String d = tap(external, 0);
		String over = tap(external, 1);
		assertEquals("与会人不能多余四人", done(create));
		// Unchoosing the fifth contact brings the total back to four, so done is accepted and the
		// screen finishes once the server replies.
		tap(external, 1);
		create.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> create.isFinishing());
		// The members stored on the server for meeting 9003 include all four chosen numbers and
		// neither of the unchosen ones.
		String members = store("jishi_meeting_control_show", "factory_conference_ids=9003");
		assertTrue(has(members, a) && has(members, b) && has(members, c) && has(members, d));
		assertFalse(has(members, dropped) || has(members, over));

		// With the server stopped, opening the create screen again fails to load the book: a toast
		// is shown and no dialog is left showing.
		server.stop();
		home.findViewById(R.id.type_line).performClick();
		Robolectric.buildActivity(Create_Conference_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据加载失败,或者数据为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A failed pull of a book ends its spinner and leaves no rows to tap; the next pull fills it. */
	@Test
	public void failedBookRefreshEnds() throws Exception {
		HomeActivity home = open("admin", "admin123");
		home.findViewById(R.id.type_line).performClick();
		Create_Conference_Activity create = Robolectric.buildActivity(
				Create_Conference_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView common = book(create, 0);
		// The next pull fails because rootPath now points at another port; pointApp restores the
		// server's root before the second pull.
		SharedPreferencesUtil.setvalue(home, "rootPath", "http://127.0.0.1:1/wellatix/");
		pull(common);
		assertEquals("数据加载失败,或者数据为空", ShadowToast.getTextOfLatestToast());
		// After the failure, no row in the list has a sort_name view.
		assertNull(common.findViewById(R.id.sort_name));
		server.pointApp();
		pull(common);
		// tap would fail here if the second pull had not filled the list again.
		tap(common, 0);
	}

	@Test
	public void controlMutesRemovesAndAddsMembers() throws Exception {
		HomeActivity home = open("admin", "admin123");
		final ListView meetings = (ListView) home.findViewById(R.id.instant_list);
		StubServer.await(() -> meetings.getCount() == 2);
		menu(meetings, 0, 0);
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<Jishi_Meeting_Control> c = Robolectric.buildActivity(
				Jishi_Meeting_Control.class, shadowOf(home).getNextStartedActivity()).setup();
		final Jishi_Meeting_Control ctl = c.get();
		final ListView list = ((PullToRefreshListView) ctl.findViewById(R.id.jishi_list))
				.getRefreshableView();
		// Five entries are the pull header plus four members.
		StubServer.await(() -> list.getCount() == 5);
		row(list, 0).findViewById(R.id.mute_mc).performClick();
		String removed = text(row(list, 1), R.id.mc_number);
		// The member in row 1 is removed, so the count drops to 4.
		row(list, 1).findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> list.getCount() == 4);
		final Object before = list.getAdapter();
		// Pausing and resuming reloads the list. A new adapter object shows that the reload has
		// arrived, and member 0 then shows the muted image.
		c.pause().resume();
		StubServer.await(() -> list.getAdapter() != before);
		ImageView mute = (ImageView) row(list, 0).findViewById(R.id.mute_mc);
		assertEquals(R.drawable.mute, shadowOf(mute.getDrawable()).getCreatedFromResId());

		// The control screen's type_line button starts the create screen for adding members; its
		// accounts book is tab 2.
		ctl.findViewById(R.id.type_line).performClick();
		final Create_Conference_Activity add = Robolectric.buildActivity(
				Create_Conference_Activity.class, shadowOf(ctl).getNextStartedActivity()).setup().get();
		ListView accounts = book(add, 2);
		String added = tap(accounts, 0);
		// The second account is tapped twice, so only the first one is added.
		String skipped = tap(accounts, 1);
		tap(accounts, 1);
		add.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> add.isFinishing());
		String members = store("jishi_meeting_control_show", "factory_conference_ids=9001");
		assertTrue(has(members, added));
		assertFalse(has(members, skipped) || has(members, removed));
		// The server's reply keeps the mute from earlier and contains neither the removed member
		// nor the skipped account.
		assertTrue(members.contains("\"audio_rx_muted\": true"));

		// Closing 9001 on the server makes the next pull fail with a toast, and done then reports
		// that the room is gone.
		store("closemeet", "conference_id=9001");
		pull(list);
		assertEquals("系统繁忙,稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals("当前会议室已不存在", done(ctl));
		// With the server stopped, the pull gets no reply body.
		server.stop();
		pull(list); // an empty reply ends the refresh too
	}
}
