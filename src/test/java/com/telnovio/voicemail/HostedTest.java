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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part: starts a fresh stub API for each test, signs a user in as the phone
 * app would, and runs the app's background work and its main looper one after the other, so
 * that a request never ends in the middle of a layout pass, as on a phone, where the network is
 * far slower than a frame.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	/** The device's AsyncTask thread: the host runs the queued tasks on it one at a time. */
	private static final ExecutorService DEVICE = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "device");
		thread.setDaemon(true);
		return thread;
	});
	private static final Queue<Runnable> queued = new ConcurrentLinkedQueue<>();
	private static ActivityController<VoicemailActivity> shown;
	private Process stub;

	@Before
	public void startStub() throws Exception {
		stub = new ProcessBuilder("python3", "stubs/voicemail_api.py")
				.redirectError(Redirect.appendTo(new File("target/stub.log"))).start();
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertNotNull("stub API did not start (is port 443 taken?)", line);
		// Each test starts as a fresh process would.
		Commons.isMeta = false;
		VoiceMailSettingMeta.EmailForwardList = null;
		shown = null;
		host();
	}

	/** Queues each AsyncTask that the app starts, for settle() to run. */
	static void host() {
		queued.clear();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
	}

	/** No test leaves work running: its tasks and the threads its screens started end first. */
	@After
	public void stopStub() throws Exception {
		try {
			settle();
		} finally {
			stopServer();
		}
	}

	void stopServer() throws InterruptedException {
		stub.destroy();
		stub.waitFor();
	}

	/**
	 * The threads that the app's screens started and that still run: those in the app's code, or
	 * started and not yet in any code. The framework's own pools are left alone.
	 */
	private static List<Thread> appThreads() {
		List<Thread> threads = new ArrayList<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (thread != Thread.currentThread() && !thread.isDaemon() && thread.isAlive() && (stack.length == 0
					|| Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("com.telnovio.")))) {
				threads.add(thread);
			}
		});
		return threads;
	}

	/**
	 * Runs the app's background work to its end: the threads its screens started, then each
	 * queued AsyncTask on the device thread, with the main looper idled between tasks and not
	 * while they run; until nothing is left to run.
	 */
	static void settle() {
		long end = System.currentTimeMillis() + 20000;
		try {
			do {
				for (List<Thread> running = appThreads(); !running.isEmpty(); running = appThreads()) {
					running.get(0).join(10);
					if (System.currentTimeMillis() > end) {
						throw new AssertionError("the app's threads did not end: " + running);
					}
				}
				Runnable task = queued.poll();
				if (task != null) {
					DEVICE.submit(task).get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				}
				shadowOf(Looper.getMainLooper()).idle();
			} while (!appThreads().isEmpty() || !queued.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the app's work run to its end, then checks that it did what the test waits for. */
	static void waitFor(BooleanSupplier done) {
		settle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("not done once the app's work had ended");
		}
	}

	/** Stores the user as sign-in does and starts the launcher; returns what it opens, or null. */
	static VoicemailActivity start(String userId) {
		// A sign-in starts with no lines gathered, as after a log out.
		Commons.svcArray.clear();
		Commons.lineArray.clear();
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
