package com.telnovio.voicemail;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, in the host's role, against a stub API that is already
 * running: signs in the user given as -Duser (1001 by default), launches, and prints the lines
 * and the voicemail list that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		HostedTest.host();
		VoicemailActivity list = HostedTest.start(System.getProperty("user", "1001"));
		HostedTest.waitFor(() -> HostedTest.rows(list) > 0);
		Spinner lines = list.findViewById(R.id.spinner_line_in_use);
		for (int i = 0; i < lines.getCount(); i++) {
			System.out.println((i == lines.getSelectedItemPosition() ? "* line " : "  line ") + lines.getItemAtPosition(i));
		}
		ListView rows = list.findViewById(R.id.listVoiceMails);
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, rows);
			System.out.println("    " + ((TextView) row.findViewById(R.id.lblVoiceMailNumber)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.lblVoiceMailDuaration)).getText());
		}
	}
}
