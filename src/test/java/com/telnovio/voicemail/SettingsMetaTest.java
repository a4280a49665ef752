/*
 * Tests the settings screen that user 1002's line opens, which keeps a list of forwarding email
 * destinations as rows of a LinearLayout. The tests fill the form from the stub and add addresses.
 * They mark rows for deletion in a delete mode, save, and reopen to check that the server kept the
 * change. A line with no destinations, or one emptied by deletes, must start a new JSON list when
 * an address is added.
 */
package com.telnovio.voicemail;

import static com.telnovio.voicemail.SettingsTest.checked;
import static com.telnovio.voicemail.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovio.utility.VoiceMailSettingData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsMetaTest extends HostedTest {

	/**
	 * The container whose children are the destination rows, one row per address.
	 */
	private static LinearLayout rows(VoiceMailSettingMeta meta) {
		return meta.findViewById(R.id.SpeedLinearLayout);
	}

	/**
	 * A row's text is its two labels joined, for example "Forward: " and the address.
	 */
	private static String destination(VoiceMailSettingMeta meta, int row) {
		View view = rows(meta).getChildAt(row);
		return ((TextView) view.findViewById(R.id.lblNumber)).getText() + ""
				+ ((TextView) view.findViewById(R.id.lblNumber2)).getText();
	}

	/**
	 * The row's delete marker, shown only while delete mode is on.
	 */
	private static View x(VoiceMailSettingMeta meta, int row) {
		return rows(meta).getChildAt(row).findViewById(R.id.imgbtn_x);
	}

	private static int xColour(VoiceMailSettingMeta meta, int row) {
		// The shadow reports the drawable resource the background came from, which tells a marked
		// row (red) from an unmarked one (black).
		return shadowOf(x(meta, row).getBackground()).getCreatedFromResId();
	}

	private static void add(VoiceMailSettingMeta meta, String email) {
		((EditText) meta.findViewById(R.id.txtEmailAttachment)).setText(email);
		// Adding goes through the screen's button and then waits, since the add may start
		// background work.
		meta.findViewById(R.id.btnNewEmail).performClick();
		settle();
	}

	@Test
	public void formListsDestinationsAddsOneAndSaves() {
		VoiceMailSettingMeta meta = settings("1002", VoiceMailSettingMeta.class);
		assertEquals("60", text(meta, R.id.txtDeleteVoiceMail));
		assertEquals("75", text(meta, R.id.txtVoiceMailBox));
		assertEquals("dee@mail.example", text(meta, R.id.txtEmailNotification));
		assertTrue(((RadioButton) meta.findViewById(R.id.radNotification)).isChecked());
		// Both checkbox states come from the stub's data for this line.
		assertTrue(checked(meta, R.id.radForward));
		assertTrue(checked(meta, R.id.radCopyInbox));
		assertEquals(2, rows(meta).getChildCount());
		assertEquals("Forward: dee@mail.example", destination(meta, 0));

		add(meta, "new@mail.example");
		assertEquals(3, rows(meta).getChildCount());
		assertEquals("Forward: new@mail.example", destination(meta, 2));
		((EditText) meta.findViewById(R.id.txtDeleteVoiceMail)).setText("21");
		((CheckBox) meta.findViewById(R.id.radCopyInbox)).setChecked(false);
		// Saving sends the whole form; the reopened screen below must show the third address, the
		// new 21 and the cleared box, which proves the server stored them.
		shadowOf(meta).clickMenuItem(R.id.menu_save);
		waitFor(() -> "Successfully Updated.".equals(toast()));

		meta = settings("1002", VoiceMailSettingMeta.class);
		assertEquals(3, rows(meta).getChildCount());
		assertEquals("21", text(meta, R.id.txtDeleteVoiceMail));
		assertFalse(checked(meta, R.id.radCopyInbox));
	}

	@Test
	public void deleteModeRemovesTheMarkedDestinations() {
		VoiceMailSettingMeta meta = settings("1002", VoiceMailSettingMeta.class);
		shadowOf(meta).clickMenuItem(R.id.menu_delete);
		assertEquals(View.VISIBLE, x(meta, 0).getVisibility());
		meta.findViewById(R.id.btnDelete).performClick();
		// Pressing delete with no row marked only alerts and removes nothing.
		assertEquals("Please select Destination to Delete.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		x(meta, 0).performClick();
		assertEquals(R.drawable.x_button_red, xColour(meta, 0));
		// A second tap unmarks the row: the marker toggles.
		x(meta, 0).performClick();
		assertEquals(R.drawable.x_button_black, xColour(meta, 0));
		x(meta, 1).performClick();
		// Back while in delete mode leaves delete mode, hiding the delete button, and does not
		// close the screen.
		meta.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, meta.findViewById(R.id.btnDelete).getVisibility());
		assertFalse(meta.isFinishing());

		// The mark on row 1 survives leaving delete mode: pressing delete now removes that row and
		// keeps row 0.
		shadowOf(meta).clickMenuItem(R.id.menu_delete);
		meta.findViewById(R.id.btnDelete).performClick();
		waitFor(() -> rows(meta).getChildCount() == 1);
		assertEquals("Forward: dee@mail.example", destination(meta, 0));
		// The delete reached the server: a freshly opened screen also shows one row.
		assertEquals(1, rows(settings("1002", VoiceMailSettingMeta.class)).getChildCount());
	}

	@Test
	public void aLineWithNoDestinationStartsAListOfTheAddedOne() {
		VoicemailActivity list = list("1002");
		((Spinner) list.findViewById(R.id.spinner_line_in_use)).setSelection(1);
		settle();
		VoiceMailSettingMeta meta = settings(list, VoiceMailSettingMeta.class);
		assertEquals("No emails to forward.", toast());
		assertEquals(0, rows(meta).getChildCount());
		add(meta, "b@y");
		// NotificationDestination becomes a one-element JSON array holding only the new address.
		assertEquals("[\"b@y\"]", VoiceMailSettingData.NotificationDestination);
		assertEquals(1, rows(meta).getChildCount());
	}

	@Test
	public void removingEveryDestinationThenAddingStartsANewList() {
		VoiceMailSettingMeta meta = settings("1002", VoiceMailSettingMeta.class);
		shadowOf(meta).clickMenuItem(R.id.menu_delete);
		x(meta, 0).performClick();
		x(meta, 1).performClick();
		meta.findViewById(R.id.btnDelete).performClick();
		// Deleting both rows leaves none, and the screen says there are no emails to forward.
		waitFor(() -> "No emails to forward.".equals(toast()));
		add(meta, "b@y");
		assertEquals("[\"b@y\"]", VoiceMailSettingData.NotificationDestination);

		// Reopening shows that the emptied list was stored; adding must again start a new
		// one-element list.
		VoiceMailSettingMeta reopened = settings("1002", VoiceMailSettingMeta.class);
		assertEquals(0, rows(reopened).getChildCount());
		add(reopened, "b@y");
		assertEquals("[\"b@y\"]", VoiceMailSettingData.NotificationDestination);
		assertEquals(1, rows(reopened).getChildCount());
	}
}
