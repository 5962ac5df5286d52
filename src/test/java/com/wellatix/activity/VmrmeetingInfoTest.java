/*
 * Drives the room menu of VmrmeetingInfo_Activity: call out, set PIN, lock and close. Each result
 * is checked both on screen and in the stub's store. menu taps an action and idles. room reads a
 * room back from get_vmr_conference. nextDialog waits for the first shown dialog that differs from
 * a given one and is not the loading ProgressDialog. Room 0 is the idle 8001 and room 1 the live
 * 8002.
 */
package com.wellatix.activity;

import static com.wellatix.fragment.VmrRoomsTest.openRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.StubServer;
import com.wellatix.dialog.My_Dialog;
import com.wellatix.dialog.ProgressDialog;
import com.wellatix.dialog.Unknown_Dialog;
import com.wellatix.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room menu's call out, PIN, lock and close, checked on screen and in the store. */
@RunWith(RobolectricTestRunner.class)
public class VmrmeetingInfoTest {
	@Rule
	public final StubServer server = new StubServer();

	/** Opens the menu and taps one of its actions. */
	private void menu(VmrmeetingInfo_Activity info, int id) {
		// type_line opens the menu, the given id picks the action, and idling runs the work that
		// the action queued.
		info.findViewById(R.id.type_line).performClick();
		info.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The room's row in the store, read back with get_vmr_conference. */
	private JSONObject room(String number) throws Exception {
		JSONArray rooms = new JSONObject(server.post("get_vmr_conference",
				"admin_id=1&" + Utils.Defaultparameter("admin", "admin123"))).getJSONArray("vmr_conference");
		// The loop has no end test. It returns the matching room or throws a JSONException once i
		// passes the last row.
		for (int i = 0;; i++) {
			if (rooms.getJSONObject(i).getString("conference_number").equals(number)) {
				return rooms.getJSONObject(i);
			}
		}
	}

	private static String hint(Dialog d) {
		return ((TextView) d.findViewById(R.id.hint_content)).getText().toString();
	}

	/** Waits for a new dialog, past the loading one, other than the one shown before. */
	private static Dialog nextDialog(final Dialog before) throws Exception {
		// The check against before compares references, so a dialog already on screen never ends
		// the wait.
		StubServer.await(() -> ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void callOutJoinsTheRoom() throws Exception {
		VmrmeetingInfo_Activity info = openRoom(server, 0);
		// Remembered so that nextDialog ignores any dialog that was already shown before the menu
		// tap.
		Dialog before = ShadowDialog.getLatestDialog();
		menu(info, R.id.call_out);
		Dialog done = nextDialog(before);
		assertTrue(done instanceof My_Dialog);
		assertEquals("呼叫成功", hint(done));
		JSONObject row = room("8001");
		// The store shows that the call out changed the use count, the last-used time and
		// tp_conference_id of room 8001.
		assertEquals(4, row.getInt("used"));
		assertNotEquals("2024-06-01 09:30:00", row.getString("last_used_time"));
		assertEquals("tp-8001", row.getString("tp_conference_id"));
	}

	@Test
	public void pinIsUpdatedButNotWhenEmpty() throws Exception {
		VmrmeetingInfo_Activity info = openRoom(server, 0);
		menu(info, R.id.setting_up);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming while the field is still empty gives the failure toast.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码设置失败", ShadowToast.getTextOfLatestToast());

		menu(info, R.id.setting_up);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("4321");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "设置成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("4321", room("8001").getString("admin_pin"));
		// Only admin_pin takes the new value; guest_pin keeps the one it had before.
		assertEquals("5678", room("8001").getString("guest_pin"));
	}

	@Test
	public void lockNeedsALiveRoom() throws Exception {
		VmrmeetingInfo_Activity idle = openRoom(server, 0);
		Dialog before = ShadowDialog.getLatestDialog();
		menu(idle, R.id.lock);
		// Locking the idle room ends in Unknown_Dialog, and the store's lock value stays 0.
		Dialog unknown = nextDialog(before);
		assertTrue(unknown instanceof Unknown_Dialog);
		assertEquals("未知错误", hint(unknown));
		assertEquals(0, room("8001").getInt("lock"));

		VmrmeetingInfo_Activity live = openRoom(server, 1);
		menu(live, R.id.lock);
		StubServer.await(() -> "锁定成功".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(1, room("8002").getInt("lock"));
	}

	@Test
	public void closeAsksThenEmptiesTheRoom() throws Exception {
		VmrmeetingInfo_Activity info = openRoom(server, 1);
		menu(info, R.id.close);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("你确定要关闭会议室吗?", hint(ask));
		// button2 dismisses the question, and the room keeps its tp_conference_id.
		ask.findViewById(R.id.button2).performClick();
		assertEquals("tp-8002", room("8002").getString("tp_conference_id"));

		menu(info, R.id.close);
		ask = ShadowDialog.getLatestDialog();
		// button1 confirms. Closing the room clears tp_conference_id and removes every
		// participant.
		ask.findViewById(R.id.button1).performClick();
		StubServer.await(() -> ShadowDialog.getLatestDialog().isShowing()
				&& "VMR会议室已关闭".equals(hint(ShadowDialog.getLatestDialog())));
		assertTrue(room("8002").isNull("tp_conference_id"));
		assertEquals(0, new JSONObject(server.post("vmr_show", "conference_number=8002&"
				+ Utils.Defaultparameter("admin", "admin123"))).getJSONArray("participants").length());
	}
}
