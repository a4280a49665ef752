/*
 * Shows and edits a user's voicemail settings in two groups: mailbox delivery and notification
 * options, and purge rules for message age and mailbox fill level. On start, background threads
 * fetch both groups in turn, locked on this activity, and parse each reply into the static
 * VoiceMailSettingData fields. A Handler on the UI side then closes the progress dialog and fills
 * the form. Saving runs on a new thread that posts the two groups back as separate JSON bodies and
 * reports each result in a custom toast. Requests are set up through shared static fields in
 * Commons, which is why each call assigns them just before it runs.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.EmailFormatting;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.JsonStrings;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.ServiceRequest;
import com.telnovio.utility.VoiceMailSettingData;

public class VoiceMailSetting extends Activity implements ServiceRequest{
	
	/**
	 * ApiCall holds the endpoint of the next fetch; userDataHeaders copies it into
	 * Commons.ApiCall, so it is set inside the same lock as the request that uses it.
	 */
	private String ApiCall,  ApiCallFor;
	String updater;
	/**
	 * valueSet turns true once the settings fetch has been sent, which releases a waiting Purger;
	 * dataValue turns true only after the purger reply is parsed, and both the handler and
	 * displayData act only on it.
	 */
	private boolean dataValue, valueSet;
	
	EditText txtEmailAttachment, txtNoEmailAttachment, txtDeleteVoiceMail, txtVoiceMailBox, txtEmailNotification;
	RadioGroup radioQuota;
	RadioButton radioDelete, radioNotification, radioChoice;
	CheckBox radVoiceMail, radFax, radTextVoiceMail, radTextFax;
	Runnable runnable;
	Thread Setting, Purger;
	
	private ProgressDialog dialog = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler gets a message after each of the two fetches, but it fills the form only
			// once dataValue shows that the purger data has also been parsed.
			if (dataValue){
				dialog.dismiss() ;
				displayData();
			} 
		}
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		
		if (Commons.isBroadvoice) {
			setContentView(R.layout.bv_voicemail_setting);
			} else {
			setContentView(R.layout.pp_voicemail_setting);
			}    
		
		radioQuota = (RadioGroup)findViewById(R.id.radioQuota);
		radioDelete = (RadioButton)findViewById(R.id.radDelete);
		radioNotification = (RadioButton)findViewById(R.id.radNotification);
		// The dialog opened here is dismissed by the handler once both fetches are done.
		dialog = ProgressDialog.show(this,Commons.progTitle,Commons.progMessage);
		ApiCallFor=Commons.SVCID;
		// Each constructor starts its own thread at once, so creating the object is all that is
		// needed to launch a fetch.
		new Setting();
	    new Purger();
	    // Both flags are cleared after the threads above start, before the two background threads
	    // below run the same requests again; a Purger thread then waits for a Setting thread.
	    valueSet=false;
	    dataValue = false;
	   
		new Setting();
	    new Purger();
		
	}
	@Override
	public void loginHeaders(String ContentType, String AppName, String AppID, String Username, String Password) {
		
	}
	/**
	 * The fetch reads its URL and service id from Commons, so the ApiCall chosen by the calling
	 * method is copied there just before the request.
	 */
	@Override
	public void userDataHeaders(String ContentType, String AppName, String AppID, String UserID) {
		Commons.ApiCall = ApiCall;
		Commons.ApiCallFor =ApiCallFor;
		SecureServiceRequest.makeUserDataRequest(ContentType, AppName, AppID, UserID, getApplicationContext());
	}

	public void getSetting(){
		// Holding the activity's lock for the whole fetch stops the Setting and Purger threads
		// from overwriting each other's Commons.ApiCall while a request is running.
		synchronized(this) {
			ApiCall = "https://api.voiceline.example/voicemail/Settings/";
			userDataHeaders(Commons.ContentType,Commons.AppName,Commons.AppID,Commons.UserID);
			valueSet=true;
			JsonParsing.jsonVoiceMailSetting();
			// Wakes a Purger thread that is blocked in wait(), letting it take the lock once this
			// block ends.
			synchronized(this) { notify(); }
			handler.sendEmptyMessage(0);
			
		}
	}
	public void getPurger(){
		synchronized(this) {	
			// Wait until the settings request has completed
			 if (!valueSet){
					try {
						// wait() releases the activity's lock, so a Setting thread can enter
						// getSetting, set valueSet and call notify().
						synchronized(this) { wait(); }
					} catch (InterruptedException e) {
					}
				}
			ApiCall="https://api.voiceline.example/voicemail/purger/";
			userDataHeaders(Commons.ContentType,Commons.AppName,Commons.AppID,Commons.UserID);
			JsonParsing.jsonVoiceMailPurger();
			dataValue=true;
			handler.sendEmptyMessage(0);
			synchronized(this) { notify(); }
		}
	}
	public class Setting implements Runnable {
		public Setting() { new Thread(this, "Setting").start(); }
		@Override
		public void run() { getSetting();}
	}
	public class Purger implements Runnable {
		public Purger() { new Thread(this, "Purger").start(); }
		@Override
		public void run() { getPurger();}
	}
	public void displayData(){
 		boolean dataValueChanged = true ;
		// One length filter of 3 characters is shared by the days-to-keep and percent-full fields,
		// so each accepts at most three characters, such as 100.
		InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(3);
		// The loop ends after one pass in which dataValue is true; the handler calls this method
		// only in that state.
		while(dataValueChanged)
		{
			if (dataValue)
			{
				txtEmailAttachment = (EditText) findViewById(R.id.txtEmailAttachment); 		
				txtEmailAttachment.setKeyListener(new EmailFormatting());	
				txtNoEmailAttachment = (EditText) findViewById(R.id.txtNoEmailAttachment);
				txtNoEmailAttachment.setKeyListener(new EmailFormatting());
					
				txtDeleteVoiceMail = (EditText) findViewById(R.id.txtDeleteVoiceMail);   
				txtDeleteVoiceMail.setFilters(FilterArray);
				txtVoiceMailBox =(EditText) findViewById(R.id.txtVoiceMailBox); 
				txtVoiceMailBox.setFilters(FilterArray);
				txtEmailNotification =(EditText) findViewById(R.id.txtEmailNotification); 		
				txtEmailNotification.setKeyListener(new EmailFormatting());
	
				radVoiceMail = (CheckBox) findViewById(R.id.radVoiceMail);
				radFax = (CheckBox) findViewById(R.id.radFax);
				radTextVoiceMail = (CheckBox) findViewById(R.id.radTextVoiceMail);
				radTextFax =(CheckBox) findViewById(R.id.radTextFax);
				
				// Fields whose stored value is the text "null", in any case and with surrounding
				// spaces, are left empty in the form rather than showing that word.
				if (VoiceMailSettingData.ForwardEmail!=null) {
					if (!VoiceMailSettingData.ForwardEmail.trim().equalsIgnoreCase("null")) { 
						txtEmailAttachment.setText(VoiceMailSettingData.ForwardEmail);
						
					}
				}
				if (VoiceMailSettingData.NotifyEmail!=null) {
					if (!VoiceMailSettingData.NotifyEmail.trim().equalsIgnoreCase("null")) { 
						txtNoEmailAttachment.setText(VoiceMailSettingData.NotifyEmail);
					}
				}
				
				txtDeleteVoiceMail.setText(String.valueOf(VoiceMailSettingData.DaysToKeepMessages));
				txtVoiceMailBox.setText(String.valueOf(VoiceMailSettingData.WarningPercentFull));
				if (VoiceMailSettingData.WarningEmail!=null){
					txtEmailNotification.setText(VoiceMailSettingData.WarningEmail);
				}
				
				radVoiceMail.setChecked(VoiceMailSettingData.SendVoicemailFile);
				radFax.setChecked(VoiceMailSettingData.SendFaxFile);
				radTextVoiceMail.setChecked(VoiceMailSettingData.SendVoicemailNotify);
				radTextFax.setChecked(VoiceMailSettingData.SendFaxNotify);
				// The quota action is shown as a pair of exclusive buttons: delete when
				// IsDeleteOnPercentExceeded is set, and notify otherwise.
				if (VoiceMailSettingData.IsDeleteOnPercentExceeded){
					radioDelete.setChecked(true);
					radioNotification.setChecked(false);
				} else {
					radioNotification.setChecked(true);
					radioDelete.setChecked(false);
				}	

				dataValueChanged=false;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
    	menu.add(0, 0, 0, "Save").setIcon(R.drawable.bv_save);
        return super.onCreateOptionsMenu(menu);
	}
	
	public void makeToast(String st) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_conn_error,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.bv_icon);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(st);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Every menu selection starts a save; the only item added is Save. The network posts run
    	// off the UI thread, and their results come back through handler.post.
    	new Thread(new Runnable() {
			@Override
			public void run(){
				boolean postis, postist;
				Commons.ApiCall = "https://api.voiceline.example/voicemail/Settings/";
				Commons.ApiCallFor =Commons.SVCID;
				
				// Text fields are placed inside quotes and checkboxes as bare true or false. For
				// example, fax file checked and the rest unchecked gives "SendFaxFile":true with
				// the other three flags false.
				updater = "{\"ForwardEmail\":\""+txtEmailAttachment.getText().toString()+"\",\"NotifyEmail\":\""+txtNoEmailAttachment.getText().toString()+"\",\"SendFaxFile\":"+radFax.isChecked()+",\"SendFaxNotify\":"+radTextFax.isChecked()+",\"SendVoicemailFile\":"+radVoiceMail.isChecked()+",\"SendVoicemailNotify\":"+radTextVoiceMail.isChecked()+"}";
				// The POST body is passed through the static JsonStrings.jsonString, so it must be
				// assigned before each post.
				JsonStrings.jsonString = updater;
				postis=SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID,getApplicationContext());
				// A toast can only be shown from the UI thread, so the result is handed to the
				// handler instead of being shown from this worker thread.
				handler.post(new Runnable() {
					@Override
					public void run(){
						if (postis) {
							  makeToast("Successfully Updated.");
							}
						else
							 makeToast("There was a problem updating your voicemail settings.");
						}
				});
				
				Commons.ApiCall = "https://api.voiceline.example/voicemail/purger/";
				Commons.ApiCallFor =Commons.SVCID;
				
				// The radio choice is written back to VoiceMailSettingData before it is posted.
				VoiceMailSettingData.IsDeleteOnPercentExceeded = radioDelete.isChecked();
				// The numbers are placed without quotes. For example, percent "80" and days "30"
				// give {"WarningPercentFull":80,"DaysToKeepMessages":30,...}. Only the percent
				// text is trimmed.
				String updater1 = "{\"WarningPercentFull\":"+txtVoiceMailBox.getText().toString().trim()+",\"DaysToKeepMessages\":"+txtDeleteVoiceMail.getText().toString()+",\"WarningEmail\":\""+txtEmailNotification.getText().toString()+"\",\"IsDeleteOnPercentExceeded\":"+VoiceMailSettingData.IsDeleteOnPercentExceeded+"}";
				JsonStrings.jsonString = updater1;
				postist=SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID,getApplicationContext());
				handler.post(new Runnable() {
					@Override
					public void run(){
						if (postist) {
							makeToast("Successfully Updated.");
							}
						else
							 makeToast("There was a problem updating your voicemail settings.");
						}
					
				});
				
			}
    	}).start();
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the activity and is still passed to the superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	finish();
	    }
		
	    	return super.onKeyDown(keyCode, event);
		}

}
