package com.wellatix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wellatix.activity.HomeActivity;
import com.wellatix.activity.Login_Activity;

import com.wellatix.net.IpConfig;
import com.wellatix.util.SharedPreferencesUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in conference server (stubs/conference_server.py) on a free port for a test,
 * points the app at it through its own rootPath setting and stops it afterwards. As a JUnit
 * @Rule it runs around each test with the seed data.
 */
public class StubServer extends ExternalResource {

	private Process process;
	private int port;

	@Override
	protected void before() throws Exception {
		launch("stubs/conference_data.json");
	}

	@Override
	protected void after() {
		stop();
	}

	/** Starts the server with the seed data stubs/conference_data.json. */
	public static StubServer start() throws Exception {
		return start("stubs/conference_data.json");
	}

	/** Starts the server with the given data file. */
	public static StubServer start(String dataFile) throws Exception {
		StubServer server = new StubServer();
		server.launch(dataFile);
		return server;
	}

	/** Runs the server on a free port and waits until it accepts connections. */
	private void launch(String dataFile) throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		ProcessBuilder builder = new ProcessBuilder("python3", "stubs/conference_server.py",
				String.valueOf(port), dataFile);
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		process = builder.start();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				Socket probe = new Socket();
				probe.connect(new InetSocketAddress("127.0.0.1", port), 500);
				probe.close();
				return;
			} catch (Exception e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					stop();
					throw new IllegalStateException("stand-in server did not start on port " + port);
				}
				Thread.sleep(50);
			}
		}
	}

	public String rootPath() {
		return "http://127.0.0.1:" + port + "/wellatix/";
	}

	/** Stores rootPath as Edit_Domain_Activity would and gives IpConfig this test's application. */
	public void pointApp() throws Exception {
		SharedPreferencesUtil.setvalue(RuntimeEnvironment.getApplication(), "rootPath", rootPath());
		Field context = IpConfig.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, RuntimeEnvironment.getApplication());
	}

	/** Logs in through Login_Activity as a user would and opens the HomeActivity it starts. */
	public HomeActivity login(String name, String password) throws Exception {
		pointApp();
		final Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.username)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent home = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	/** Raw form POST to one endpoint, e.g. post("vmr_show", "conference_number=8002&" + signing). */
	public String post(String name, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(rootPath() + name).openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = http.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	public void stop() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lays a screen out at 480 x 800 so that list rows exist. */
	public static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Runs the main looper until cond holds (HTTP replies are posted to it); fails after 10 s. */
	public static void await(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met within 10 s");
	}
}
