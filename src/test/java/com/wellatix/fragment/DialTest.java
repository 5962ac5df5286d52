/*
 * Drives outgoing calls through the UI under Robolectric. Each test logs in through the rule's
 * server to get a HomeActivity, then either taps a dial button or starts Contact_Page_Activity
 * directly. The open helper builds the call page and waits until its hint text reaches a given
 * state. Assertions read the page's labels, the call log rows read through Call_LogDaoImple, the
 * latest toast, and replies fetched straight from the server with server.post. idle runs the main
 * looper so queued work finishes before the next tap.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.Contact_Page_Activity;
import com.wellatix.activity.HomeActivity;
import com.wellatix.dao.impl.Call_LogDaoImple;
import com.wellatix.mode.Call_Log;
import com.wellatix.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Keypad dial and address dial: the call page, its call log row and the hang-up. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
	/**
	 * A new rule instance for each test; every test logs in through it before touching the UI.
	 */
	@Rule
	public final StubServer server = new StubServer();

	@Test
	public void keypadCallIsLoggedAndHungUp() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		// Lets the home screen finish its queued main-looper work before its buttons are looked up
		// and tapped.
		idle();
		home.findViewById(R.id.callout_but).performClick();
		// Pressing call-out with nothing typed must only raise the empty-number toast.
		assertEquals("号码不能为空!", ShadowToast.getTextOfLatestToast());
		// Types 1, 0, 0, 9, 2. The delete key below drops the last digit, so the number dialled is
		// 1009, which both the call page and the call log must show.
		for (int id : new int[] {R.id.one_but, R.id.zero_but, R.id.zero_but, R.id.nine_but, R.id.two_but}) {
			home.findViewById(id).performClick();
		}
		home.findViewById(R.id.remove_text).performClick();
		home.findViewById(R.id.callout_but).performClick();
		// Builds the page from the intent HomeActivity started and waits for the in-call hint.
		Contact_Page_Activity call = open(shadowOf(home).getNextStartedActivity(), "通话中....");
		assertEquals("1009", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("未知", ((TextView) call.findViewById(R.id.phone_name)).getText().toString());
		// The call log is read from the app's own store, and one dial must give exactly one row.
		List<Call_Log> logs = new Call_LogDaoImple(RuntimeEnvironment.getApplication()).findAll();
		assertEquals(1, logs.size());
		assertEquals("1009", logs.get(0).getNumber());
		// back on the page (screen on again): the call goes on, it is not dialled anew
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(call);
		// Pause and resume run without idling the looper, and the hint is read straight after.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(call);
		assertEquals("通话中....", ((TextView) call.findViewById(R.id.hint_text)).getText().toString());

		call.findViewById(R.id.hang_up).performClick();
		// Hang-up finishes the page asynchronously, so the test waits for it rather than asserting
		// at once.
		StubServer.await(() -> call.isFinishing());
		// The same quit_hoc request for src 1001 and dest 1009, sent straight to the server after
		// the page has closed, must get a reply containing 10004.
		assertTrue(server.post("quit_hoc", "src=1001&dest=1009&"
				+ Utils.Defaultparameter("admin", "admin123")).contains("10004"));
	}

	@Test
	public void addressCallOpensCallPage() throws Exception {
		HomeActivity home = server.login("operator", "op123456");
		idle();
		ViewGroup segment = (ViewGroup) home.findViewById(R.id.mysegment);
		// The second segment button switches home to the address dial view. idle lets the switch
		// complete before its call-out button is used.
		segment.getChildAt(1).performClick();
		idle();
		home.findViewById(R.id.ads_callout_but).performClick();
		assertEquals("号码不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) home.findViewById(R.id.address_number)).setText("room@example.com");
		home.findViewById(R.id.ads_callout_but).performClick();
		Contact_Page_Activity call = open(shadowOf(home).getNextStartedActivity(), "通话中....");
		assertEquals("room@example.com", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());
	}

	@Test
	public void pmrCallIsNotLogged() throws Exception {
		server.login("pmruser", "pmr123456");
		// Starts the call page directly with a dest extra while logged in as pmruser. Unlike the
		// admin keypad call, no call log row is written.
		open(new Intent(RuntimeEnvironment.getApplication(), Contact_Page_Activity.class)
				.putExtra("dest", "1001"), "通话中....");
		assertEquals(0, new Call_LogDaoImple(RuntimeEnvironment.getApplication()).findAll().size());
	}

	@Test
	public void callWithoutServerFailsAndHangUpStillCloses() throws Exception {
		server.login("admin", "admin123");
		// Stopping the server after login makes the call request fail, so the page stays in the
		// calling state and raises the failure toast.
		server.stop();
		Contact_Page_Activity call = open(new Intent(RuntimeEnvironment.getApplication(),
				Contact_Page_Activity.class).putExtra("dest", "1002"), "呼叫中....");
		StubServer.await(() -> "呼叫失败".equals(ShadowToast.getTextOfLatestToast()));
		call.findViewById(R.id.hang_up).performClick();
		StubServer.await(() -> call.isFinishing());
		// Hang-up still closes the page although its own request fails too, and a call that failed
		// leaves no log row.
		assertEquals("挂断失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new Call_LogDaoImple(RuntimeEnvironment.getApplication()).findAll().size());
	}

	/** Builds the call page for a started intent and waits until it shows the given state. */
	private static Contact_Page_Activity open(Intent intent, final String state) throws Exception {
		// setup drives the page through create, start and resume, so the hint is checked on a
		// resumed page.
		final Contact_Page_Activity call = Robolectric.buildActivity(Contact_Page_Activity.class, intent)
				.setup().get();
		final TextView hint = (TextView) call.findViewById(R.id.hint_text);
		StubServer.await(() -> hint.getText().toString().equals(state));
		return call;
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
