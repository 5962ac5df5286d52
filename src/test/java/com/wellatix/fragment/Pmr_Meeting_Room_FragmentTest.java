/*
 * Exercises the personal meeting room as pmruser: the room row in HomeActivity's list, the action
 * sheet a long press on it opens, the PIN and close confirmations, and the Pmr_Control page that
 * lists, mutes and removes participants. The @Before step logs in, waits for the room list's
 * adapter and lays the window out so that row holds the first child view. sheet, confirm and
 * pullDown drive the UI, while rows, text and message read it back. call posts signed form
 * requests directly to the server, so participants and store can inspect room state, and tests can
 * change it, outside the app.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.HomeActivity;
import com.wellatix.activity.Pmr_Control;
import com.wellatix.dialog.My_Dialog;
import com.wellatix.util.SharedPreferencesUtil;
import com.wellatix.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The personal room (long press -> call / PIN / close) and its control page. */
@RunWith(RobolectricTestRunner.class)
public class Pmr_Meeting_Room_FragmentTest {
	@Rule
	public final StubServer server = new StubServer();
	private HomeActivity home;
	private View row;

	@Before
	public void start() throws Exception {
		home = server.login("pmruser", "pmr123456");
		ListView list = (ListView) home.findViewById(R.id.pmr_list);
		StubServer.await(() -> list.getAdapter() != null);
		// Without a layout pass the ListView has no child views, and getChildAt(0) would return
		// null.
		StubServer.layout(home.getWindow().getDecorView());
		// Kept for sheet, which long-presses this row in each test.
		row = list.getChildAt(0);
	}

	@Test
	public void roomRowCallPinAndClose() throws Exception {
		assertEquals("pmr_91003", text(row, R.id.pmr_name));
		assertEquals("1003", text(row, R.id.tel_number));
		assertEquals("8", text(row, R.id.pmr_squares));

		sheet("关闭");
		// Closing asks for no input, so null only presses the positive button.
		confirm(null);
		StubServer.await(() -> "关闭成功".equals(message()));
		// After the close, the server lists no participants for pmr_91003.
		assertEquals(0, participants().length());

		sheet("呼叫");
		// Calling shows a My_Dialog rather than an AlertDialog, so its hint is read from that
		// dialog's window and not through message.
		StubServer.await(() -> ShadowDialog.getLatestDialog() instanceof My_Dialog);
		assertEquals("呼叫成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				R.id.hint_content));
		assertEquals("1003", participants().getJSONObject(0).getString("participant_name"));

		sheet("设置");
		// The empty PIN is checked on the spot: the toast is asserted without any wait.
		confirm("");
		assertEquals("Pin码不能为空", ShadowToast.getTextOfLatestToast());
		sheet("设置");
		confirm("2468");
		StubServer.await(() -> "设置成功".equals(message()));
		// store("pmr_show", "name") asks the server for the room by name, and the saved PIN must
		// be the one typed.
		assertEquals("2468", store("pmr_show", "name").getJSONObject("pmr").getString("pin"));
	}

	@Test
	public void controlMutesRemovesAndRefreshes() throws Exception {
		PullToRefreshListView pull = openControl();
		// The room starts with two participants on the server, and the control list shows both.
		StubServer.await(() -> rows(pull).size() == 2);
		assertEquals("1003@test.conference.example", text(rows(pull).get(0), R.id.mc_number));
		assertEquals("pmr_91003", text(rows(pull).get(0), R.id.mc_describe));

		rows(pull).get(0).findViewById(R.id.mute_mc).performClick();
		// Muting is confirmed on the server by polling the first participant's audio_rx_muted
		// flag.
		StubServer.await(() -> firstMuted());
		rows(pull).get(1).findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> rows(pull).size() == 1);
		assertEquals(1, participants().length());

		// Adds participant 1007 outside the app. Only the pull-down below makes the row appear.
		call("pmr_join", "conference_name=pmr_91003&participant_name=1007");
		pullDown(pull);
		StubServer.await(() -> rows(pull).size() == 2);
		assertEquals("1007@test.conference.example", text(rows(pull).get(1), R.id.mc_number));
		// A removal the server refuses (already gone) keeps the row.
		call("pmr_quit", "participant_id=" + participants().getJSONObject(1).getInt("participant_id"));
		rows(pull).get(1).findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> "任务过多,系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(pull).size());

		// Opened on an empty room, the page says so and still fills on a later pull.
		call("pmr_close", "conference_name=pmr_91003");
		PullToRefreshListView empty = openControl();
		// The toast is the one raised when the control page opens on a room with no participants.
		StubServer.await(() -> "当前会议中以没有也会人".equals(ShadowToast.getTextOfLatestToast()));
		call("pmr_join", "conference_name=pmr_91003&participant_name=1008");
		pullDown(empty);
		StubServer.await(() -> rows(empty).size() == 1);
	}

