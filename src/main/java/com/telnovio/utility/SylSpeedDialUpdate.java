/*
 * Sets or clears one contact's speed dial by sending the whole contact back to the server.
 * getSylContacts fetches the contact list with a GET and finds the first entry whose ContactID
 * matches. It copies that entry's fields into instance fields, builds a JSON body whose SpeedDial
 * member is either null or a new speed-dial object, and POSTs that body. Both requests go through
 * SecureServiceRequest, so the method overwrites Commons.ApiCall, Commons.ApiCallFor, Commons.JSON
 * and JsonStrings.jsonString along the way. quote and number render the values so that absent ones
 * appear as JSON null.
 */
package com.telnovio.utility;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields persist on the instance, and each call clears them first, so a key absent from a later
 * contact is posted as null.
 */
public class SylSpeedDialUpdate {

	/**
	 * These hold the matched contact's values between reading them and building the body; there is
	 * no field for MiddleName.
	 */
	private String ContactID, MobileNumber, FullName, LastName, Group, CustomNumber1, PrimaryNumber, WorkNumber,CustomNumber2,
			HomeNumber1, HomeNumber2, update;
	/**
	 * Both stay 0 when the contact lacks the key, and are then posted as 0.
	 */
	private int ContactType, PrimaryNumberType;
	/**
	 * postis is an instance field, cleared at each call. A call that finds no match returns false.
	 */
	private boolean IsBlocked, postis = false;

    /**
     * A null value becomes JSON null.
     */
    private static String quote(String value) {
        // JSONObject.quote adds surrounding quotes and escapes quotes and backslashes, so O"Neil
        // becomes "O\"Neil".
        return value == null ? "null" : JSONObject.quote(value);
    }

    /**
     * null becomes a bare null. "42" and "-3.5" stay unquoted numbers, while "+1 555" and "0207",
     * which JSON can't hold as a number, are quoted as strings.
     */
    private static String number(String value) {
        // The pattern has no exponent part and requires digits after a dot, so "1e5" and "5." are
        // quoted as strings as well.
        if (value == null || value.matches("-?(0|[1-9]\\d*)(\\.\\d+)?")) {
            return String.valueOf(value);
        }
        return JSONObject.quote(value);
    }

