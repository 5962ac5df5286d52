/*
 * Checks the personal-centre tab after an admin login: the profile labels, two info pages reached
 * from it, and logout back to the login screen. open taps a view on HomeActivity and asserts which
 * activity class the resulting intent targets. It then builds that activity with Robolectric so
 * its own views can be read. text reads a TextView's current string.
 */
package com.wellatix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.activity.About_Us_Activity;
import com.wellatix.activity.HomeActivity;
import com.wellatix.activity.Login_Activity;
import com.wellatix.activity.Software_version_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCenterTest {
	@Rule
	public final StubServer server = new StubServer();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps id in home and opens the activity it starts, which must be cls. */
	private static <T extends Activity> T open(HomeActivity home, int id, Class<T> cls) {
		home.findViewById(id).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// Comparing the component name makes the test fail if the tap started a different screen
		// than the one then built from the intent.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	@Test
	public void personalCentreShowsUserPagesAndLogsOut() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		home.findViewById(R.id.userinfo).performClick();
		// Switching to the user tab posts work to the main looper, and that work must run before
		// the labels hold the account data.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("admin", text(home, R.id.my_username));
		assertEquals("root", text(home, R.id.role_account));
		assertEquals("1001", text(home, R.id.register_an_account));
		assertEquals("1001", text(home, R.id.control_account));

		Activity about = open(home, R.id.regarding_we, About_Us_Activity.class);
		assertEquals("关于我们", text(about, R.id.title_text));
		about.findViewById(R.id.back_subsrcibe).performClick();
		// The back button finishes the about page instead of starting another activity.
		assertTrue(about.isFinishing());
		Activity version = open(home, R.id.version_management, Software_version_Activity.class);
		assertEquals("V1.0.1", text(version, R.id.sf_version));

		// The dialog count is taken before logout. Equality afterwards, even after the looper has
		// run, means logout shows no dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		Activity login = open(home, R.id.exit_login, Login_Activity.class);
		assertTrue(home.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// The login page built after logout starts with an empty username field.
		assertEquals("", text(login, R.id.username));
	}
}
