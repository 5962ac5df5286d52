/*
 * Robolectric tests of Import_contacts_Activity, built directly after a login so that it loads
 * that account's contacts from the server. The first test waits for the list, checks its letter
 * order, checks and unchecks rows, and reads the count that the done button shows in a toast. The
 * second test stops the server first, then touches the letter bar while the list is empty. layout
 * gives the window a 480 x 800 size so that list rows exist as child views.
 */
package com.wellatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.mode.SortModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Import_contacts_Activity, opened directly after logging in (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class Import_contacts_ActivityTest {
	@Rule
	public final StubServer server = new StubServer();

	@Test
	public void checkedRowsAreCountedOnDone() throws Exception {
		server.login("admin", "admin123");
		Import_contacts_Activity im = Robolectric.buildActivity(Import_contacts_Activity.class).setup().get();
		final ListView list = (ListView) im.findViewById(R.id.country_lvcountry);
		// all 11 of admin's contacts, the first one sent (张三丰) included, in letter order
		StubServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals("陈静", ((SortModel) list.getAdapter().getItem(0)).getName());
		assertEquals("张三丰", ((SortModel) list.getAdapter().getItem(8)).getName());

		im.findViewById(R.id.type_line).performClick();
		// With nothing checked, done reports 0.
		assertEquals("0", ShadowToast.getTextOfLatestToast());
		// List rows exist as children only after a layout pass, so getChildAt would return null
		// without it.
		layout(im);
		// Rows 0, 2 and 3 are checked, and a second tap on row 3 unchecks it, which leaves two
		// rows checked.
		for (int i : new int[] { 0, 2, 3, 3 }) {
			list.performItemClick(list.getChildAt(i), i, i);
		}
		// A second layout rebinds the rows so the images reflect the new checked state.
		layout(im);
		ImageView box = (ImageView) list.getChildAt(2).findViewById(R.id.checkbox);
		assertEquals(R.drawable.check_yes, shadowOf(box.getDrawable()).getCreatedFromResId());
		box = (ImageView) list.getChildAt(3).findViewById(R.id.checkbox);
		assertEquals(R.drawable.check_no, shadowOf(box.getDrawable()).getCreatedFromResId());
		im.findViewById(R.id.type_line).performClick();
		assertEquals("2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void letterBarWithoutListDoesNothing() throws Exception {
		server.login("admin", "admin123");
		// Stopping the server after login makes the contact load fail, and the screen reports this
		// with a toast.
		server.stop();
		Import_contacts_Activity im = Robolectric.buildActivity(Import_contacts_Activity.class).setup().get();
		StubServer.await(() -> "通信录没数据".equals(ShadowToast.getTextOfLatestToast()));
		layout(im);
		View bar = im.findViewById(R.id.sidrbar);
		// Half the bar height maps to band 13.5 of 27, so letter N is chosen while the list has no
		// rows; a thrown exception would fail the test.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		assertFalse(im.isFinishing());
	}

	private static void layout(Activity a) {
		StubServer.layout(a.getWindow().getDecorView());
	}
}
