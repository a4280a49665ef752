package com.telnovio.voicemail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.Credentials;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part: starts a fresh stub API for each test, signs a user in as the phone
 * app would, and runs the main looper while the app's background requests finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	/** The device's AsyncTask thread: one at a time, as AsyncTask.execute runs them. */
	private static final ExecutorService DEVICE = Executors.newSingleThreadExecutor();
	private static final AtomicInteger tasks = new AtomicInteger();
	private static ActivityController<VoicemailActivity> shown;
	private Process stub;

	@Before
	public void startStub() throws Exception {
		stub = new ProcessBuilder("python3", "stubs/voicemail_api.py")
				.redirectError(Redirect.appendTo(new File("target/stub.log"))).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertNotNull("stub API did not start (is port 443 taken?)", line);
		// Each test starts as a fresh process would.
		Commons.svcArray.clear();
		Commons.lineArray.clear();
		Commons.isMeta = false;
		VoiceMailSettingMeta.EmailForwardList = null;
		shown = null;
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			DEVICE.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopStub() throws Exception {
		stopServer();
	}

	void stopServer() throws InterruptedException {
		stub.destroy();
		stub.waitFor();
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores the user as sign-in does and starts the launcher; returns what it opens, or null. */
	static VoicemailActivity start(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Credentials.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(Credentials.PREF_USERID, userId).commit();
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitFor(launcher::isFinishing);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// One list screen lives at a time: signing in again closes the one shown before.
		if (shown != null) {
			shown.pause().stop().destroy();
		}
		shown = Robolectric.buildActivity(VoicemailActivity.class, next).setup();
		return shown.get();
	}

	/** Waits until no AsyncTask is queued or running and the main looper is idle. */
	static void settle() {
		waitFor(HostedTest::settledTasks);
	}

	static boolean settledTasks() {
		return tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Starts the list for the user and waits until it shows the current line's messages. */
	static VoicemailActivity list(String userId) {
		VoicemailActivity list = start(userId);
		settle();
		return list;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(Activity list) {
		ListView view = list.findViewById(R.id.listVoiceMails);
		return view.getVisibility() == View.VISIBLE && view.getAdapter() != null ? view.getAdapter().getCount() : 0;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The options menu item with this title, as the screen builds its menu. */
	static MenuItem menuItem(Activity screen, String title) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError(title);
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}
}
