/*
 * Covers the booked meetings screen under an admin login. It tests the state tabs of a ViewPager,
 * each with a pull-to-refresh list. It also tests the action sheet a row opens, the
 * Reservation_Control page for a running meeting, and Createmeeting_Activity with its device and
 * mail picker. start opens the booked tab and lays the window out, and tab, choose, drag and
 * layout drive the lists. picker, tap and done make one round trip through
 * Select_phone_Email_Activity and feed its result back to the form. Results are checked on screen
 * and through the server's own show requests, posted with the admin's parameters.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.Createmeeting_Activity;
import com.wellatix.activity.HomeActivity;
import com.wellatix.activity.Reservation_Control;
import com.wellatix.activity.Select_phone_Email_Activity;
import com.wellatix.util.SharedPreferencesUtil;
import com.wellatix.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Booked meetings by state, booking and editing one, and booked meeting control. */
@RunWith(RobolectricTestRunner.class)
public class SubscribemeetingTest {
	@Rule
	public final StubServer server = new StubServer();
	private HomeActivity home;

	@Before
	public void start() throws Exception {
		home = server.login("admin", "admin123");
		home.findViewById(R.id.subscribemeeting).performClick();
		// A layout pass after the tap, so the tab's views exist before a test looks them up.
		layout(home.getWindow().getDecorView());
	}

