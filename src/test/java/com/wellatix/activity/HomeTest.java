/*
 * Robolectric tests of HomeActivity after StubServer.login has driven Login_Activity against the
 * server that the rule starts for each test. The first test checks that admin gets the menu and
 * shortcut fragments. It then opens the sliding menu, switches to call records and back to the
 * dial page, and finally sends two back presses: the first only shows a warning toast and the
 * second finishes the activity. The second test checks that a PMR account gets a different menu
 * and room page and can open its user center. idle runs the main looper so that posted fragment
 * transactions are applied before each assertion.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.fragment.Callrecords_Fragment;
import com.wellatix.fragment.Menu_Fragment;
import com.wellatix.fragment.MyCenter_Fragment;
import com.wellatix.fragment.Pmr_Meeting_Room_Fragment;
import com.wellatix.fragment.Pmr_Menu_Fragment;
import com.wellatix.fragment.Shortcut_Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page, its sliding menu and the exit on a second back press. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final StubServer server = new StubServer();

	@Test
	public void operatorMenuSwitchesPagesAndBackTwiceExits() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Menu_Fragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame) instanceof Shortcut_Fragment);
		assertEquals("1001", ((TextView) home.findViewById(R.id.user_tel)).getText().toString());
		assertNotNull(home.findViewById(R.id.one_but));

		// The back button in the title bar opens the sliding menu instead of leaving the page.
		home.findViewById(R.id.back).performClick();
		assertTrue(home.sm.isMenuShowing());
		// Choosing a menu entry closes the menu and replaces the fragment in home_frame after the
		// looper runs.
		home.findViewById(R.id.calllog).performClick();
		idle();
		assertFalse(home.sm.isMenuShowing());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame) instanceof Callrecords_Fragment);
		assertEquals("通话记录", ((TextView) home.findViewById(R.id.title_text)).getText().toString());
		// The call records page has its own back button, which opens the menu again.
		home.findViewById(R.id.back_subsrcibe).performClick();
		assertTrue(home.sm.isMenuShowing());
		home.findViewById(R.id.dial).performClick();
		idle();
		assertNotNull(home.findViewById(R.id.one_but));

		// Only ACTION_DOWN events are sent. The first press shows the toast and keeps the activity
		// open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The second press, sent with no delay in between, finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void pmrUserGetsPmrMenuAndRoom() throws Exception {
		HomeActivity home = server.login("pmruser", "pmr123456");
		idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Pmr_Menu_Fragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame) instanceof Pmr_Meeting_Room_Fragment);
		// The PMR menu has no calllog view, so the lookup returns null.
		assertNull(home.findViewById(R.id.calllog));
		home.findViewById(R.id.pmr_userinfo).performClick();
		idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame) instanceof MyCenter_Fragment);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
