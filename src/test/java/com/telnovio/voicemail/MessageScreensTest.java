/*
 * Drives the message screens that a list row opens, against the stub API. The player must decode
 * and play the voicemail, track its progress, switch between earpiece and speaker routing, and
 * free everything on close. Deleting from the player must finish it, or keep it open when the
 * server is gone. A fax must be written to the app's cache and offered for viewing or sending
 * through a content URI. Each test first loads user 1001's list, then stops the stub where a
 * failure path is wanted.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Each test here runs against a fresh stub started by HostedTest, and stopServer() makes every
 * later request from the test fail.
 */
public class MessageScreensTest extends HostedTest {

	/** Taps the row's picture, as the user does, and opens the screen the list starts. */
	private static <T extends Activity> T tap(VoicemailActivity list, int position, Class<T> type) {
		// The adapter's row view is built here, as the list would build it, so the click reaches
		// the row's own listener.
		ListView view = list.findViewById(R.id.listVoiceMails);
		view.getAdapter().getView(position, null, view).findViewById(R.id.imgVoicemailPic).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Checks which screen the row started, a player or a fax viewer, before opening it with
		// the same intent so it gets the row's extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = open(type, intent);
		// Lets the screen's download and the main looper finish before the test reads its views.
		settle();
		return screen;
	}

	@Test
	public void playerShowsThePlaysPausesAndSwitchesTheSpeaker() throws Exception {
		// The shadow player accepts any source as a 5000 ms clip; without this provider it refuses
		// to prepare, which the next test relies on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		VoiceMailPlay play = tap(list("1001"), 0, VoiceMailPlay.class);
		assertEquals("4155550111", text(play, R.id.lblVoiceMailNumber));
		// The duration label joins the date, the 12-hour time and the length in brackets.
		assertEquals("12/01/2026 - 02:05:00 PM(00:05)", text(play, R.id.lblVoiceMailDuaration));
		assertEquals("00:05", text(play, R.id.lblVoiceRealTime));

		play.findViewById(R.id.imgPlayVoice).performClick();
		assertTrue(play.mediaPlayer.isPlaying());
		File[] decoded = play.getCacheDir().listFiles((dir, name) -> name.startsWith("voicemail"));
		// The decoded file in the cache must match the stub's WAV byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/voicemail.wav")), Files.readAllBytes(decoded[0].toPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second into the 5000 ms clip the bar reads 20, that is 1000 / 5000 scaled to 100.
		assertEquals(20, ((SeekBar) play.findViewById(R.id.seekMediaLenghtBar)).getProgress());
		play.findViewById(R.id.imgPlayVoice).performClick();
		assertFalse(play.mediaPlayer.isPlaying());

		AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		// The player opens in in-call mode, the earpiece route; one tap on the voice icon switches
		// to normal mode with the speaker, and a second tap restores the earpiece.
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		play.findViewById(R.id.imgVoice).performClick();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		play.findViewById(R.id.imgVoice).performClick();
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());

		// Closing the screen frees the player and gives the device back its audio routing.
		play.onDestroy();
		// END is the shadow's state after release(), so onDestroy must free the player as well as
		// reset the audio mode.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.mediaPlayer).getState());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void playThatCannotLoadAlerts() throws Exception {
		VoicemailActivity list = list("1001");
		// With no media info, the player refuses the decoded file, as a device refuses a broken one.
		VoiceMailPlay play = tap(list, 0, VoiceMailPlay.class);
		play.findViewById(R.id.imgPlayVoice).performClick();
		// No media info is set in this test, so prepare fails even though the download works.
		assertEquals("Failed to load voicemail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(play.mediaPlayer.isPlaying());

		// With the server down, row 1's download fails and playing it shows the same alert.
		stopServer();
		play = tap(list, 1, VoiceMailPlay.class);
		play.findViewById(R.id.imgPlayVoice).performClick();
		assertEquals("Failed to load voicemail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deleteOnThePlayerDeletesAndCloses() throws Exception {
		VoicemailActivity list = list("1001");
		VoiceMailPlay play = tap(list, 0, VoiceMailPlay.class);
		play.findViewById(R.id.imgCancelVoice).performClick();
		waitFor(play::isFinishing);
		assertEquals("Deleted successfully.", toast());
		// onResume refetches the list: three rows before the delete, two after.
		list.onResume();
		settle();
		assertEquals(2, rows(list));

		play = tap(list, 0, VoiceMailPlay.class);
		// The server stops after the player is open, so only the delete request fails and the
		// screen must stay open.
		stopServer();
		play.findViewById(R.id.imgCancelVoice).performClick();
		waitFor(() -> "Unable to delete.".equals(toast()));
		assertFalse(play.isFinishing());
	}

	@Test
	public void faxIsWrittenAndOfferedToViewOrSend() throws Exception {
		VoicemailActivity list = list("1001");
		OpenPdf pdf = tap(list, 2, OpenPdf.class);
		// The fax is written to the app's cache directory and not to external storage.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/fax.pdf")), Files.readAllBytes(new File(pdf.getCacheDir(), "pp_fax.pdf").toPath()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pp_fax.pdf").exists());
		// Item 0 of the dialog views the file and item 1 sends it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent view = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The URI comes from the app's file provider and names the cached file; the viewer gets a
		// read grant for it.
		Uri file = Uri.parse("content://com.telnovio.voicemail.fileprovider/fax/pp_fax.pdf");
		assertEquals(file, view.getData());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		assertTrue(pdf.isFinishing());

		pdf = tap(list, 2, OpenPdf.class);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Sending goes through a chooser, so the ACTION_SEND intent is the chooser's EXTRA_INTENT
		// extra.
		Intent send = shadowOf(pdf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));

		pdf = tap(list, 2, OpenPdf.class);
		// Cancelling the dialog also finishes the screen once the looper has run the cancel
		// listener.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pdf.isFinishing());

		stopServer();
		pdf = tap(list, 2, OpenPdf.class);
		// With the server down, the fax fails to load, a toast says so, and the screen closes.
		assertEquals("Failed to load fax", toast());
		assertTrue(pdf.isFinishing());
	}
}
