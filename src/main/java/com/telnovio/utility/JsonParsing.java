/*
 * Turns the response body that SecureServiceRequest left in Commons.JSON into static fields of
 * UserData, VoiceMailData and VoiceMailSettingData, so each parser has to run right after the
 * request that filled Commons.JSON. jObject is scratch state reused by every parser that reads a
 * top-level object. The two list parsers return false when the top-level shape or a required key
 * is wrong. The setting parsers drop or log the error and keep whatever fields were assigned
 * before it.
 */
package com.telnovio.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsing {
	
	private static JSONObject jObject = null;
	
	// Parse user data and its default service list
	public static boolean jsonUserData() {
		
		try {
			jObject = new JSONObject(Commons.JSON);
			JSONArray json_list_root = null;
			// CustID, IsActive and DefaultServiceDataList are required; a missing one makes the
			// method return false, keeping any field already set.
			UserData.CustID = jObject.getString("CustID");
			UserData.IsActive = jObject.getString("IsActive");
			
			json_list_root = jObject.getJSONArray("DefaultServiceDataList");
			// Both counts are set to the list length before initializeArray, and the loop writes
			// index i of every UserData array, so those arrays need at least that many slots.
			Commons.arrJson = json_list_root.length();
			Commons.arrLineSelectCount = Commons.arrJson;
			// Initialize Array size
			UserData.initializeArray();
			JSONObject item;
			for (int i = 0; i < json_list_root.length(); i++) {
				// A JSON null entry is skipped, and an absent key leaves that slot with its prior
				// value.
				if (!json_list_root.isNull(i)) {
					item = json_list_root.getJSONObject(i);
					if (item.has("ServiceID")) {
						UserData.arrServiceID[i] = item.getInt("ServiceID");
						// svcArray only grows for entries that have a ServiceID, so its indexes
						// can drift from arrServiceID: if only entries 0 and 2 have one, they land
						// at svcArray 0 and 1.
						Commons.svcArray.add(String.valueOf(item.getInt("ServiceID")));
					}
					if (item.has("IsActive")) {
						UserData.arrIsActive[i] = item.getBoolean("IsActive");
					}
					if (item.has("SvcPhone")) {
						// Once SvcPhone is present, both Number and Extension are required; either
						// one missing throws, and the whole parse returns false.
						JSONObject SvcPhoneitem = item.getJSONObject("SvcPhone");
						UserData.arrNumber[i] = SvcPhoneitem.getString("Number");
						UserData.arrExtension[i] = SvcPhoneitem.getString("Extension");
					}
					if (item.has("PPowerTelco")) {
						UserData.arrPPowerTelco[i] = item.getInt("PPowerTelco");
					}
					if (item.has("SoftSwitch")) {
						UserData.arrSoftSwitch[i] = item.getInt("SoftSwitch");
					}
					if (item.has("ServiceType")) {
						UserData.arrServiceType[i] = item.getInt("ServiceType");
					}
				}
			}
		} catch (JSONException e2) {
			return false;
		}
		return true;
	}

	public static boolean jsonVoiceMailSVCID() {
		try {
			JSONArray json_list_root = null;
			// Here the body must be a top-level array, unlike jsonUserData; an object body makes
			// the method return false.
			json_list_root = new JSONArray(Commons.JSON);
			Commons.arrJson = json_list_root.length();
			// Initialize Array size
			VoiceMailData.initializeVoiceMailData();
			JSONObject item;
			for (int i = 0; i < json_list_root.length(); i++) {
				// Null entries and absent keys leave those VoiceMailData slots as they were,
				// matched to the JSON by the same index i.
				if (!json_list_root.isNull(i)) {
					item = json_list_root.getJSONObject(i);
					if (item.has("MessageNumber")) {
						VoiceMailData.MessageNumber[i] = item.getInt("MessageNumber");
					}
					if (item.has("ReceivedDate")) {
						VoiceMailData.ReceivedDate[i] = item.getString("ReceivedDate");
					}
					if (item.has("ReceivedTime")) {
						VoiceMailData.ReceivedTime[i] = item.getString("ReceivedTime");
					}
					if (item.has("MessageID")) {
						VoiceMailData.MessageID[i] = item.getString("MessageID");
					}
					if (item.has("MessageIsSeen")) {
						VoiceMailData.MessageIsSeen[i] = item.getBoolean("MessageIsSeen");
					}
					if (item.has("MessageFrom")) {
						VoiceMailData.MessageFrom[i] = item.getString("MessageFrom");
					}
					if (item.has("MessageDuration")) {
						VoiceMailData.MessageDuration[i] = item.getString("MessageDuration");
					}
					if (item.has("MessageSize")) {
						VoiceMailData.MessageSize[i] = item.getInt("MessageSize");
					}
					if (item.has("IsFaxMessage")) {
						VoiceMailData.IsFaxMessage[i] = item.getBoolean("IsFaxMessage");
					}
				}
			}
		} catch (JSONException e2) {
			return false;
		}
		return true;
	}

	public static void jsonVoiceMailSetting() {
		try {
			if (Commons.JSON != null) {
				// An empty body returns without touching the settings.
				if (Commons.JSON.equals("") || Commons.JSON.equals(null)) {
					return;
				} else {
					jObject = new JSONObject(Commons.JSON);
					// Keys are read in order and each is required. If SendFaxFile is missing,
					// ForwardEmail and NotifyEmail already hold new values while the four booleans
					// keep their old ones, and the exception is dropped without any trace.
					VoiceMailSettingData.ForwardEmail = jObject.getString("ForwardEmail");
					VoiceMailSettingData.NotifyEmail = jObject.getString("NotifyEmail");
					VoiceMailSettingData.SendFaxFile = jObject.getBoolean("SendFaxFile");
					VoiceMailSettingData.SendFaxNotify = jObject.getBoolean("SendFaxNotify");
					VoiceMailSettingData.SendVoicemailFile = jObject.getBoolean("SendVoicemailFile");
					VoiceMailSettingData.SendVoicemailNotify = jObject.getBoolean("SendVoicemailNotify");
				}
			}
		} catch (JSONException e2) {
		}
	}

	/**
	 * Stores the audio response and reports whether it is non-empty.
	 * @return true if audio data was received
	 */
	public static boolean jsonVoiceMailAudio() {
		try {
			// The raw body is stored as-is, not parsed. Commons.JSON must be non-null, because the
			// trim below sits outside any try.
			VoiceMailData.VoiceMailAudio = Commons.JSON;
		} catch (Exception e) {
		}
		// A whitespace-only body counts as no audio.
		if (VoiceMailData.VoiceMailAudio.trim().length() == 0) {
			return false;
		} else {
			return true;
		}
	}


	public static void jsonVoiceMailMetaSetting() {
		try {
			if (Commons.JSON != null) {
				// The same partial-update rule applies: a missing key stops the assignments at
				// that point and is only logged.
				jObject = new JSONObject(Commons.JSON);
				VoiceMailSettingData.NotificationsEnabled = jObject.getBoolean("NotificationsEnabled");
				VoiceMailSettingData.SaveMessageOnSend = jObject.getBoolean("SaveMessageOnSend");
				VoiceMailSettingData.NotificationDestination = jObject.getString("NotificationDestination");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void jsonVoiceMailPurger() {
		try {
			// Unlike jsonVoiceMailSetting, an empty body is not screened out; it throws
			// JSONException, which is only logged, so all four fields stay unchanged.
			jObject = new JSONObject(Commons.JSON);
			VoiceMailSettingData.WarningPercentFull = jObject.getInt("WarningPercentFull");
			VoiceMailSettingData.DaysToKeepMessages = jObject.getInt("DaysToKeepMessages");
			VoiceMailSettingData.WarningEmail = jObject.getString("WarningEmail");
			VoiceMailSettingData.IsDeleteOnPercentExceeded = jObject.getBoolean("IsDeleteOnPercentExceeded");
		} catch (JSONException e) {
			e.printStackTrace();	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
}
