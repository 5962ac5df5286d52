/*
 * A Robolectric test that serves as a launcher. It starts StubServer, asks the package manager
 * which activity answers the MAIN/LAUNCHER intent for this package, and builds that activity
 * through setup with the same intent. It then prints the visible texts of the window, lays the
 * window out at 480 x 800 and draws it into target/launch.png. The server is stopped in finally,
 * even when a step fails.
 */
package com.wellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Dtest=Launch): starts the stand-in server, opens the manifest's launcher
 * activity as Android would, prints the texts it shows and saves a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> launcher = Class.forName(info.activityInfo.name)
					.asSubclass(Activity.class);
			// This runs before setup, so the stored root path is already in place while the
			// activity is being created.
			server.pointApp();
			Activity activity = Robolectric.buildActivity(launcher,
					main.setClassName(info.activityInfo.packageName, info.activityInfo.name))
					.setup().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + launcher.getSimpleName() + " (server " + server.rootPath() + ")");
			printTexts(root);
			// Without this layout pass the views would have no size and nothing would be drawn;
			// the bitmap below matches the 480 x 800 layout.
			StubServer.layout(root);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screen saved to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE, along with all of
	 * its children. A TextView with empty text prints its hint instead, and a TextView that has
	 * neither prints nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