	/** A pull makes up a failed first load; two removals sent before either reply. */
	@Test
	public void controlAfterFailedLoadRemovesTheTappedRows() throws Exception {
		// Points the app's rootPath at port 1 on the local host, so the control page's first load
		// fails with the network-error toast. pointApp is called before the pull, which then loads
		// three rows.
		SharedPreferencesUtil.setvalue(home, "rootPath", "http://127.0.0.1:1/wellatix/");
		PullToRefreshListView pull = openControl();
		StubServer.await(() -> "网络连接失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		server.pointApp();
		call("pmr_join", "conference_name=pmr_91003&participant_name=1007");
		pullDown(pull);
		// Three rows: the two participants the room starts with, plus 1007.
		StubServer.await(() -> rows(pull).size() == 3);
		// The row views are captured once, so both taps hit the rows as first laid out even if the
		// list rebinds in between.
		List<View> shown = rows(pull);
		shown.get(0).findViewById(R.id.remove_mc).performClick();
		// Polls every 10 ms, at most 1000 times (about 10 seconds), while the main looper is idle.
		// The loop ends once the first removal's reply is queued on it, so the second tap goes out
		// before that reply is handled.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until the first reply waits on the main looper
		}
		shown.get(1).findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> rows(pull).size() == 1);
		// The first two rows were removed, which leaves only 1007.
		assertEquals("1007@test.conference.example", text(rows(pull).get(0), R.id.mc_number));
	}

	/** Rows scrolled in while offline act on no other participant than the one they show. */
	@Test
	public void rowsBoundOfflineKeepNoOldListener() throws Exception {
		// Twenty joins, numbers 2000 to 2019, make the list longer than the screen, so scrolling
		// binds rows anew.
		for (int i = 0; i < 20; i++) {
			call("pmr_join", "conference_name=pmr_91003&participant_name=" + (2000 + i));
		}
		PullToRefreshListView pull = openControl();
		StubServer.await(() -> rows(pull).size() > 2);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself offline from here on.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView list = pull.getRefreshableView();
		// Scrolling by 300 pixels brings new rows into view, and they are bound while offline.
		list.scrollListBy(300);
		String before = items(list);
		List<View> shown = rows(pull);
		View last = shown.get(shown.size() - 1);
		last.findViewById(R.id.mute_mc).performClick();
		// The mute tap on the last visible row must leave every participant map held by the list
		// unchanged.
		assertEquals(before, items(list));
	}

	/** The participant maps of the list, as text. */
	private static String items(ListView list) {
		// Joins each item's toString. Two equal results mean no item changed between the reads.
		String all = "";
		for (int i = 0; i < list.getCount(); i++) {
			all += list.getItemAtPosition(i);
		}
		return all;
	}

	@Test
	public void offlineShowsNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so it can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		sheet("呼叫");
		// With no network, the call action only raises a toast, which is asserted at once.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// Selecting the room tab again while offline swaps the list for the no-network layout.
		home.findViewById(R.id.pmr_meeting_room).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_net_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pmr_list).getVisibility());

		// the network comes back: the next resume shows the room again
		shadowOf(cm).setActiveNetworkInfo(network);
		AddressBook_FragmentTest.resumeHome(home);
		StubServer.await(() -> home.findViewById(R.id.pmr_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.no_net_layout).getVisibility());
	}

	/** 会控 from the room's action sheet: the Pmr_Control page it starts. */
	private PullToRefreshListView openControl() {
		sheet("会控");
		// The sheet's control entry starts Pmr_Control, and the intent it started is used to build
		// that page.
		Intent open = shadowOf(home).getNextStartedActivity();
		Pmr_Control control = Robolectric.buildActivity(Pmr_Control.class, open).setup().get();
		return (PullToRefreshListView) control.findViewById(R.id.pmr_col_list);
	}

	/** The laid-out participant rows of the control list. */
	private static List<View> rows(PullToRefreshListView pull) {
		// Lays out the whole window first so the list's child views are current.
		StubServer.layout(pull.getRootView());
		List<View> rows = new ArrayList<View>();
		ListView list = pull.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only children that hold a mute button are participant rows. Others, such as pull
			// header or footer views, are skipped.
			if (list.getChildAt(i).findViewById(R.id.mute_mc) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	/** Drags the list down from its top as a finger would. */
	private static void pullDown(PullToRefreshListView pull) {
		// All events share one timestamp, so the gesture is made from coordinates alone.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 100, 0));
		// From y=100 the finger moves in 20-pixel steps to y=700, which is 30 moves. idle then
		// runs whatever the release posted.
		for (int y = 120; y <= 700; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 240, 700, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the room row and taps one button of the action sheet. */
	private void sheet(String button) {
		row.performLongClick();
		ArrayList<View> found = new ArrayList<View>();
		// Looks for the button by its text in the latest dialog, which is the sheet the long press
		// just opened. found.get(0) fails the test if no view matches.
		ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types input (if any) into the latest alert and taps 确定. */
	private void confirm(String input) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// When input is given, it is typed into the alert's custom view, an EditText. null leaves
		// that view as it is.
		if (input != null) {
			((EditText) shadowOf(alert).getView()).setText(input);
		}
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while the latest alert is hidden, so waits on it go on until a message
		// alert is showing.
		return alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private boolean firstMuted() {
		try {
			return participants().getJSONObject(0).getBoolean("audio_rx_muted");
		} catch (Exception e) {
			// Rethrown unchecked because the method declares no checked exception. A missing field
			// or a bad reply fails the wait with this error.
			throw new IllegalStateException(e);
		}
	}

	private JSONArray participants() throws Exception {
		return store("pmr_huikong_show", "conference_name").getJSONArray("participants");
	}

	private JSONObject store(String call, String key) throws Exception {
		// Every lookup is for room pmr_91003. For example, store("pmr_show", "name") posts
		// name=pmr_91003.
		return call(call, key + "=pmr_91003");
	}

	/** Posts form, signed as pmruser, straight to the stand-in server. */
	private JSONObject call(String name, String form) throws Exception {
		// The form and Utils.Defaultparameter's output are joined with "&", and the reply is
		// parsed as one JSON object.
		return new JSONObject(server.post(name, form + "&"
				+ Utils.Defaultparameter("pmruser", "pmr123456")));
	}
}
