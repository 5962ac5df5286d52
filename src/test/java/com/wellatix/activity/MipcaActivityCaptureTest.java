/*
 * Checks MAC lookup through the QR scanner. After login, the control view shows the bound account.
 * Each scan taps the scan row and builds MipcaActivityCapture from the intent it started. It then
 * paints a QR code of the MAC into a synthetic NV21 preview frame, feeds that frame to the shadow
 * camera and hands the capture's result back to HomeActivity. The resulting toast tells whether
 * the MAC exists in the accounts. The camera permission is granted first so the capture page can
 * open its camera.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellatix.R;
import com.wellatix.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** 一键会控 -> 扫描 -> a QR code in a preview frame -> the fragment's toast. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
	@Rule
	public final StubServer server = new StubServer();

	@Test
	public void scannedMacIsLookedUpInTheAccounts() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		HomeActivity home = server.login("admin", "admin123");
		home.findViewById(R.id.control).performClick();
		// Runs the main-thread work queued by the click so the bound account text is filled in
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1001", ((TextView) home.findViewById(R.id.bind_account)).getText().toString());

		scan(home, "00:1A:2B:3C:4D:02");
		assertEquals("true", ShadowToast.getTextOfLatestToast());
		scan(home, "00:1A:2B:3C:4D:FF");
		assertEquals("扫描的Mac地址不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Taps 扫描, shows mac's QR code to the camera and hands the scanner's result back. */
	private static void scan(HomeActivity home, String mac) throws Exception {
		home.findViewById(R.id.type_line).performClick();
		// The scan row starts the capture for a result. The same intent is used both to build the
		// capture and to deliver its result back.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		final MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class,
				started.intent).setup().get();
		// Reads the capture's private camera field so the frame can match the preview size the
		// camera reports.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21: a white luminance plane with the code's dark modules, then neutral chroma.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		BitMatrix code = new QRCodeWriter().encode(mac, BarcodeFormat.QR_CODE, 300, 300);
		// Centres the 300x300 code in the frame; a 640x480 preview gives left 170 and top 90. The
		// preview must be at least 300 on each side, or the indexes below fall outside the frame.
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module becomes luminance 0 at row y + top and column x + left of
					// the plane.
					frame[(y + top) * size.width + x + left] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The capture finishes itself once it has decoded the frame, so waiting for that ensures
		// its result code and intent are set.
		StubServer.await(capture::isFinishing);
		shadowOf(home).receiveResult(started.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}
}
