/*
 * Robolectric tests of the domain settings screen and of how IpConfig.getPath builds request URLs.
 * The rule starts the server for each test, and the @Before stores its root path, so getPath
 * begins by pointing at that server. The second test removes the stored path to show that getPath
 * still returns a full URL.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditDomainTest {
	@Rule
	public final StubServer server = new StubServer();

	@Before
	public void start() throws Exception {
		server.pointApp();
	}

	@Test
	public void settingsStoreDomainForLaterRequests() throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// The settings button on the login screen starts the edit screen, which is built here from
		// the recorded intent.
		login.findViewById(R.id.login_settings).performClick();
		Edit_Domain_Activity edit = Robolectric.buildActivity(Edit_Domain_Activity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.edit_domain);
		edit.findViewById(R.id.type_line).performClick();
		assertEquals("域名不能为空", ShadowToast.getTextOfLatestToast());
		field.setText("www.example.com");
		edit.findViewById(R.id.type_line).performClick();
		assertEquals("域名不能包含w", ShadowToast.getTextOfLatestToast());
		// A rejected domain leaves the stored root path unchanged and keeps the screen open.
		assertEquals(server.rootPath() + "login", IpConfig.getPath("login"));
		assertFalse(edit.isFinishing());

		field.setText("conf.example.cn");
		edit.findViewById(R.id.type_line).performClick();
		assertEquals("域名编辑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// The accepted domain is not stored bare: getPath now returns a root built around it, with
		// a prefixed host, a port and a path, followed by the call name.
		assertEquals("http://api.conf.example.cn:6080/wellatix/login", IpConfig.getPath("login"));
	}

	@Test
	public void configFileGivesRootUntilOneIsStored() {
		// commit writes synchronously, so getPath sees the removal straight away.
		RuntimeEnvironment.getApplication().getSharedPreferences(Default.SP_filename, 0).edit()
				.remove("rootPath").commit();
		assertEquals("http://127.0.0.1:6080/wellatix/vmr_join", IpConfig.getPath("vmr_join"));
	}
}
