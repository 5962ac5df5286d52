package com.wellatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private Context app = RuntimeEnvironment.getApplication();

	@Test
	public void signatureIsMd5OfNamePasswordAndTime() throws Exception {
		long before = System.currentTimeMillis();
		String[] parts = Utils.Defaultparameter("op erator", "pa&ss").split("&");
		assertEquals(3, parts.length);
		assertEquals("ssid=op+erator", parts[0]);
		String sdate = parts[1].substring("sdate=".length());
		assertTrue(Long.parseLong(sdate) >= before);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("op eratorpa&ss" + sdate).getBytes("UTF-8"));
		assertEquals("stoken=" + String.format("%032x", new BigInteger(1, md5)), parts[2]);
		assertEquals("name=admin&each=10",
				Utils.parameter(new String[] { "name", "each" }, new Object[] { "admin", 10 }));
	}

	@Test
	public void getsubstrDropsTheLastCharacter() {
		assertEquals("100", Utils.getsubstr("1001"));
		assertNull(Utils.getsubstr(""));
	}

	private void assertToast(String text, int code, int got) {
		assertEquals(code, got);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void returnCodesGiveToasts() {
		assertToast(null, 1, Utils.toast(app, "{\"return_code\":0}"));
		assertToast("任务过多,系统繁忙", -1, Utils.toast(app, "{\"return_code\":10009}"));
		assertToast("系统繁忙,稍后重试", -1, Utils.toast(app, "{\"return_code\":10004}"));
		assertToast("系统繁忙,稍后重试", -1, Utils.toast(app, ""));

		assertToast(null, 1, Utils.toastshow(app, "{\"return_code\":0,\"participants\":[{\"id\":7}]}"));
		assertToast("当前会议中以没有也会人", -1,
				Utils.toastshow(app, "{\"return_code\":0,\"participants\":[]}"));
		assertToast("任务过多,系统繁忙", -1, Utils.toastshow(app, "{\"return_code\":10009,\"participants\":[]}"));
		assertToast("系统繁忙,稍后重试", -1, Utils.toastshow(app, "{\"return_code\":10004}"));
	}
}
