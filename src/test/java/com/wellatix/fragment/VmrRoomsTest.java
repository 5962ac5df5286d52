package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.HomeActivity;
import com.wellatix.activity.VmrmeetingInfo_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home menu's VMR row lists the user's rooms; a tap opens the room's details. */
@RunWith(RobolectricTestRunner.class)
public class VmrRoomsTest {
	@Rule
	public final StubServer server = new StubServer();

	/** Logs in as admin and opens the VMR page. */
	private static HomeActivity rooms(StubServer server) throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		home.findViewById(R.id.vmrmeeting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Waits for the home page's room list to be shown and taps the room at row pos. */
	private static VmrmeetingInfo_Activity open(HomeActivity home, int pos) throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.vmr_list);
		StubServer.await(() -> list.getAdapter() != null && list.getChildCount() == list.getCount());
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return Robolectric.buildActivity(VmrmeetingInfo_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Logs in as admin, opens the VMR page and the room at row pos (0: 8001 idle, 1: 8002 live). */
	public static VmrmeetingInfo_Activity openRoom(StubServer server, int pos) throws Exception {
		return open(rooms(server), pos);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int colour(ListView list, int pos) {
		return ((ColorDrawable) list.getChildAt(pos).findViewById(R.id.line_vmr).getBackground()).getColor();
	}

	@Test
	public void roomsListedAndDetailsShown() throws Exception {
		HomeActivity home = rooms(server);
		VmrmeetingInfo_Activity info = open(home, 1);
		ListView list = (ListView) home.findViewById(R.id.vmr_list);
		assertEquals(2, list.getCount()); // admin 1's rooms only
		assertEquals(Color.WHITE, colour(list, 0)); // 8001 is idle
		assertEquals(home.getResources().getColor(R.color.cyan), colour(list, 1));
		assertEquals("8002", text(info, R.id.cf_number));
		assertEquals("市场部会议室", text(info, R.id.cf_name));
		assertEquals("市场部", text(info, R.id.cf_department));
		assertEquals("3", text(info, R.id.cf_count));
		assertEquals("2024-06-01 09:30:00", text(info, R.id.last_used_time));
	}

	@Test
	public void noReplyShowsTheEmptyPage() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		server.stop();
		home.findViewById(R.id.vmrmeeting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View empty = home.findViewById(R.id.not_date);
		StubServer.await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.line_list).getVisibility());
	}

	/** Opened offline the page shows no network; the next resume online shows the rooms. */
	@Test
	public void roomsShownOnceTheNetworkIsBack() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.vmrmeeting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_net_layout).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		AddressBook_FragmentTest.resumeHome(home);
		StubServer.await(() -> home.findViewById(R.id.line_list).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.no_net_layout).getVisibility());
	}
}
