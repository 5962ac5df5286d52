package com.wellatix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellatix.R;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 扫描终端二维码: reads a terminal's MAC address from a QR code in the camera preview and finishes
 * with RESULT_OK and "result" = whether one of the admin's accounts is bound to that address.
 * Back, a refused permission or a camera that can't open finish without a result.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	/** The preview frame size, read once the camera is open. */
	private Camera.Size size;
	private SurfaceHolder holder;
	private boolean hasSurface;
	/** A code has been read; later frames are ignored while its account lookup runs. */
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mipca_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
		// Granted: the onResume that follows the permission dialog opens the camera.
		if (grants.length == 0 || grants[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
	}

	/** Decodes the luminance (Y) plane of an NV21 frame; frames without a QR code are skipped. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded) {
			return;
		}
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();
			decoded = true;
			checkMac(text);
		} catch (ReaderException e) {
			// no readable code in this frame
		}
	}

	/** Asks for the admin's terminal accounts and answers whether one is bound to mac. */
	private void checkMac(final String mac) {
		showLoadingDialog("正在查询...");
		String[] key = { "admin_id", "state", "offset", "each" };
		Object[] object = { Default.map_userinfo.get("admin_id").toString(), "0", "0", "100" };
		String parameter = Utils.parameter(key, object) + "&"
				+ Utils.Defaultparameter(Default.map_user.get("username").toString(),
						Default.map_user.get("password").toString());
		HttpUtils.doPostAsyn(IpConfig.getPath("account_show_admin_batch"), parameter,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								answer(mac, result);
							}
						});
					}
				});
	}

	private void answer(String mac, String result) {
		dismissLoadingDialog();
		if (result.length() < 5) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		boolean found = false;
		String wanted = hex(mac);
		List<Map<String, Object>> accounts = JsonHelper.jsonStringToList(result,
				Default.account_keys, "account");
		for (Map<String, Object> account : accounts) {
			found |= wanted.length() == 12 && wanted.equals(hex(String.valueOf(account.get("limit_mac"))));
		}
		setResult(RESULT_OK, new Intent().putExtra("result", found));
		finish();
	}

	/** A MAC address as its twelve hex digits, upper case, whatever the separators. */
	private static String hex(String mac) {
		return mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
	}
}
