/*
 * Tests SylSpeedDialUpdate against the stub: clearing a contact's speed dial, setting one, leaving
 * every contact alone for an unknown contact id, and posting a contact that lacks optional fields.
 * Each check reads the line's contacts back from the stub.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnovio.utility.Commons;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.SylSpeedDialUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SpeedDialTest extends HostedTest {

	/**
	 * The Robolectric application serves as the context for the requests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The line's contacts as the stub now holds them. */
	private JSONArray contacts() throws Exception {
		// The request takes its address from these shared fields, so they are set for each read;
		// the parsed text comes back in Commons.JSON.
		Commons.ApiCall = "https://api.example/contacts/syl/";
		Commons.ApiCallFor = Commons.SVCID + "/false";
		assertTrue(SecureServiceRequest.makeUserDataRequest(Commons.ContentType, Commons.AppName, Commons.AppID,
				Commons.UserID, context));
		return new JSONArray(Commons.JSON);
	}

	@Test
	public void clearsOrSetsTheContactsSpeedDial() throws Exception {
		Commons.SVCID = "501";
		assertTrue(new SylSpeedDialUpdate().getSylContacts("c1", 0, "", true, context));
		// With the clear flag set, the contact's SpeedDial is stored as null.
		assertTrue(contacts().getJSONObject(0).isNull("SpeedDial"));

		assertTrue(new SylSpeedDialUpdate().getSylContacts("c2", 4, "4", false, context));
		JSONObject bob = contacts().getJSONObject(1);
		JSONObject speedDial = bob.getJSONObject("SpeedDial");
		// The dial index is stored as a number and the display index as a string, alongside the
		// contact's name.
		assertEquals(4, speedDial.getInt("DialIndex"));
		assertEquals("4", speedDial.getString("DisplayIndex"));
		assertEquals("Bob", speedDial.getString("FirstName"));
		// The contact's other fields are posted back unchanged.
		assertEquals("4155550112", bob.getJSONObject("PhoneNumbers").getString("MobileNumber"));

		String before = contacts().toString();
		// An id that matches no contact returns false, and the stub's contacts stay exactly as
		// they were.
		assertFalse(new SylSpeedDialUpdate().getSylContacts("c99", 5, "5", false, context));
		assertEquals(before, contacts().toString());
	}

	@Test
	public void eachContactIsPostedWithItsOwnFields() throws Exception {
		// A separate line, so this test's contacts differ from the first test's.
		Commons.SVCID = "502";
		SylSpeedDialUpdate update = new SylSpeedDialUpdate();
		assertTrue(update.getSylContacts("c7", 0, "", true, context));
		// Eve has no group and no phone numbers, and her number begins with 0.
		assertTrue(update.getSylContacts("c8", 6, "6", false, context));
		JSONObject eve = contacts().getJSONObject(1);
		assertTrue(eve.isNull("Group"));
		// The primary number stays a string, so its leading 0 is kept.
		assertEquals("02071234567", eve.getJSONObject("SpeedDial").getString("PrimaryNumber"));
	}
}
