/*
 * Appends AM or PM to a time string, choosing PM when the first two digits are 12 or more, and
 * reformats it on a 12-hour clock: "14:05:09" becomes "02:05:09 PM".
 */
package com.telnovio.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {

	public static String timeFormat(String time) {
		String AMPM = "AM";
		SimpleDateFormat df;
		df = new SimpleDateFormat("hh:mm:ss");
		try {
			if(Integer.parseInt(time.substring(0, 2)) >= 12){
				AMPM = "PM";
			}else{
				AMPM = "AM";
			}
			// An unparsable time is returned unchanged, with the suffix added.
			Date today = df.parse(time);
		    time = df.format(today);
		} catch (ParseException e) {}
		return time + " " + AMPM;
	}

}
