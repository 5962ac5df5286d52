/*
 * Drives Login_Activity under Robolectric against a fresh StubServer rule, with server.pointApp()
 * run before every test. The tests check the toasts for empty or wrong input and for an unbound
 * terminal, the name and password saved after a good login, and the start-up login from a saved
 * pair. They also check the saved-user list and the password show/hide toggle. tap types both
 * fields, clicks and returns the resulting toast. saved reads the stored pair back under
 * Default.keys. Steps within a method depend on their order, because a pair saved by one step
 * changes what the next activity does when it starts.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.util.Default;
import com.wellatix.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final StubServer server = new StubServer();
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server.pointApp();
	}

	/** Types name and password, taps 登录 and returns the toast it gives. */
	private String tap(Login_Activity login, String name, String pass) throws Exception {
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		// Clearing the toasts first makes the wait below end on this click's toast, not on one
		// left by an earlier tap.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// The login reply comes back asynchronously, so the helper polls until some toast exists
		// before reading it.
		StubServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private Map<String, Object> saved() {
		// After only failed logins nothing is stored, so get("username") on the returned map gives
		// null.
		return SharedPreferencesUtil.getLoginNameAndPass(app, Default.keys);
	}

	@Test
	public void loginChecksFieldsAndTerminal() throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertEquals("用户名不能为空!", tap(login, "", "admin123"));
		assertEquals("密码不能为空!", tap(login, "admin", ""));
		assertEquals("用户名或者密码错误?", tap(login, "admin", "wrong"));
		assertEquals("终端未绑定", tap(login, "nobind", "nobind123"));
		// None of the four rejected logins may open another page.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(saved().get("username"));

		// The asserts below show that a successful login through server.login also stores this
		// exact name and password.
		HomeActivity home = server.login("admin", "admin123");
		assertEquals("1001", ((TextView) home.findViewById(R.id.user_tel)).getText().toString());
		assertEquals("admin", saved().get("username"));
		assertEquals("admin123", saved().get("password"));
	}

	@Test
	public void savedLoginStartsByItselfAndFillsFields() throws Exception {
		// A stored pair with a wrong password makes the new activity try to log in by itself at
		// start-up, get the wrong-password toast and stay on the page.
		SharedPreferencesUtil.setLoginNameAndPass(app, Default.keys, new String[] { "admin", "old" });
		final Login_Activity stale = Robolectric.buildActivity(Login_Activity.class).setup().get();
		StubServer.await(() -> "用户名或者密码错误?".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(stale).getNextStartedActivity());

		// This login stores the correct pair, so the next activity logs in on its own and starts
		// HomeActivity without any tap.
		server.login("admin", "admin123");
		final Login_Activity auto = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// peek leaves the started intent queued, so the getNextStartedActivity call in the assert
		// below can still consume it.
		StubServer.await(() -> shadowOf(auto).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(auto).getNextStartedActivity().getComponent().getClassName());

		// With islogin set to false this page stays put, as the last assert of the test confirms,
		// so its saved-user list can be used.
		Intent out = new Intent(app, Login_Activity.class).putExtra("islogin", false);
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, out).setup().get();
		ListView users = (ListView) login.findViewById(R.id.user_list);
		login.findViewById(R.id.show_user).performClick();
		// The list has no child views until it is measured and laid out, so without this
		// getChildAt(0) would return null.
		StubServer.layout(login.getWindow().getDecorView());
		TextView row = (TextView) users.getChildAt(0);
		assertEquals("admin", row.getText().toString());
		// Picking the saved user fills both fields from the stored pair and hides the list again.
		users.performItemClick(row, 0, 0);
		EditText pass = (EditText) login.findViewById(R.id.password);
		assertEquals("admin", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("admin123", pass.getText().toString());
		assertEquals(View.GONE, users.getVisibility());

		// The first click shows the password in plain text. The second click masks it again.
		login.findViewById(R.id.show_pass).performClick();
		assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.show_pass).performClick();
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void closedPageLeavesTheActivityList() throws Exception {
		// setup runs create, start and resume. The full teardown below must then remove the
		// activity from BaseActivity.allActivity.
		ActivityController<Login_Activity> page = Robolectric.buildActivity(Login_Activity.class).setup();
		page.pause().stop().destroy();
		assertFalse(BaseActivity.allActivity.contains(page.get()));
	}
}
