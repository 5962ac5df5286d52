/*
 * Exercises Vmr_Control, the participant page of a room, opened through openRoom and the info
 * page's menu. open builds the page and waits for its adapter. row finds a shown row by its
 * mc_number text. store reads the room's participants back from the stub's vmr_show. pull fakes a
 * pull-to-refresh drag. The tests compare what the list shows with what the store holds after
 * search, refresh, mute one, remove one and mute all. The h1000dp qualifier gives a tall screen,
 * and row depends on that because it only searches the children that are actually laid out.
 */
package com.wellatix.activity;

import static com.wellatix.fragment.VmrRoomsTest.openRoom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The live room's participants, search, refresh, mute all, mute one and remove one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class VmrControlTest {
	@Rule
	public final StubServer server = new StubServer();
	private Vmr_Control control;
	private ListView list;

	/** Opens the control page of the admin's room at that position (0 idle 8001, 1 live 8002). */
	private void open(int room) throws Exception {
		VmrmeetingInfo_Activity info = openRoom(server, room);
		info.findViewById(R.id.type_line).performClick();
		info.findViewById(R.id.hui_control).performClick();
		// Clicking hui_control on the info page starts Vmr_Control, and the intent it started is
		// replayed here to build the page.
		control = Robolectric.buildActivity(Vmr_Control.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		// Rows are read from the inner ListView, not from the PullToRefreshListView that wraps it.
		list = ((PullToRefreshListView) control.findViewById(R.id.vrm_col_list)).getRefreshableView();
		// The adapter is set only after the participant list comes back from the stub.
		StubServer.await(() -> list.getAdapter() != null);
	}

	/** The shown row of that address; null if none. */
	private View row(String address) {
		// Idling first applies any pending adapter updates, so the children scanned below match
		// the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children that have no mc_number view are skipped instead of failing on a null cast.
			TextView number = (TextView) list.getChildAt(i).findViewById(R.id.mc_number);
			if (number != null && number.getText().toString().equals(address)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The room's participants in the store, keyed by name. */
	private JSONObject store() throws Exception {
		// Each participant is keyed by participant_name, such as "1004"; if a name appeared twice,
		// the later entry would overwrite the earlier one.
		JSONArray all = new JSONObject(server.post("vmr_show", "conference_number=8002&"
				+ Utils.Defaultparameter("admin", "admin123"))).getJSONArray("participants");
		JSONObject byName = new JSONObject();
		for (int i = 0; i < all.length(); i++) {
			byName.put(all.getJSONObject(i).getString("participant_name"), all.getJSONObject(i));
		}
		return byName;
	}

	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// The y values go down at 50, move through 70 and 80 to 1200, and release at 1200. That is
		// a downward drag of 1150 pixels, after which the test waits for the refreshed rows.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 70 },
				{ MotionEvent.ACTION_MOVE, 80 }, { MotionEvent.ACTION_MOVE, 1200 },
				{ MotionEvent.ACTION_UP, 1200 } };
		for (int[] m : moves) {
			// Every event uses the same down time t and x of 100. recycle returns the event to the
			// pool once it has been dispatched.
			MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void listSearchAndRefresh() throws Exception {
		open(1);
		StubServer.await(() -> row("1004@test.conference.example") != null);
		// Counts data rows only, subtracting the header and footer views from the adapter count;
		// the live room 8002 starts with four participants.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("大会议室", text(row("1004@test.conference.example"), R.id.mc_describe));
		assertEquals("未知", text(row("13800001111@test.conference.example"), R.id.mc_describe));

		((TextView) control.findViewById(R.id.query)).setText("1005");
		StubServer.await(() -> row("1004@test.conference.example") == null);
		assertEquals("小会议室", text(row("1005@test.conference.example"), R.id.mc_describe));

		((TextView) control.findViewById(R.id.query)).setText("9999");
		StubServer.await(() -> row("1005@test.conference.example") == null);
		// When no participant matches the search, this toast appears.
		assertEquals("当前会议中以没有也会人", ShadowToast.getTextOfLatestToast());

		((TextView) control.findViewById(R.id.query)).setText("");
		StubServer.await(() -> row("1004@test.conference.example") != null);
		// Participant 1003 joins through the stub directly, so the page shows it only after a pull
		// refreshes the list.
		server.post("vmr_join", "conference_number=8002&participant_name=1003&"
				+ Utils.Defaultparameter("admin", "admin123"));
		pull(control.findViewById(R.id.vrm_col_list));
		StubServer.await(() -> row("1003@test.conference.example") != null);
		assertEquals("王五个人终端", text(row("1003@test.conference.example"), R.id.mc_describe));
	}

	/** Whether the store has that participant muted. */
	private boolean muted(String name) {
		try {
			// Any failure in store(), including a name that is not present, is rethrown as an
			// AssertionError.
			return store().getJSONObject(name).getBoolean("audio_rx_muted");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private int icon(String address) {
		// Returns the drawable resource id of the row's mute icon, so it can be compared with
		// R.drawable.mute.
		return shadowOf(((ImageView) row(address).findViewById(R.id.mute_mc)).getDrawable()).getCreatedFromResId();
	}

	/** An idle room's page keeps its empty list: a search and a pull after someone joins work. */
	@Test
	public void emptyRoomSearchThenPull() throws Exception {
		open(0);
		// The toast is cleared so the wait below can only match a toast from this search.
		ShadowToast.reset();
		((TextView) control.findViewById(R.id.query)).setText("3");
		StubServer.await(() -> "当前会议中以没有也会人".equals(ShadowToast.getTextOfLatestToast()));
		// 1003 joins the idle room 8001 after the search, and the pull must then show it in the
		// list that had been empty.
		server.post("vmr_join", "conference_number=8001&participant_name=1003&"
				+ Utils.Defaultparameter("admin", "admin123"));
		pull(control.findViewById(R.id.vrm_col_list));
		StubServer.await(() -> row("1003@test.conference.example") != null);
	}

	@Test
	public void muteAllMuteOneAndRemove() throws Exception {
		open(1);
		StubServer.await(() -> row("1004@test.conference.example") != null);
		// Mutes one row, waits until the store records the mute, then expects the row's icon to
		// switch.
		row("1004@test.conference.example").findViewById(R.id.mute_mc).performClick();
		StubServer.await(() -> muted("1004"));
		assertEquals(R.drawable.mute, icon("1004@test.conference.example"));

		row("13800001111@test.conference.example").findViewById(R.id.remove_mc).performClick();
		StubServer.await(() -> row("13800001111@test.conference.example") == null);
		// A removed participant disappears from both the list and the store.
		assertEquals(false, store().has("13800001111"));

		// On this page type_line mutes everyone. Three participants remain after the removal, and
		// 1006 must end up muted both in the store and on screen.
		control.findViewById(R.id.type_line).performClick();
		StubServer.await(() -> muted("1006"));
		assertEquals(3, store().length());
		StubServer.await(() -> row("1006@test.conference.example") != null
				&& icon("1006@test.conference.example") == R.drawable.mute);
	}
}