    /**
     * This function gets all contacts, matches "contactID" and posts a Json String that removes or sets its speed dial number
     * @param matchContactID contact to update
     * @param isUpdate true to clear the speed dial, false to set it
     */
    public boolean getSylContacts(String matchContactID, int DialIndex, String DisplayIndex, boolean isUpdate, Context context) {
        ContactID = MobileNumber = FullName = LastName = Group = CustomNumber1 = PrimaryNumber = WorkNumber = CustomNumber2
                = HomeNumber1 = HomeNumber2 = update = null;
        ContactType = PrimaryNumberType = 0;
        IsBlocked = postis = false;
        // The list is fetched from ApiCall plus SVCID and "/false"; with SVCID "123" the path ends
        // in "123/false".
        Commons.ApiCall = "https://api.example/contacts/syl/";
        Commons.ApiCallFor = Commons.SVCID + "/" + false;
        boolean UserData = SecureServiceRequest.makeUserDataRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID, context);
        if (UserData) {
            try {
                // The GET body must be a top-level array; anything else throws JSONException, and
                // the method returns false without posting.
                JSONArray SysContactListArray = new JSONArray(Commons.JSON);
                for (int i = 0; i < SysContactListArray.length(); i++) {
                    // Every entry must be an object with a ContactID, or getJSONObject or
                    // getString throws and ends the whole search, even if a later entry would have
                    // matched.
                    JSONObject item = SysContactListArray.getJSONObject(i);
                    // matchContactID must be non-null, since a NullPointerException here is not
                    // caught; the comparison is exact and case-sensitive.
                    if (matchContactID.equals(item.getString("ContactID"))){

                        // Always true at this point, because the getString in the match test would
                        // otherwise have thrown.
                        if(item.has("ContactID")){
                            ContactID = item.getString("ContactID");
                        }

                        if(item.has("FullName")){

                            // If FullName is present but not an object, such as JSON null,
                            // getJSONObject throws and nothing is posted; the same holds for
                            // PhoneNumbers below.
                            if(item.getJSONObject("FullName").has("FirstName")){
                                FullName = item.getJSONObject("FullName").getString("FirstName");
                            }

                            if(item.getJSONObject("FullName").has("MiddleName")){
                            }

                            if(item.getJSONObject("FullName").has("LastName")){
                                LastName = item.getJSONObject("FullName").getString("LastName");
                            }
                        }

                        if(item.has("ContactType")){
                            ContactType = item.getInt("ContactType");
                        }

                        if(item.has("Group")){
                            Group = item.getString("Group");
                        }

                        if(item.has("PrimaryNumber")){
                            PrimaryNumber = item.getString("PrimaryNumber");
                        }

                        if(item.has("PrimaryNumberType")){
                            PrimaryNumberType = item.getInt("PrimaryNumberType");
                        }

                        if(item.has("PhoneNumbers")){

                            if(item.getJSONObject("PhoneNumbers").has("HomeNumber1")){
                                HomeNumber1 = item.getJSONObject("PhoneNumbers").getString("HomeNumber1");
                            }

                            if(item.getJSONObject("PhoneNumbers").has("HomeNumber2")){
                                HomeNumber2 = item.getJSONObject("PhoneNumbers").getString("HomeNumber2");
                            }

                            if(item.getJSONObject("PhoneNumbers").has("MobileNumber")){
                                MobileNumber = item.getJSONObject("PhoneNumbers").getString("MobileNumber");
                            }

                            if(item.getJSONObject("PhoneNumbers").has("CustomNumber1")){
                                CustomNumber1 = item.getJSONObject("PhoneNumbers").getString("CustomNumber1");
                            }

                            if(item.getJSONObject("PhoneNumbers").has("CustomNumber2")){
                                CustomNumber2 = item.getJSONObject("PhoneNumbers").getString("CustomNumber2");
                            }

                            if(item.getJSONObject("PhoneNumbers").has("WorkNumber")){
                                WorkNumber = item.getJSONObject("PhoneNumbers").getString("WorkNumber");
                            }
                        }

                        if(item.has("IsBlocked")) {
                            IsBlocked = item.getBoolean("IsBlocked");
                        }

                        // Both bodies repeat every contact field read above; only the SpeedDial
                        // member differs.
                        if (isUpdate) {
                            // String fields go through quote, so an absent one is sent as null.
                            // ContactType, PrimaryNumberType and IsBlocked go in unquoted, as 0 or
                            // false when absent. MiddleName is sent as null whatever the contact
                            // held.
                            update = "{\"ContactID\":" + quote(ContactID) + ",\"FullName\":{\"FirstName\":"
                                    + quote(FullName) + ",\"MiddleName\":null,\"LastName\":"
                                    + quote(LastName) + "},\"ContactType\":" + ContactType
                                    + ",\"Group\":" + quote(Group) + ",\"PrimaryNumber\":"
                                    + quote(PrimaryNumber) + ",\"PrimaryNumberType\":" + PrimaryNumberType
                                    + ",\"PhoneNumbers\":{\"HomeNumber1\":" + quote(HomeNumber1)
                                    + ",\"HomeNumber2\":" + quote(HomeNumber2) + ",\"MobileNumber\":"
                                    + quote(MobileNumber) + ",\"CustomNumber1\":" + quote(CustomNumber1)
                                    + ",\"CustomNumber2\":" + quote(CustomNumber2)
                                    + ",\"WorkNumber\":" + quote(WorkNumber) + "},"
                                    + "\"SpeedDial\":null,"
                                    + "\"IsBlocked\":" + IsBlocked + "}";

                        } else {

                            // DialIndex goes in as a bare int and DisplayIndex as a quoted string.
                            // PrimaryNumber 5551234 is sent as the string "5551234" at the top
                            // level but through number() as the bare number 5551234 inside
                            // SpeedDial, while "+1 555" stays a string in both places.
                            update = "{\"ContactID\":" + quote(ContactID) + ",\"FullName\":{\"FirstName\":"
                                    + quote(FullName) + ",\"MiddleName\":null,\"LastName\":"
                                    + quote(LastName) + "},\"ContactType\":" + ContactType
                                    + ",\"Group\":" + quote(Group) + ",\"PrimaryNumber\":"
                                    + quote(PrimaryNumber) + ",\"PrimaryNumberType\":" + PrimaryNumberType
                                    + ",\"PhoneNumbers\":{\"HomeNumber1\":" + quote(HomeNumber1)
                                    + ",\"HomeNumber2\":" + quote(HomeNumber2) + ",\"MobileNumber\":"
                                    + quote(MobileNumber) + ",\"CustomNumber1\":" + quote(CustomNumber1)
                                    + ",\"CustomNumber2\":" + quote(CustomNumber2)
                                    + ",\"WorkNumber\":" + quote(WorkNumber) + "}," +
                                    "\"SpeedDial\":{\"ContactID\":" + quote(ContactID)
                                    + ",\"DialIndex\":" + DialIndex
                                    + ",\"DisplayIndex\":" + quote(DisplayIndex) + ",\"FirstName\":"
                                    + quote(FullName) + ",\"LastName\":"
                                    + quote(LastName) + ",\"PrimaryNumber\":"
                                    + number(PrimaryNumber) + "},\"IsBlocked\":" + IsBlocked + "}";
                        }

                        // The POST goes to ApiCall plus SVCID alone, without the "/false" suffix.
                        // The statics must be set here because makeUserDataPostRequest reads them,
                        // and the POST then replaces Commons.JSON with its own response.
                        Commons.ApiCall = "https://api.example/contacts/syl/";
                        Commons.ApiCallFor = Commons.SVCID;
                        // The body reaches the POST only through this static field.
                        JsonStrings.jsonString = update;
                        postis = SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID, context);
                        // Later entries with the same ContactID are never posted.
                        break; // matching contact handled, stop searching
                    }
                }
            } catch (JSONException e) {
                // Every JSONException comes before any POST, so postis is still false here and
                // nothing has been sent.
                e.printStackTrace();
            }
        }
           // False when the GET fails, no entry matches, parsing fails, or the POST reports
           // failure.
           return postis;
    }
}
