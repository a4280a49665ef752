/*
 * Names the shared-preferences file and the keys under which login, service, line and account
 * settings are stored. Only the names are defined here; other code reads and writes the values.
 */
package com.telnovio.utility;

public class Credentials {

	//Shared Preference Constants
	public static final String PREFS_NAME = "PPPrefsFile";
	public static final String REMEMBER_ME_Chk = "Remember_chk";
	public static final String PREF_USERNAME = "PPuser";
	public static final String PREF_PASSWORD = "PPuserpass";
	public static final String PREF_USERID = "PPuserid";
	public static final String PREF_SVCID = "PPSvc";
	public static final String SVC_STRING_SET = "AVCArray";
	public static final String LINE_STRING_SET = "LineNumbers";
	public static final String PREF_LINE_IN_USE = "PPLine";
	public static final String PREF_IS_ACTIVE = "PPActive";
	public static final String PREF_ACCOUNT_TYPE = "PPType";
	
}
