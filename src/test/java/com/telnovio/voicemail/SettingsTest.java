/*
 * Tests the settings screen for user 1001's line: the form is filled from the stub, an email field
 * drops keys it does not accept, and an edited form saved and reopened shows the new values. It
 * also checks that opening either settings screen makes no connection from the main thread, and
 * that a save to a stopped server reports failure. The two settings() helpers are shared with
 * SettingsMetaTest.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every test starts its own stub through HostedTest and goes through the list screen, as the user
 * does.
 */
public class SettingsTest extends HostedTest {

	/** Opens the settings screen from the list's menu, as the user does, once its form is filled. */
	static <T extends Activity> T settings(String userId, Class<T> type) {
		// User 1001's line opens VoiceMailSetting and user 1002's opens VoiceMailSettingMeta; the
		// caller names the class it expects.
		return settings(list(userId), type);
	}

	static <T extends Activity> T settings(VoicemailActivity list, Class<T> type) {
		// The menu item is found by title and handed to the list's handler, which starts the
		// settings screen as a new intent.
		list.onOptionsItemSelected(menuItem(list, "Voicemail Settings"));
		T screen = open(type, shadowOf(list).getNextStartedActivity());
		// The screen fetches its settings in the background, so the form is filled only after this
		// settle().
		settle();
		return screen;
	}

	static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	@Test
	public void formShowsTheLinesSettings() {
		VoiceMailSetting setting = settings("1001", VoiceMailSetting.class);
		assertEquals("ann@mail.example", text(setting, R.id.txtEmailAttachment));
		assertEquals("ann.notify@mail.example", text(setting, R.id.txtNoEmailAttachment));
		assertEquals("30", text(setting, R.id.txtDeleteVoiceMail));
		assertEquals("90", text(setting, R.id.txtVoiceMailBox));
		assertEquals("ann@mail.example", text(setting, R.id.txtEmailNotification));
		assertTrue(checked(setting, R.id.radVoiceMail));
		assertTrue(checked(setting, R.id.radFax));
		assertFalse(checked(setting, R.id.radTextVoiceMail));
		assertFalse(checked(setting, R.id.radTextFax));
		assertTrue(((RadioButton) setting.findViewById(R.id.radDelete)).isChecked());

		EditText email = setting.findViewById(R.id.txtEmailAttachment);
		email.setText("");
		// Keys go through the field's key listener: the space adds nothing, so the three accepted
		// keys give "b@y".
		for (int key : new int[] {KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Y}) {
			email.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		// Robolectric's key map answers letters in capitals.
		assertEquals("b@y", email.getText().toString().toLowerCase());
	}

	@Test
	public void saveStoresTheEditedSettings() {
		VoiceMailSetting setting = settings("1001", VoiceMailSetting.class);
		((EditText) setting.findViewById(R.id.txtEmailAttachment)).setText("new@mail.example");
		((EditText) setting.findViewById(R.id.txtDeleteVoiceMail)).setText("45");
		((CheckBox) setting.findViewById(R.id.radTextFax)).setChecked(true);
		((RadioButton) setting.findViewById(R.id.radNotification)).setChecked(true);
		setting.onOptionsItemSelected(menuItem(setting, "Save"));
		// The save's outcome is the second toast shown in the test, so the wait counts toasts
		// before reading the latest.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Successfully Updated.", toast());

		// Reopening fetches again from the stub, which checks what the server stored and not what
		// the old form held.
		setting = settings("1001", VoiceMailSetting.class);
		assertEquals("new@mail.example", text(setting, R.id.txtEmailAttachment));
		assertEquals("45", text(setting, R.id.txtDeleteVoiceMail));
		assertTrue(checked(setting, R.id.radTextFax));
		assertTrue(((RadioButton) setting.findViewById(R.id.radNotification)).isChecked());
	}

	@Test
	public void theScreensRequestNothingOnTheMainThread() {
		List<URI> onMain = new CopyOnWriteArrayList<>();
		ProxySelector direct = ProxySelector.getDefault();
		// The JVM's URL connections ask the default ProxySelector for each URI, so this selector
		// sees every request; it records the ones made on the main looper's thread and always
		// answers with no proxy.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onMain.add(uri);
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			assertEquals("30", text(settings("1001", VoiceMailSetting.class), R.id.txtDeleteVoiceMail));
			assertEquals("60", text(settings("1002", VoiceMailSettingMeta.class), R.id.txtDeleteVoiceMail));
		} finally {
			// The default selector is put back even when an assertion fails, so later tests
			// connect normally.
			ProxySelector.setDefault(direct);
		}
		// An empty list means all of both screens' requests ran off the main thread.
		assertEquals(Collections.emptyList(), onMain);
	}

	@Test
	public void aFailedSaveSaysSo() throws Exception {
		VoiceMailSetting setting = settings("1001", VoiceMailSetting.class);
		// The stub stops after the form has loaded, so only the save request fails.
		stopServer();
		setting.onOptionsItemSelected(menuItem(setting, "Save"));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("There was a problem updating your voicemail settings.", toast());
	}
}