	/** Lays the screen out so that rows exist. */
	static void layout(View root) {
		// Idles before and after the layout pass, so queued work is done both before the views are
		// measured and after.
		shadowOf(Looper.getMainLooper()).idle();
		StubServer.layout(root);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls pull to its top (dy > 0) or end (dy < 0), then drags a finger dy pixels over it. */
	static void drag(PullToRefreshBase<?> pull, int dy) {
		// Scrolls the inner list to its top or far end first, so the drag starts from the edge
		// where a pull begins.
		pull.getRefreshableView().scrollTo(0, dy > 0 ? 0 : 100000);
		long t = SystemClock.uptimeMillis();
		// For dy=-800 the finger starts at y=300 and the ys offsets give 300, 280, 260, -500,
		// -500. For dy=800 it starts at 50 and goes 50, 70, 90, 850, 850.
		int y = dy > 0 ? 50 : 300;
		int[] ys = { 0, dy / 40, dy / 20, dy, dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 5; i++) {
			// Event times are 50 ms apart, from DOWN through three MOVEs to UP, all at x=200.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 200, y + ys[i], 0));
		}
	}

	/** The list of state tab i, once its rows are there. */
	private ListView tab(final int i) throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// In these tests, tab 0 holds meetings not yet started, tab 1 running ones and tab 2 ended
		// ones.
		pager.setCurrentItem(i);
		layout(home.getWindow().getDecorView());
		Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.home_frame)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		final ListView list = (ListView) page.getView().findViewById(R.id.subscribe_list);
		// Waits for the page's first load to set an adapter, then lays out again so that rows
		// exist.
		StubServer.await(() -> list.getAdapter() != null);
		layout(home.getWindow().getDecorView());
		return list;
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.item_title)).getText().toString();
	}

	/** Taps row of list, then the action sheet's button with text. */
	private static void choose(ListView list, int row, String text) {
		// The item click opens the row's action sheet, and the button is then found by its text in
		// the latest dialog.
		list.performItemClick(list.getChildAt(row), row, row);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String count(String state) throws Exception {
		String reply = server.post("reservation_show_admin_batch", "admin_id=1&state=" + state + "&"
				+ Utils.Defaultparameter("admin", "admin123"));
		// Keeps only the digits after "count": . For example, a reply containing "count": 20 gives
		// "20".
		return reply.replaceAll(".*\"count\": (\\d+).*", "$1");
	}

	@Test
	public void notStartedPagesRefreshesAndCancels() throws Exception {
		final ListView list = tab(0);
		// The first page shows 10 of the 12 meetings not yet started.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("项目周会", title(list, 0));
		for (int i = 0; i < 9; i++) {
			// Nine more bookings make 21 in all. The first pull up fills 20, the second 21, and a
			// third finds no more pages.
			server.post("reservationcreate", "participants=1001@a,1002@a&begin=2031-01-01 09:00&duration=30"
					+ "&description=加会" + i + "&" + Utils.Defaultparameter("admin", "admin123"));
		}
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.pull_scrollview);
		drag(pull, -800);
		// A pull up from the end loads the next page and appends it to the list.
		StubServer.await(() -> list.getAdapter().getCount() == 20);
		drag(pull, -800);
		StubServer.await(() -> list.getAdapter().getCount() == 21);
		layout(home.getWindow().getDecorView());
		// Row 11 is the second row of page two, and row 20 is the last booking added.
		assertEquals("年度规划会", title(list, 11));
		assertEquals("加会8", title(list, 20));
		drag(pull, -800);
		StubServer.await(() -> "已经是最后一页了。。。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, list.getAdapter().getCount());

		// A pull down reloads from page one, which drops the list back to 10 rows.
		drag(pull, 800);
		StubServer.await(() -> list.getAdapter().getCount() == 10);
		drag(pull, -800);
		StubServer.await(() -> list.getAdapter().getCount() == 20);
		layout(home.getWindow().getDecorView());
		// Cancelling row 1 removes it from the list, so the next meeting moves up to row 1. The
		// server's count goes from 21 to 20.
		choose(list, 1, "注销会议");
		StubServer.await(() -> list.getAdapter().getCount() == 19);
		layout(home.getWindow().getDecorView());
		assertEquals("技术分享会", title(list, 1));
		assertEquals("20", count("0"));

		// back on the list after another page: page one, then the next page again
		AddressBook_FragmentTest.resumeHome(home);
		// Resuming home reloads page one. A pull up then fetches page two again.
		StubServer.await(() -> list.getAdapter().getCount() == 10);
		drag(pull, -800);
		StubServer.await(() -> list.getAdapter().getCount() == 20);
	}

	/** Pulls after failed loads: the spinner stops, the emptied list is shown, later pulls load. */
	@Test
	public void pullsAfterFailedLoads() throws Exception {
		final ListView list = tab(0);
		final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.pull_scrollview);
		SharedPreferencesUtil.setvalue(home, "rootPath", "http://127.0.0.1:1/wellatix/");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network and an unreachable rootPath, the pull down must still end its refreshing
		// state.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(pull, 800);
		StubServer.await(() -> !pull.isRefreshing());
		// Advancing the clock by one second lets delayed work run before the emptied list is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getChildCount());

		// the ended tab's first load fails: a pull up finds no next page, a pull down loads it
		shadowOf(cm).setActiveNetworkInfo(network);
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		layout(home.getWindow().getDecorView());
		View page = home.getSupportFragmentManager().findFragmentById(R.id.home_frame)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		PullToRefreshBase<?> ended = (PullToRefreshBase<?>) page.findViewById(R.id.pull_scrollview);
		drag(ended, -800);
		// After the failed first load, a pull up reports the last page instead of fetching.
		StubServer.await(() -> "已经是最后一页了。。。".equals(ShadowToast.getTextOfLatestToast()));
		server.pointApp();
		drag(ended, 800);
		final ListView rows = (ListView) page.findViewById(R.id.subscribe_list);
		// The ended tab shows 3 meetings once a pull down after pointApp loads them.
		StubServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
	}

	@Test
	public void runningOpensControlAndClosesEndedIsRefused() throws Exception {
		ListView running = tab(1);
		assertEquals("研发晨会", title(running, 0));
		choose(running, 0, "会议控制");
		Intent control = shadowOf(home).getNextStartedActivity();
		assertEquals(Reservation_Control.class.getName(), control.getComponent().getClassName());
		// The running meeting's id reaches the control page as the conference_cid extra, here 201.
		assertEquals(201, control.getIntExtra("conference_cid", -1));
		choose(running, 1, "关闭会议");
		// Closing row 1 drops it from the running list, which leaves 1 meeting on screen and 1 on
		// the server.
		StubServer.await(() -> running.getAdapter().getCount() == 1);
		assertEquals("1", count("1"));

		ListView ended = tab(2);
		ended.performItemClick(ended.getChildAt(0), 0, 0);
		// An ended row opens a hint dialog instead of the action sheet.
		TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_content);
		assertEquals("过期会议不能进行操作", hint.getText().toString());
	}

	/** The participant row of ListView list that shows text. */
	private static View row(ListView list, String text) {
		ArrayList<View> found = new ArrayList<View>();
		list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The matching text sits in a view two levels under the row, so the grandparent is the row
		// itself.
		return (View) found.get(0).getParent().getParent();
	}

	@Test
	public void controlMutesRemovesAndRefreshes() throws Exception {
		choose(tab(1), 0, "会议控制");
		Reservation_Control control = Robolectric.buildActivity(Reservation_Control.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) control.findViewById(R.id.jishi_list);
		final ListView list = pull.getRefreshableView();
		// Counts include the list's pull header and footer rows.
		StubServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
		layout(control.getWindow().getDecorView());
		// The 1004@ row is muted and the 1006@ row removed. Both taps are sent before any wait.
		row(list, "1004@").findViewById(R.id.mute_mc).performClick();
		row(list, "1006@").findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> list.getAdapter().getCount() == 2 + 2);
		String sign = Utils.Defaultparameter("admin", "admin123");
		String shown = server.post("scheduled_show", "conference_cid=201&" + sign);
		// (?s) lets .* span line breaks, and [^}]* keeps the match inside the 1004@ object, so the
		// true flag must belong to that participant.
		assertTrue(shown.matches("(?s).*\"1004@[^}]*\"audio_rx_muted\": true.*"));
		assertTrue(!shown.contains("1006@"));

		// Participant 1012 is removed on the server only. The pull down then shrinks the list to
		// one participant.
		server.post("scheduled_quit", "participant_id=1012&" + sign);
		drag(pull, 800);
		StubServer.await(() -> list.getAdapter().getCount() == 1 + 2);
		layout(control.getWindow().getDecorView());
		ImageView mute = (ImageView) row(list, "1004@").findViewById(R.id.mute_mc);
		// The remaining 1004@ row keeps the muted icon after the refresh, checked through the
		// resource the drawable was made from.
		assertEquals(R.drawable.mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
	}

	/** Taps "+" (button 0) or "-" (button 2) of the time wheel with id. */
	private static void wheel(Createmeeting_Activity create, int id, int button) {
		((ViewGroup) create.findViewById(id)).getChildAt(button).performClick();
	}

	private static String message() {
		// Reads the latest alert's message without checking that the alert is still showing.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the device and mail picker from create. */
	private static Select_phone_Email_Activity picker(Createmeeting_Activity create) {
		create.findViewById(R.id.tongxinlu).performClick();
		// Builds the picker from the intent create started, so done can return its result to
		// create.
		return Robolectric.buildActivity(Select_phone_Email_Activity.class,
				shadowOf(create).getNextStartedActivity()).setup().get();
	}

	/** Taps rows of the list with id in activity a once it is filled. */
	private static void tap(Activity a, int id, int... rows) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		StubServer.await(() -> list.getAdapter() != null);
		// Lays out before tapping so getChildAt(row) is the visible row. With no rows given, it
		// only waits and lays out.
		layout(a.getWindow().getDecorView());
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
	}

	/** Taps 完成 in the picker and hands its result back to create. */
	private static void done(Createmeeting_Activity create, Select_phone_Email_Activity select) {
		select.findViewById(R.id.type_line).performClick();
		// Passes the picker's result code and intent to create, as the system would once the
		// picker finishes.
		shadowOf(create).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
	}

	@Test
	public void bookingChecksFieldsAndDevicesThenCreates() throws Exception {
		home.findViewById(R.id.type_line).performClick();
		Createmeeting_Activity create = Robolectric.buildActivity(Createmeeting_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		View submit = create.findViewById(R.id.type_line);
		submit.performClick();
		// With every field empty, the title is the one reported.
		assertEquals("会议标题不能为空", message());
		((EditText) create.findViewById(R.id.meeting_title)).setText("新品发布会");
		((EditText) create.findViewById(R.id.meeting_duration)).setText("45");
		TextView time = (TextView) create.findViewById(R.id.text_time);
		time.performClick();
		// a minute already past moves the wheel forward, and the text follows the wheel
		wheel(create, R.id.np_minute, 2);
		int minute = ((NumberPicker) create.findViewById(R.id.np_minute)).getValue();
		// Characters 14 and 15 of "yyyy-MM-dd HH:mm" are the minute. For example, "2030-07-01
		// 09:05" gives "05".
		assertEquals(String.format("%02d", minute), time.getText().toString().substring(14, 16));
		wheel(create, R.id.np_date, 2);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ");
		Calendar date = Calendar.getInstance();
		// "-" on the date wheel at today leaves today. The first 11 characters are the date and
		// its trailing space.
		assertEquals(day.format(date.getTime()), time.getText().toString().substring(0, 11));
		wheel(create, R.id.np_date, 0);
		date.add(Calendar.DAY_OF_YEAR, 1);
		String t1 = time.getText().toString();
		assertEquals(day.format(date.getTime()), t1.substring(0, 11));
		wheel(create, R.id.np_hour, 0);
		// "+" on the hour wheel adds one hour and wraps, so hour 23 gives "00". The rest of the
		// text must stay the same.
		int h = Integer.parseInt(t1.substring(11, 13));
		assertEquals(t1.substring(0, 11) + String.format("%02d", (h + 1) % 24) + t1.substring(13),
				time.getText().toString());

		Select_phone_Email_Activity select = picker(create);
		tap(select, R.id.country_lvcountry, 0);
		select.findViewById(R.id.type_line).performClick();
		// One device is not enough: the picker shows an alert and a second row is then ticked.
		assertEquals("至少选择两台设备", message());
		tap(select, R.id.country_lvcountry, 1);
		((ViewGroup) select.findViewById(R.id.segment_phone_email)).getChildAt(1).performClick();
		// The segment tap above switches to the mail list, and its first row is ticked.
		tap(select, R.id.email_list, 0);
		done(create, select);
		ListView chosen = (ListView) create.findViewById(R.id.phone_book_list);
		assertEquals(2, chosen.getAdapter().getCount());
		// Device entries read "name--number".
		assertEquals("陈总办公室--1006", chosen.getAdapter().getItem(0));
		submit.performClick();
		StubServer.await(() -> create.isFinishing());
		String shown = server.post("reservation_show_admin_batch", "admin_id=1&state=0&offset=12&"
				+ Utils.Defaultparameter("admin", "admin123"));
		assertTrue(shown, shown.contains("\"description\": \"新品发布会\""));
		// The begin time sent must equal the text shown in the time field.
		assertTrue(shown, shown.contains("\"begin_time\": \"" + time.getText() + "\""));
		assertTrue(shown, shown.contains("\"mails\": \"zsf@example.com\""));
		assertTrue(shown, shown.contains("\"participant_uri\": \"1004@test.conference.example\""));
	}

	@Test
	public void editingPrefillsAndSendsChange() throws Exception {
		choose(tab(0), 0, "编辑会议");
		Createmeeting_Activity edit = Robolectric.buildActivity(Createmeeting_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView chosen = (ListView) edit.findViewById(R.id.phone_book_list);
		// The edit form is prefilled from the booked meeting, including its 3 devices.
		StubServer.await(() -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 3);
		assertTrue(chosen.getAdapter().getItem(0).toString().matches("100[145]--.*"));
		EditText title = (EditText) edit.findViewById(R.id.meeting_title);
		assertEquals("项目周会", title.getText().toString());
		assertEquals("2030-07-01 09:00", ((TextView) edit.findViewById(R.id.text_time)).getText().toString());
		title.setText("项目周会改期");
		// Opening the picker twice and finishing without taps must keep the same three devices.
		for (int open = 0; open < 2; open++) {
			Select_phone_Email_Activity select = picker(edit);
			tap(select, R.id.country_lvcountry);
			done(edit, select);
		}
		edit.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> edit.isFinishing());
		String shown = server.post("reservation_show_admin_batch", "admin_id=1&state=0&each=1&"
				+ Utils.Defaultparameter("admin", "admin123"));
		assertTrue(shown, shown.contains("\"description\": \"项目周会改期\""));
		for (String number : new String[] { "1001", "1004", "1005" }) {
			assertTrue(shown, shown.contains("\"participant_uri\": \"" + number + "@"));
		}
		// Splitting on participant_uri gives one more piece than there are matches, so 3 means
		// exactly three devices.
		assertEquals(shown, 3, shown.split("participant_uri").length - 1);
	}

	/** Pauses and resumes a, as when the screen goes off and on; the looper is not run. */
	private static void resume(Activity a) {
		// No idle here; callers wait for the reload themselves.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void reopenedPickerKeepsMailsAndSkipsRowsGone() throws Exception {
		home.findViewById(R.id.type_line).performClick();
		Createmeeting_Activity create = Robolectric.buildActivity(Createmeeting_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.meeting_title)).setText("周会");
		((EditText) create.findViewById(R.id.meeting_duration)).setText("30");
		create.findViewById(R.id.text_time).performClick();
		// "+" on the date wheel moves the meeting to tomorrow.
		wheel(create, R.id.np_date, 0);
		// 陈总办公室, 大会议室, the last row 郑和 and one mail
		Select_phone_Email_Activity select = picker(create);
		tap(select, R.id.country_lvcountry, 0, 1);
		ListView rows = (ListView) select.findViewById(R.id.country_lvcountry);
		// Row 11 is off screen. setSelection and a layout bring it into view, and its child index
		// is 11 minus the first visible position.
		rows.setSelection(11);
		layout(select.getWindow().getDecorView());
		rows.performItemClick(rows.getChildAt(11 - rows.getFirstVisiblePosition()), 11, 11);
		((ViewGroup) select.findViewById(R.id.segment_phone_email)).getChildAt(1).performClick();
		tap(select, R.id.email_list, 0);
		done(create, select);
		// the last row (郑和) leaves the book; reopened, the mail tab not opened, 完成 keeps the rest
		String sign = Utils.Defaultparameter("admin", "admin123");
		server.post("owner_address_destroy", "id=16&" + sign);
		select = picker(create);
		tap(select, R.id.country_lvcountry);
		done(create, select);
		create.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> create.isFinishing());
		String shown = server.post("reservation_show_admin_batch", "admin_id=1&state=0&offset=12&" + sign);
		assertTrue(shown, shown.contains("\"mails\": \"zsf@example.com\""));
		// The deleted device is dropped while the mail is kept, which leaves two devices.
		assertEquals(shown, 2, shown.split("participant_uri").length - 1);
	}

	@Test
	public void editingKeepsBookedDevicesUntilRemoved() throws Exception {
		ListView booked = tab(0);
		choose(booked, 0, "编辑会议");
		Createmeeting_Activity edit = Robolectric.buildActivity(Createmeeting_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// only the length changes and the picker is never opened: the booked devices are sent again
		((EditText) edit.findViewById(R.id.meeting_duration)).setText("90");
		edit.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> edit.isFinishing());
		String sign = Utils.Defaultparameter("admin", "admin123");
		String shown = server.post("reservation_show_admin_batch", "admin_id=1&state=0&each=1&" + sign);
		// The new duration is saved, and all three booked devices are sent again.
		assertTrue(shown, shown.contains("\"duration\": 90"));
		assertEquals(shown, 3, shown.split("participant_uri").length - 1);

		// 大会议室 (1004) unticked stays so after the picker comes back and after it is reopened
		choose(booked, 1, "编辑会议");
		Createmeeting_Activity edit2 = Robolectric.buildActivity(Createmeeting_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView chosen = (ListView) edit2.findViewById(R.id.phone_book_list);
		StubServer.await(() -> chosen.getAdapter() != null && chosen.getAdapter().getCount() == 3);
		Select_phone_Email_Activity select = picker(edit2);
		// Unticks row 1 of the device list.
		tap(select, R.id.country_lvcountry, 1);
		ListView rows = (ListView) select.findViewById(R.id.country_lvcountry);
		Object before = rows.getAdapter();
		// Resuming the picker reloads its list, which shows up as a new adapter. The untick must
		// survive that reload.
		resume(select);
		StubServer.await(() -> rows.getAdapter() != before);
		done(edit2, select);
		select = picker(edit2);
		tap(select, R.id.country_lvcountry);
		done(edit2, select);
		edit2.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> edit2.isFinishing());
		shown = server.post("reservation_show_admin_batch", "admin_id=1&state=0&offset=1&each=1&" + sign);
		// After the reload and a second picker round, 1004 is gone and two devices remain.
		assertFalse(shown, shown.contains("1004@"));
		assertEquals(shown, 2, shown.split("participant_uri").length - 1);
	}

	@Test
	public void pickerListsAccountsWithoutOtherContacts() throws Exception {
		Select_phone_Email_Activity select = Robolectric.buildActivity(Select_phone_Email_Activity.class)
				.setup().get();
		final ListView rows = (ListView) select.findViewById(R.id.country_lvcountry);
		// Built without an intent, the picker loads 12 rows.
		StubServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12);
		// back on the picker only the accounts' request reaches a server
		resume(select);
		SharedPreferencesUtil.setvalue(RuntimeEnvironment.getApplication(), "rootPath",
				"http://127.0.0.1:1/wellatix/");
		// After the resume, with rootPath made unreachable, the list shrinks from 12 rows to 8.
		StubServer.await(() -> rows.getAdapter().getCount() == 8);
		assertEquals(View.VISIBLE, select.findViewById(R.id.contacts_layout).getVisibility());

		// no list at all: the letter bar does nothing
		Select_phone_Email_Activity none = Robolectric.buildActivity(Select_phone_Email_Activity.class)
				.setup().get();
		// Waits until line_p_e is shown before touching the letter bar.
		StubServer.await(() -> none.findViewById(R.id.line_p_e).getVisibility() == View.VISIBLE);
		layout(none.getWindow().getDecorView());
		View bar = none.findViewById(R.id.sidrbar);
		// A touch at x=5, halfway down the bar, on a picker with no list must leave the activity
		// open.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		assertFalse(none.isFinishing());
	}
}
