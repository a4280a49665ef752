/*
 * Static holder for voicemail notification, forwarding, storage-warning and retention settings,
 * with no logic of its own; any class can read or write the fields directly.
 */
package com.telnovio.utility;

public class VoiceMailSettingData {

	public static boolean NotificationsEnabled;
	public static String NotificationDestination;
	public static String NotifyEmail;
	public static String ForwardEmail;
	public static String WarningEmail;
	public static int WarningPercentFull;
	public static int DaysToKeepMessages;
	public static boolean IsDeleteOnPercentExceeded;
	public static boolean SaveMessageOnSend;
	public static boolean SendVoicemailNotify;
	public static boolean SendVoicemailFile;
	public static boolean SendFaxFile;
	public static boolean SendFaxNotify;
	
}
