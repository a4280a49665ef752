/*
 * Reads the signed-in user id from private preferences, or finishes at once with a toast when none
 * is stored. Otherwise it fetches and parses that user's line data on an AsyncTask. When that
 * works, it sets the first line as the current service and number in shared static state and
 * starts the voicemail list. It finishes in every case.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.Credentials;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.UserData;

/**
 * Stands in for the phone app's sign-in hand-off: loads the stored user's lines, makes the first
 * one current and opens the voicemail list.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing preference reads as the empty string, which the next line treats as "no user".
		Commons.UserID = getSharedPreferences(Credentials.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Credentials.PREF_USERID, "");
		if (Commons.UserID.length() == 0) {
			Toast.makeText(this, "No user signed in", Toast.LENGTH_LONG).show();
			finish();
		} else {
			new UserDataTask().execute();
		}
	}

	/**
	 * doInBackground does the network call and parse off the main thread; onPostExecute then
	 * touches the UI and the shared line fields.
	 */
	private class UserDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The request is not given a URL, so the address and the id it is for are set in these
			// shared fields just before the call.
			Commons.ApiCall = "https://mob-api.voiceline.example/userdata/";
			Commons.ApiCallFor = Commons.UserID;
			// && short-circuits: parsing runs only after a successful request, and the result also
			// needs a positive Commons.arrJson.
			return SecureServiceRequest.makeUserDataRequest(Commons.ContentType, Commons.AppName,
					Commons.AppID, Commons.UserID, LauncherActivity.this)
					&& JsonParsing.jsonUserData() && Commons.arrJson > 0;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			if (loaded) {
				// Index 0 selects the first line; the service id and number are read from the same
				// index so they describe one line.
				UserData.LineSelect = 0;
				Commons.SVCID = String.valueOf(UserData.arrServiceID[0]);
				Commons.LineInUse = UserData.arrNumber[0];
				startActivity(new Intent(LauncherActivity.this, VoicemailActivity.class));
			} else {
				Toast.makeText(LauncherActivity.this, "Unable to load the lines of user " + Commons.UserID,
						Toast.LENGTH_LONG).show();
			}
			// Finishing on both paths keeps the launcher from staying on screen; the hosted tests
			// wait on isFinishing for this reason.
			finish();
		}
	}
}
