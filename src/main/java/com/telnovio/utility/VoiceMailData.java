/*
 * Parallel static arrays describe the fetched voicemail and fax messages, one slot per message
 * position, so index i in every array is the same message. initializeVoiceMailData sizes all of
 * them to Commons.arrJson. VoiceMailAudio holds the Base64 payload of the one message fetched
 * last.
 */
package com.telnovio.utility;

public class VoiceMailData {

	public static int[] MessageNumber;
	public static String[] ReceivedDate;
	public static String[] ReceivedTime;
	static String[] MessageID;
	public static boolean[] MessageIsSeen;
	public static String[] MessageFrom;
	public static String[] MessageDuration; 
	static int[] MessageSize;

	public static String VoiceMailAudio;
	
	public static boolean IsFaxMessage[];
	
	public static void initializeVoiceMailData()
	{
		// Calling this again replaces every array, so all data stored earlier is dropped.
		MessageNumber = new int[Commons.arrJson];
		ReceivedDate = new String[Commons.arrJson];
		ReceivedTime = new String[Commons.arrJson];
		MessageID = new String[Commons.arrJson];
		MessageIsSeen = new boolean[Commons.arrJson];
		MessageFrom = new String[Commons.arrJson];
		MessageDuration = new String[Commons.arrJson];
		MessageSize = new int[Commons.arrJson];
		IsFaxMessage = new boolean[Commons.arrJson];
	}
}
