package com.telnovio.utility;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for email fields: accepts the characters an email address is typed with.
 */
public class EmailFormatting extends NumberKeyListener {

	private static final char[] EMAIL_CHARS =
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+".toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return EMAIL_CHARS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	}
}
