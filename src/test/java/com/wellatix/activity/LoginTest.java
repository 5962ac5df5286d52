package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.util.Default;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void loginOpensHome() throws Exception {
		HomeActivity home = server.login("admin", "admin123");
		assertEquals("1001", Default.map_userinfo.get("tel"));
		assertTrue(home.findViewById(R.id.home_frame) != null);
	}
}
