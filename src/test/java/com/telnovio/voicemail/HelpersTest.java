/*
 * Checks the static helpers without any screen. The JSON builders must turn the shared
 * JsonStringData fields into parseable JSON, quotes included. Phone numbers must be formatted and
 * stripped, 24-hour times turned into 12-hour times, and the soft-switch type chosen for the
 * selected line.
 */
package com.telnovio.voicemail;

import static org.junit.Assert.assertEquals;

import com.telnovio.utility.JsonStringData;
import com.telnovio.utility.JsonStrings;
import com.telnovio.utility.PhoneNumber;
import com.telnovio.utility.TimeFormat;
import com.telnovio.utility.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes, org.json among them, that these helpers use.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void jsonBuildersGiveValidJson() throws Exception {
		JsonStringData.Number = "2125550101";
		// The embedded quotes check that the builder escapes them; an unescaped quote would make
		// the JSONObject parse throw.
		JsonStringData.Description = "Home \"main\"";
		JsonStrings.fwdDestination();
		JSONObject destination = new JSONObject(JsonStrings.FWD_Destination);
		assertEquals("Home \"main\"", destination.getString("Description"));
		assertEquals("2125550101", destination.getJSONObject("PhoneNumber").getString("Number"));
		JsonStrings.addDestination();
		assertEquals("2125550101", new JSONObject(JsonStrings.ADD_Destination).getJSONObject("PhoneNumber").getString("Number"));

		// The speed-dial list is built by appending: it is seeded with an opening bracket, and
		// each speedDial() call adds the entry for the current Number and slot.
		JsonStrings.Speed_Dial = "[";
		JsonStringData.SpeedDialSlot = "2";
		JsonStrings.speedDial();
		JsonStringData.Number = "2125550102";
		JsonStringData.SpeedDialSlot = "3";
		JsonStrings.speedDial();
		// After two appends the string parses as an array of exactly two, the second holding the
		// later number and slot.
		JSONArray speedDials = new JSONArray(JsonStrings.Speed_Dial);
		assertEquals(2, speedDials.length());
		assertEquals("2125550102", speedDials.getJSONObject(1).getJSONObject("PhoneNumber").getString("Number"));
		assertEquals("3", speedDials.getJSONObject(1).getString("SpeedDialCode"));
	}

	@Test
	public void numbersTimesAndSoftSwitch() {
		assertEquals("212-555-0101", PhoneNumber.getFormattedNumber("2125550101"));
		assertEquals("2125550101", PhoneNumber.stripFormattedNumber("(212) 555-0101"));

		// 14:05 becomes 02:05 PM; the next two lines cover the edges, where noon stays 12 PM and
		// hour 00 becomes 12 AM.
		assertEquals("02:05:00 PM", TimeFormat.timeFormat("14:05:00"));
		assertEquals("12:30:00 PM", TimeFormat.timeFormat("12:30:00"));
		assertEquals("12:15:00 AM", TimeFormat.timeFormat("00:15:00"));

		// The type is read from arrSoftSwitch at LineSelect: entry 0 gives Metaswitch and entry 1
		// gives Sylantro.
		UserData.arrSoftSwitch = new int[] {0, 1};
		UserData.LineSelect = 0;
		UserData.isMyLineMetaswitch(0);
		assertEquals("Metaswitch", UserData.PPAccountType);
		UserData.LineSelect = 1;
		UserData.isMyLineMetaswitch(0);
		assertEquals("Sylantro", UserData.PPAccountType);
	}
}
