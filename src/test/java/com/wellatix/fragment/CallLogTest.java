/*
 * Checks the call log page of HomeActivity. Three calls are placed through Contact_Page_Activity,
 * each waiting until the hint shows the in-call text. After switching to the dial page and back,
 * the log shows one row per number with the latest call first. A long press opens an action sheet,
 * and the test taps buttons in it by their text. 删除 removes the row from the list and the
 * database. 呼叫 starts the call page again for that number.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.Contact_Page_Activity;
import com.wellatix.activity.HomeActivity;
import com.wellatix.dao.impl.Call_LogDaoImple;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The call log lists one row per number, newest first; long press calls again or deletes. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	@Rule
	public final StubServer server = new StubServer();

	@Test
	public void callLogListsCallsAgainAndDeletes() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		idle();
		home.findViewById(R.id.calllog).performClick();
		idle();
		// With no calls yet, the empty view is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.not_date).getVisibility());
		// Three calls to two different numbers; 1002 is called again last.
		call("1002");
		call("1003");
		call("1002");
		// Switching to the dial page and back reloads the log with the new calls.
		home.findViewById(R.id.dial).performClick();
		idle();
		home.findViewById(R.id.calllog).performClick();
		idle();
		StubServer.layout(home.getWindow().getDecorView());
		ListView list = (ListView) home.findViewById(R.id.call_log_list);
		// One row per number, and 1002 comes first because it was called last.
		assertEquals(2, list.getCount());
		assertEquals("1002", number(list, 0));
		assertEquals("1003", number(list, 1));

		sheet(list, 1, "删除");
		assertEquals(1, list.getCount());
		// The database also holds a single call after the delete.
		assertEquals(1, new Call_LogDaoImple(RuntimeEnvironment.getApplication()).findAll().size());
		sheet(list, 0, "呼叫");
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals(Contact_Page_Activity.class.getName(), again.getComponent().getClassName());
		// Calling again passes the row's number as dest.
		assertEquals("1002", again.getStringExtra("dest"));
	}

	/** A call from the call page, as the dial pages start it; waits until it is connected. */
	private static void call(String dest) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contact_Page_Activity.class);
		intent.putExtra("dest", dest);
		Contact_Page_Activity page = Robolectric.buildActivity(Contact_Page_Activity.class, intent)
				.setup().get();
		final TextView hint = (TextView) page.findViewById(R.id.hint_text);
		// Waits until the hint shows the in-call text.
		StubServer.await(() -> hint.getText().toString().equals("通话中...."));
	}

	private static String number(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.call_number)).getText().toString();
	}

	/** Long-presses a row and taps a button of the action sheet it opens. */
	private static void sheet(ListView list, int row, String button) {
		// Calls the listener directly and passes row as both the position and the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		// Finds the sheet's button by its text.
		dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
		// Any tap on the sheet must close it.
		assertTrue(!dialog.isShowing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
