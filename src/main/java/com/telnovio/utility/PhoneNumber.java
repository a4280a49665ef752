package com.telnovio.utility;

import android.telephony.PhoneNumberUtils;

public class PhoneNumber {
	
	static String strNumber = "";	
	/**
	 * A shared scratch buffer, emptied after each use.
	 */
	private static StringBuilder strDelete = new StringBuilder();
		
	public static String getFormattedNumber(String FormatNumber) {
		// String.valueOf turns a null result into the text "null".
		return String.valueOf(PhoneNumberUtils.formatNumber(FormatNumber));
	}
	
	public static String stripFormattedNumber(String FormatNumber) {
		return String.valueOf(PhoneNumberUtils.stripSeparators(FormatNumber));
	}
	
	/**
     * It removes the last digit from strNumber.
     * @return the shortened number, or null if there was nothing to remove
     */
    static String deleteNumber(){
    	try{
    		// Empty input returns null. For example, "123" becomes "12".
    		if(strNumber.length() >= 1){
    			strDelete.append(strNumber);
    			strNumber = strDelete.deleteCharAt(strDelete.length()-1).toString();
    			// Emptying the buffer lets the next call start from nothing.
    			strDelete.replace(0, strDelete.length(), "");
    			return strNumber;
    		}
    	}catch(Exception e){
    	}
		return null;
    }
}
