package com.telnovio.utility;

import org.json.JSONObject;

public class JsonStrings {

	public static String FWD_Destination;
	public static String ADD_Rules;
	public static String ADD_Destination;
	public static String Speed_Dial;

	// Json String for "Save Destination Number"
	public static void fwdDestination() {

		// quote() escapes the value. A null Number is emitted as the string "null", not as JSON
		// null.
		FWD_Destination = "{\"PhoneNumber\":{\"Extension\":null,\"Number\":" + quote(JsonStringData.Number)
				+ "},\"Description\":" + quote(JsonStringData.Description) + "}";
	}

	private static String quote(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	public static String jsonString;

	// add Destination
	public static void addDestination() {
		ADD_Destination = "{\"PhoneNumber\":{\"Extension\":null,\"Number\":" + quote(JsonStringData.Number)
				+ "}}";
	}

	public static void addRules() {

	}

	// save Speed Dial Number
	public static void speedDial() {
		String separator = ",";
		// Speed_Dial must be non-null. A one-character value such as "[" gets no separating comma;
		// a longer one loses its closing "]", and each call closes the list again.
		if (Speed_Dial.trim().length() == 1) {
			separator = "";
		} else {
			Speed_Dial = Speed_Dial.substring(0, Speed_Dial.lastIndexOf("]"));
		}
		Speed_Dial = Speed_Dial
				+ separator
				+ "{\"PhoneNumber\":{\"Number\":"
				+ quote(JsonStringData.Number)
				+ ",\"Extension\":null},\"SpeedDialCode\":"
				+ quote(JsonStringData.SpeedDialSlot) + "}]";
	}
}
