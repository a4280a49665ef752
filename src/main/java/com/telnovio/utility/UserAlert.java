package com.telnovio.utility;

import android.app.AlertDialog;
import android.content.Context;

public class UserAlert {

	/**
	 * @return an alert showing the message with an OK button that closes it; the caller shows it
	 */
	public static AlertDialog alert(String message, Context context) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.create();
	}
}
