/*
 * Checks start-up of the voicemail list: a known user opens on the first line's service with three
 * messages, while an empty or unknown user gets no activity and a toast explaining why.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telnovio.utility.Commons;

import org.junit.Test;

public class StartTest extends HostedTest {

	@Test
	public void launcherOpensTheFirstLinesVoicemails() {
		VoicemailActivity list = list("1001");
		assertEquals("501", Commons.SVCID);
		assertEquals(3, rows(list));
	}

	@Test
	public void noStoredUserOrUnknownUserOpensNothing() {
		assertNull(start(""));
		assertEquals("No user signed in", toast());
		assertNull(start("999"));
		assertEquals("Unable to load the lines of user 999", toast());
	}
}
