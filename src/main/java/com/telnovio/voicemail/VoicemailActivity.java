/*
 * Shows the voicemail and fax messages of the selected phone line in a list, with Commons as
 * shared global state for request targets and the VoiceMailData arrays as the parsed results.
 * onCreate builds the line spinner, either from UserData or from saved preferences, and starts a
 * VoiceMailTask. Picking a line, resuming, pulling to refresh and a finished delete each run the
 * request again off the UI thread. VoiceMailTask posts a fresh VoiceMailAdapter to the list on the
 * UI thread. A tap opens OpenPdf for faxes or VoiceMailPlay otherwise, passing the row index; a
 * long press shows a delete dialog for that row.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.PhoneNumber;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.TimeFormat;
import com.telnovio.utility.UserData;
import com.telnovio.utility.VoiceMailData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The activity is the click listener for row views, the spinner's selection listener and the
 * pull-to-refresh listener.
 */
public class VoicemailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView listVoiceCalls;
	private SharedPreferences pref;
	/**
	 * Formatted numbers shown in the spinner; index i matches Commons.svcArray index i, which
	 * onItemSelected relies on.
	 */
	ArrayList<String> lineNumbers = new ArrayList<String>();
	/**
	 * Rebuilt after each successful load, sized by Commons.arrJson.
	 */
	private String[] strMessageNumber;
	ProgressBar progressVoice;
	RelativeLayout ParentLayoutVoiceMail;
	SwipeRefreshLayout swipeLayout;
	public boolean jsonParsing;
	/**
	 * Written from both VoiceMailTask and the delete thread, and holds whichever request finished
	 * last.
	 */
	public boolean UserDataBoolean;
	AlertDialog alert;
	/**
	 * Row index stored by onLong just before the dialog is shown, then read by the dialog's Delete
	 * option.
	 */
	int position;
	String voiceMailTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_voicemail);

		ParentLayoutVoiceMail = (RelativeLayout) findViewById(R.id.ParentLayoutVoiceMail);

		timeFormat();

		listVoiceCalls = (ListView) findViewById(R.id.listVoiceMails);
		progressVoice = (ProgressBar) findViewById(R.id.progressVoice);
		
		// This file holds the saved line and service lists and the login fields that logOut
		// clears.
		pref = getSharedPreferences("PPPrefsFile", Context.MODE_PRIVATE);
		// Runs the platform request once at start, off the UI thread and before the list loads
		// (tasks run one at a time); its reply sets Commons.isMeta, which picks the settings screen
		// in the menu.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				metaDataHeaders(Commons.ContentType, Commons.AppName, Commons.AppID,
						Commons.UserID);
				return null;
			}
		}.execute();
	
		// One dialog is built here and reused for every long press; the row it acts on comes from
		// the position field, not from the dialog.
		final CharSequence[] options = { "Delete" };
		AlertDialog.Builder builder = new AlertDialog.Builder(VoicemailActivity.this);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int option) {
				// The option index is ignored because the dialog has only one option.
				deleteVoiceMail(position);

			}
		});
		alert = builder.create();

		// Cancel on outside touch
		alert.setCanceledOnTouchOutside(true);
		
		listVoiceCalls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

				Intent intent;
				Bundle bundle = new Bundle();
				bundle.putInt("VoiceMail", pos);

				// pos indexes the VoiceMailData arrays, so IsFaxMessage[pos] picks the screen, and
				// the same index is passed under the key "VoiceMail".
				if (VoiceMailData.IsFaxMessage[pos]) {
					intent = new Intent(VoicemailActivity.this, OpenPdf.class);
				} else {
					intent = new Intent(VoicemailActivity.this,
							VoiceMailPlay.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);

			}

		});
       // onResume runs right after onCreate and starts its own task as well.
       new VoiceMailTask().execute();

		// ****************************Line item for
		// voicemail*************************************

		Set<String> storedLines = pref.getStringSet("LineNumbers", null);
		// With nothing stored, the line list is built from the first Commons.arrLineSelectCount
		// entries of the UserData arrays and then saved. Otherwise it is restored from the
		// "LineNumbers" and "PPSvc" sets, whose entries begin with their position ("000:"), as
		// the sets keep no order.
		if (storedLines == null || storedLines.isEmpty()) {
			try {

				// If a UserData array is null, the NullPointerException is caught and the lists
				// keep whatever was added before it.
				for (int f = 0; f < Commons.arrLineSelectCount; f++) {
					lineNumbers.add(PhoneNumber.getFormattedNumber(String
							.valueOf(UserData.arrNumber[f])));
					Commons.svcArray
							.add(String.valueOf(UserData.arrServiceID[f]));
					Commons.lineArray.add(String
							.valueOf(UserData.arrNumber[f]));
				}
				Set<String> set = new HashSet<String>();
				Set<String> setLines = new HashSet<String>();
				for (int f = 0; f < lineNumbers.size(); f++) {
					// Index 2 with service ID s gives "002:s"; zero padding keeps string order
					// equal to index order for indexes up to 999, which the TreeSet restore below
					// depends on.
					set.add(String.format("%03d:%s", f, Commons.svcArray.get(f)));
					setLines.add(String.format("%03d:%s", f, lineNumbers.get(f)));
				}
			 
				// Lists are saved only when at least one line was found, so an empty result is
				// rebuilt on the next start.
				if (Commons.svcArray.size() > 0) {
					 
					pref.edit().putStringSet("PPSvc", set).commit();
					
					pref.edit().putStringSet("LineNumbers", setLines).commit();
					 
				}
			} catch (NullPointerException e) {
			}
		} else {
			// The TreeSet sorts entries by their prefix, so "009:" comes before "010:", and the
			// substring after the first ':' drops that prefix.
			for (String line : new TreeSet<String>(pref.getStringSet("LineNumbers", null))) {
				lineNumbers.add(line.substring(line.indexOf(':') + 1));
			}
			for (String svc : new TreeSet<String>(pref.getStringSet("PPSvc", null))) {
				Commons.svcArray.add(svc.substring(svc.indexOf(':') + 1));
			}
			 }
		Spinner spinner = (Spinner) findViewById(R.id.spinner_line_in_use);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lineNumbers);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Once laid out, the spinner reports its first item through onItemSelected, which sets the
		// line and starts a load.
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setClickable(true);
		spinner.setOnItemSelectedListener(this);
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
	}
	// ********************************************METADATA REQUEST******************************************
	private void metaDataHeaders(String ContentType, String AppName,
			String AppID, String UserID) {

		// The request reads its target from Commons.ApiCall and Commons.ApiCallFor, so both are
		// set just before the call.
		Commons.ApiCall = "https://mob-api.voiceline.example/voicemail/platform/";
		Commons.ApiCallFor = Commons.SVCID;

		boolean Meta = SecureServiceRequest.makeUserDataRequest(ContentType,
				AppName, AppID, UserID, getApplicationContext());

		try {
			if (Meta) {
				// Commons.JSON holds the reply: "0" clears isMeta and any other integer sets it. A
				// non-numeric reply, or a failed request, leaves isMeta unchanged.
				int platform = Integer.valueOf(Commons.JSON);
				if (platform == 0) {
					Commons.isMeta = false;
				} else {
					Commons.isMeta = true;
				}
			}
		} catch (NumberFormatException e) {

		}
	}
	
	@Override
	public void onRefresh() {
		// The refresh indicator stays for 5000 ms; only after that is it hidden and a new load
		// started.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                // User Data Request
            	new VoiceMailTask().execute();
            }
        }, 5000);
	}

	// ************************************************ON PAUSE********************************************
	@Override
	public void onPause() {
		super.onPause();

	}

	// ************************************************ON RESUME********************************************
	@Override
	protected void onResume() {
		// Reloads the list each time the screen returns to the front, for example after
		// VoiceMailPlay closes.
		super.onResume();

		new VoiceMailTask().execute();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The list stays hidden until the new line's task posts an adapter; on a failed request it
		// stays hidden.
		listVoiceCalls.setVisibility(View.GONE);
		try {
			  
			// position indexes both svcArray and UserData.arrNumber. If arrNumber is null, SVCID
			// is already set when the exception is caught and LineInUse keeps its old value.
			Commons.SVCID = Commons.svcArray.get(position);
		 
			Commons.LineInUse = String.valueOf(UserData.arrNumber[position]);
		 
		} catch (NullPointerException e) {

		}

		new VoiceMailTask().cancel(true);
		new VoiceMailTask().execute();
	}

	// Options menu for voicemail settings and log out
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
		// Both items use id 0, so onOptionsItemSelected tells them apart by title; changing a
		// title here needs the same string changed there.
		menu.add(0, 0, 0, "Voicemail Settings").setIcon(R.drawable.bv_save);
		menu.add(0, 0, 0, "Log out").setIcon(R.drawable.bv_save);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		pref = getSharedPreferences("PPPrefsFile", Context.MODE_PRIVATE);
		// Unless the user chose to be remembered, leaving the screen by Back also clears the saved
		// login.
		if (!pref.getBoolean("Remember_chk", false)) {

			logOut();

		}
		finish();
	}

	void logOut() {
		pref = getSharedPreferences("PPPrefsFile", Context.MODE_PRIVATE);
		Commons.SVCID = "";
		Commons.svcArray.clear();
		Commons.UserID = "";
		Commons.ApiCallFor = "";
		Commons.JSON = "";
		strMessageNumber = null;
		listVoiceCalls = null;
		// Passing null to putStringSet removes the key, so the next onCreate takes the branch that
		// rebuilds the line list from UserData.
		pref.edit().putString("PPuser", "")
				.putStringSet("LineNumbers", null)
				.putString("PPuserpass", "")
				.putString("PPuserid", "")
				.putBoolean("Remember_chk", false).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence title = item.getTitle();
		if (title.equals("Voicemail Settings")) {
			// isMeta comes from the platform request started in onCreate and keeps its prior value
			// until that reply is parsed.
			if (!Commons.isMeta) {
				startActivity(new Intent(getApplicationContext(), VoiceMailSetting.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						VoiceMailSettingMeta.class));
			}
		} else if (title.equals("Log out")) {
			logOut();
			finish();
		}
         return super.onOptionsItemSelected(item);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	 

	/**
	 * Parses voiceMailTime with "hh/mm/ss" and formats it again; "07/05/09" returns "07/05/09",
	 * while a lenient parse of "13/00/00" gives 1 PM and returns "01/00/00". A null or unparsable
	 * input returns null.
	 */
	public String timeFormat() {
		SimpleDateFormat df = new SimpleDateFormat("hh/mm/ss");
		Date today;
		String time = null;
		try {
			today = df.parse(voiceMailTime);
			time = df.format(today);
		} catch (Exception e) {
		}
		return time;

	}

	// *******************************AsyncTask to show
	// voicemails********************************************
	private class VoiceMailTask extends
			AsyncTask<Context, Integer, Boolean> {

		@Override
		protected  void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Context... params) {

			// ApiCallFor is the selected line's service ID, so the reply lists that line's
			// messages.
			Commons.ApiCall = "https://mob-api.voiceline.example/voicemail/";
			Commons.ApiCallFor = Commons.SVCID;

			UserDataBoolean = SecureServiceRequest.makeUserDataRequest(
					Commons.ContentType, Commons.AppName, Commons.AppID,
					Commons.UserID, VoicemailActivity.this);
			if (UserDataBoolean) {

				// Commons.arrJson, read next, sizes strMessageNumber and bounds the copy of
				// VoiceMailData.MessageNumber.
				jsonParsing = JsonParsing.jsonVoiceMailSVCID();

				strMessageNumber = new String[Commons.arrJson];
				try {

					for (int i = 0; i < Commons.arrJson; i++) {

						strMessageNumber[i] = String
								.valueOf(VoiceMailData.MessageNumber[i]);

					}

					// The adapter is built on the worker thread, but it is attached through post
					// because views may only be changed on the UI thread.
					final VoiceMailAdapter va = new VoiceMailAdapter();
					listVoiceCalls.post(new Runnable() {

						public void run() {
							listVoiceCalls.setVisibility(View.VISIBLE);
							listVoiceCalls.setAdapter(va);
						}
					});

					listVoiceCalls.post(new Runnable() {
						public void run() {
							listVoiceCalls.setVisibility(View.VISIBLE);
							listVoiceCalls.setAdapter(va);
						}
					});

				} catch (NullPointerException e) {

				}
			} else {
				// On a failed request the list is hidden and a toast names the line in use.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							listVoiceCalls.setVisibility(View.GONE);
							makeToast("No voicemails for: "+Commons.LineInUse);
						} catch (NullPointerException e) {
						}
					}
				});
			}
			// The result is always null, and onPostExecute does nothing with it.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Inflates a custom toast view with the app icon and message. It touches views, so background
	 * callers reach it through runOnUiThread.
	 */
	public void makeToast(String message) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_conn_error,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		if (Commons.isBroadvoice) {
			image.setImageResource(R.drawable.bv_icon);
		} else {
			image.setImageResource(R.drawable.pp_icon);
		}

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * pos indexes VoiceMailData.MessageNumber; a service ID s and message number 42 give the path
	 * "delete/s/42". The request runs on a plain thread, and the UI is updated only through
	 * runOnUiThread.
	 */
	public void deleteVoiceMail(final int pos) {

		new Thread(new Runnable() {
			public void run() {
				Commons.ApiCall = "https://mob-api.voiceline.example/voicemail/";
				Commons.ApiCallFor = "delete/" + Commons.SVCID + "/"
						+ VoiceMailData.MessageNumber[pos];

				UserDataBoolean = SecureServiceRequest
						.makeUserDataRequest(Commons.ContentType,
								Commons.AppName, Commons.AppID, Commons.UserID,
								getApplicationContext());

				if (UserDataBoolean) {

					runOnUiThread(new Runnable() {

						public void run() {
							makeToast("Deleted successfully");
						}
					});
					runOnUiThread(new Runnable() {

						public void run() {
							// Calling onResume directly starts a new VoiceMailTask, so the list
							// reloads without the deleted message.
							onResume();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							makeToast("Unable to delete");

						}
					});

				}

			}
		}).start();
	}

	void onLong(View v) {
		// getView stores the row position as the view's tag; the tag is read back through its
		// string form.
		position = Integer.parseInt(v.getTag().toString());
		alert.show();

	}

	// ************************************* ON CLICK
	// LISTENER*****************************************
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		// Only image views open a message here. The row layout and labels also use this listener
		// but fail the check, so taps on them do nothing in this method.
		if (v instanceof ImageView) {
			// The (Integer) cast works because getView sets each tag from an int, which is boxed
			// to Integer.
			if (VoiceMailData.IsFaxMessage[(Integer) v.getTag()]) {
				intent = new Intent(this, OpenPdf.class);
			} else {
				intent = new Intent(this, VoiceMailPlay.class);
			}
			bundle = new Bundle();
			bundle.putInt("VoiceMail", Integer.parseInt(v.getTag().toString()));
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	// ********************************Adapter for
	// voicemails************************************************
	class VoiceMailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int i = 0;
			try {
				// When MessageFrom is null, the exception is caught and the list shows no rows.
				i = VoiceMailData.MessageFrom.length;
			} catch (Exception e) {

			}
			return i;

		}

		/**
		 * Rows read VoiceMailData directly by position, so no item object or id is needed.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		class ViewHolder {
			public TextView lblVoiceMailNumber;
			public TextView lblVoiceMailDuaration;
			public ImageView imgVoicemailPic;
			public ImageView imgPlay;
			public RelativeLayout rellayout_voicemail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when there is none to reuse, with the layout chosen by a
			// Commons flag. Its ViewHolder is kept in the tag so later binds skip the view
			// lookups.
			if (convertView == null) {

				if (Commons.isBroadvoice) {
					convertView = LayoutInflater.from(VoicemailActivity.this)
							.inflate(R.layout.bv_voicemail_list, null, false);

				} else {
					convertView = LayoutInflater.from(VoicemailActivity.this)
							.inflate(R.layout.pp_voicemail_list, null, false);

				}
				viewHolder = new ViewHolder();
				viewHolder.lblVoiceMailNumber = (TextView) convertView
						.findViewById(R.id.lblVoiceMailNumber);
				viewHolder.lblVoiceMailNumber.setTextSize(12);
				viewHolder.lblVoiceMailDuaration = (TextView) convertView
						.findViewById(R.id.lblVoiceMailDuaration);
				viewHolder.imgVoicemailPic = (ImageView) convertView
						.findViewById(R.id.imgVoicemailPic);

				viewHolder.imgPlay = (ImageView) convertView
						.findViewById(R.id.imgPlay);
				viewHolder.rellayout_voicemail = (RelativeLayout) convertView
						.findViewById(R.id.rellayout_voicemail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// Tags are set again on every bind because a recycled view can be shown for a
			// different position.
			viewHolder.lblVoiceMailDuaration.setTag(position);
			viewHolder.lblVoiceMailNumber.setTag(position);
			viewHolder.imgVoicemailPic.setTag(position);
			viewHolder.imgPlay.setTag(position);
			viewHolder.imgPlay.setTag(position);
			viewHolder.rellayout_voicemail.setTag(position);

			// Returning true consumes the long press, so no click is sent after it.
			viewHolder.lblVoiceMailDuaration
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {

							onLong(v);

							return true;
						}
					});

			// Long click on any part of the row opens the delete dialog
			viewHolder.lblVoiceMailNumber
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							onLong(v);

							return true;
						}
					});

			viewHolder.imgPlay.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					onLong(v);

					return true;
				}
			});

			viewHolder.imgVoicemailPic
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							onLong(v);

							return true;
						}
					});

			viewHolder.rellayout_voicemail
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {

							onLong(v);

							return true;
						}
					});

			viewHolder.lblVoiceMailNumber.setText(PhoneNumber
					.getFormattedNumber(VoiceMailData.MessageFrom[position]));

			// Date D, time t and duration "0:30" give "D - " followed by the formatted t and then
			// " (0:30)".
			viewHolder.lblVoiceMailDuaration
					.setText(VoiceMailData.ReceivedDate[position]
							+ " - "
							+ TimeFormat
									.timeFormat(VoiceMailData.ReceivedTime[position])
							+ " ("
							+ VoiceMailData.MessageDuration[position] + ")");
			// Fax rows get the fax icon whatever the flag; voicemail rows get the icon for the
			// flag's brand.
			if (VoiceMailData.IsFaxMessage[position]) {
				viewHolder.imgVoicemailPic.setImageResource(R.drawable.pp_fax);
			} else {
				if (Commons.isBroadvoice) {
					viewHolder.imgVoicemailPic
							.setImageResource(R.drawable.bv_vmpic);
				} else {
					viewHolder.imgVoicemailPic
							.setImageResource(R.drawable.pp_vmpic);
				}
			}

			// Taps on any part of the row go to the activity's onClick with the row position as
			// the tag.
			viewHolder.rellayout_voicemail
					.setOnClickListener(VoicemailActivity.this);
			viewHolder.imgPlay.setOnClickListener(VoicemailActivity.this);
			viewHolder.lblVoiceMailDuaration
					.setOnClickListener(VoicemailActivity.this);
			viewHolder.lblVoiceMailNumber
					.setOnClickListener(VoicemailActivity.this);
			viewHolder.imgVoicemailPic
					.setOnClickListener(VoicemailActivity.this);

			return convertView;

		}
	}

}
