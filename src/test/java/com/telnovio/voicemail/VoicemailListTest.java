/*
 * Drives the voicemail list through its rows, line spinner, pull-to-refresh, long-press delete,
 * options menu and back key, using the inherited list, rows, toast, waitFor, settle and stopServer
 * helpers. Reloads are asynchronous, so tests wait for a row count or a toast before asserting on
 * shared static state such as Commons.SVCID and VoiceMailData.MessageNumber.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovio.utility.Commons;
import com.telnovio.utility.Credentials;
import com.telnovio.utility.VoiceMailData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class VoicemailListTest extends HostedTest {

	/**
	 * Asks the adapter for a new view with no recycled view, so the row shows the adapter's
	 * current data rather than anything already drawn.
	 */
	private static View row(VoicemailActivity list, int position) {
		ListView view = list.findViewById(R.id.listVoiceMails);
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the resource id the row's picture was created from through the Robolectric shadow,
	 * which lets tests tell a voicemail icon from a fax icon.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imgVoicemailPic)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowCallerTimeDurationAndKind() {
		VoicemailActivity list = list("1001");
		View voicemail = row(list, 0);
		assertEquals("415-555-0111", text(voicemail, R.id.lblVoiceMailNumber));
		assertEquals("12/01/2026 - 02:05:00 PM (00:05)", text(voicemail, R.id.lblVoiceMailDuaration));
		assertEquals(R.drawable.pp_vmpic, icon(voicemail));
		assertEquals(R.drawable.pp_fax, icon(row(list, 2)));
	}

	@Test
	public void pickingTheSecondLineListsItsMessages() {
		VoicemailActivity list = list("1001");
		Spinner lines = list.findViewById(R.id.spinner_line_in_use);
		assertEquals("212-555-0102", lines.getItemAtPosition(1));
		lines.setSelection(1);
		// Selecting a line reloads asynchronously; waiting for two rows ensures SVCID and
		// MessageNumber belong to the second line before they are checked.
		waitFor(() -> rows(list) == 2);
		assertEquals("502", Commons.SVCID);
		assertEquals(7, VoiceMailData.MessageNumber[0]);
	}

	@Test
	public void linesKeptFromAnEarlierStartKeepTheirServices() {
		// The first start stores user 1002's lines; the second start builds its spinner from them,
		// and selecting the second one must still map to service 602.
		list("1002");
		Spinner lines = list("1002").findViewById(R.id.spinner_line_in_use);
		assertEquals("310-555-0202", lines.getItemAtPosition(0));
		assertEquals("310-555-0201", lines.getItemAtPosition(1));
		lines.setSelection(1);
		settle();
		assertEquals("602", Commons.SVCID);
	}

	@Test
	public void pullingDownReloadsAndAFailedLoadSaysSo() throws Exception {
		VoicemailActivity list = list("1001");
		// With the server stopped, the reload fails, so the list ends empty and the toast names
		// the line in digits only.
		stopServer();
		// The support library calls this when a pull ends; its spinner animation needs a drawn window.
		list.onRefresh();
		// Advancing the main looper five seconds lets the posted refresh work run before the toast
		// is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> "No voicemails for: 2125550101".equals(toast()));
		assertEquals(0, rows(list));
	}

	@Test
	public void longPressDeleteRemovesTheMessage() throws Exception {
		VoicemailActivity list = list("1001");
		row(list, 0).findViewById(R.id.lblVoiceMailNumber).performLongClick();
		// The first dialog item deletes; on success the list drops from three rows to two.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(list) == 2);
		assertEquals("Deleted successfully", toast());
		assertEquals(2, VoiceMailData.MessageNumber[0]);

		// This delete runs against a stopped server and is started from the play icon instead of
		// the number, so it expects the failure toast.
		stopServer();
		row(list, 0).findViewById(R.id.imgPlay).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "Unable to delete".equals(toast()));
	}

	@Test
	public void settingsMenuOpensThePlatformsScreen() {
		VoicemailActivity plain = list("1001");
		plain.onOptionsItemSelected(menuItem(plain, "Voicemail Settings"));
		assertEquals(VoiceMailSetting.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// User 1002's service opens the Meta settings screen rather than the plain one.
		VoicemailActivity meta = list("1002");
		meta.onOptionsItemSelected(menuItem(meta, "Voicemail Settings"));
		assertEquals(VoiceMailSettingMeta.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutAndBackWithoutRememberMeClearTheUser() {
		SharedPreferences pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Credentials.PREFS_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(Credentials.PREF_USERNAME, "ann").putBoolean(Credentials.REMEMBER_ME_Chk, true).commit();
		VoicemailActivity remembered = list("1001");
		remembered.onBackPressed();
		assertTrue(remembered.isFinishing());
		assertEquals("ann", pref.getString(Credentials.PREF_USERNAME, ""));
		assertTrue(pref.contains(Credentials.LINE_STRING_SET));

		// Remember-me is turned off after the start, so the back key must read the flag when
		// pressed and clear the username, user id and stored lines.
		VoicemailActivity back = list("1001");
		pref.edit().putBoolean(Credentials.REMEMBER_ME_Chk, false).commit();
		back.onBackPressed();
		assertEquals("", pref.getString(Credentials.PREF_USERNAME, "x"));
		assertEquals("", pref.getString(Credentials.PREF_USERID, "x"));
		assertFalse(pref.contains(Credentials.LINE_STRING_SET));

		// Log out clears the user and resets remember-me even though the flag was set.
		VoicemailActivity logOut = list("1001");
		pref.edit().putBoolean(Credentials.REMEMBER_ME_Chk, true).commit();
		logOut.onOptionsItemSelected(menuItem(logOut, "Log out"));
		assertTrue(logOut.isFinishing());
		assertEquals("", pref.getString(Credentials.PREF_USERID, "x"));
		assertFalse(pref.getBoolean(Credentials.REMEMBER_ME_Chk, true));
		assertFalse(pref.contains(Credentials.LINE_STRING_SET));
	}
}
