/*
 * An activity for viewing and editing two groups of voicemail settings: purge rules (quota
 * percent, days to keep, warning email, delete or notify) and a list of forwarding email
 * addresses. On start it fetches both groups off the UI thread, and the parsed values land in
 * static VoiceMailSettingData fields. A Handler then fills the views from those fields. The
 * EmailForwardList task turns the stored destination string into one row per address, and X
 * buttons on the rows mark addresses for removal. Every request is set up by writing the shared
 * static Commons.ApiCall and JsonStrings.jsonString just before the call, so the order of those
 * writes matters.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.BitmapCompare;
import com.telnovio.utility.Commons;
import com.telnovio.utility.EmailFormatting;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.JsonStrings;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.ServiceRequest;
import com.telnovio.utility.SylSpeedDialUpdate;
import com.telnovio.utility.VoiceMailSettingData;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceMailSettingMeta extends Activity implements ServiceRequest,
		OnClickListener
{
	private final String TAG 			= " Forward ";
	/**
	 * Progress Bar Dialog
	 */
	private ProgressDialog dialog 		= null;
	/**
	 * Becomes true once getMeta or getPurger has parsed a response; the handler and displayData
	 * fill nothing while it is false.
	 */
	private boolean dataValue;
	boolean isProcessing 				= false;
	/**
	 * Results of the two posts in updateSettings; both are set only on the UI thread so the final
	 * success check sees them in order.
	 */
	boolean run1 = false, run2 = false;
	/**
	 * Set the APICALL
	 */
	private String ApiCall;
	private String ApiCallFor;
	/**
	 * Set by getMeta before it parses; getPurger waits on the activity's monitor while this is
	 * false, so the purger request follows the meta request.
	 */
	private boolean valueSet;
	
	boolean isSetToNull 		= false;
	
	String metaNewDest 		= "";
	HashMap<Integer, String> 	metaSpeedDialNo 	= new HashMap<Integer, String>();
	HashMap<Integer, String>	metaSpeedDialSD 	= new HashMap<Integer, String>();
	/**
	 * Maps a row index, the same number stored as the row's tag, to its address. After a list load
	 * it holds every row; X clicks remove or restore entries.
	 */
	HashMap<Integer, String> 	metaDestination 	= new HashMap<Integer, String>();
	/**
	 * Names cleared only on back in delete mode or after the delete thread has run; each is passed
	 * to SylSpeedDialUpdate when delete is pressed.
	 */
	ArrayList<String>			delSpeedDial 		= new ArrayList<String>();

	/**
	 * @category Handler
	 * Once the data is loaded, dismiss the progress dialog and show the settings
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Both loaders send this message, so the dialog may be dismissed and the views filled
			// more than once per load.
			if (dataValue)
			{
				dialog.dismiss();
				displayData();
			}
		}
	};
	
	/** AlertDialog variable*/
	AlertDialog alertDialog;
	AlertDialog alert;
	
	/** Declare Activity Variable*/
	// BUTTON AND LINEARLAYOUT RELATED
	Button btnNewEmail, btnDelete; // NewEmail Button 
	ViewGroup linearLayout;
	ProgressBar progressBar;
	
	// EMAIL RELATED 
	EditText txtEmailNotification, txtDeleteVoiceMail, txtVoiceMailBox; 
	EditText txtEmailAttachment; // EmailAttachment TextBox
	
	// RADIOGROUP AND RADIO BUTTON AND CHECKBOX RELATED
	RadioGroup radNotification; // Notification Radio Button
	RadioGroup radioQuota, radDelete; // Quota RadioGroup
	RadioButton radioNotification, radioDelete, radioChoice; // Quota RadioButton
	CheckBox radForward, radCopyInbox; // Forward CheckBox

	/**
	 * One inflated row per address, indexed the same as metaDestination and the X button tags.
	 */
	View[] view;
	String[] passNumberToOption;
	String[] ContactID; 
	Thread Meta, Purger, Setting;
	
	/**
	 * @category LifeCycle
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A flag in Commons chooses between two layouts; both must contain every view id looked up
		// below.
		if(Commons.isBroadvoice) {
			setContentView(R.layout.bv_voicemail_setting_meta);
		} else {
			setContentView(R.layout.pp_voicemail_setting_meta);
		}

		linearLayout = (LinearLayout) findViewById(R.id.SpeedLinearLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBarIndicator);
		
		btnDelete 	= (Button) findViewById(R.id.btnDelete);
		btnNewEmail = (Button) findViewById(R.id.btnNewEmail);
		
		txtEmailNotification = (EditText) findViewById(R.id.txtEmailNotification);

		// Stays up until the handler receives the first parsed result.
		dialog = ProgressDialog.show(VoiceMailSettingMeta.this, Commons.progTitle, Commons.progMessage);

		ApiCallFor = Commons.SVCID;

        new Load().execute();

		// The task just started may have left valueSet true. Resetting it makes its getPurger and
		// the Purger thread wait for the Meta thread's notify.
		valueSet = false;
		dataValue = false;	
		
		// Each constructor starts its own named thread at once, so creating the object is enough;
		// neither instance is kept.
		new Meta();
		new Purger();

		btnDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				speedDialSetToNone();
			}
		});
		
		btnNewEmail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View V)
			{
				if (txtEmailAttachment.getText().toString().length() > 0)
				{
					addNewEmail();
				}
			}
		});
		
		// An empty array lets the delete and back-key loops do nothing before any rows exist.
		view = new View[0];
	}

	/**
	 * Builds a custom long toast, centred vertically, with an icon and the message. Worker threads
	 * reach it through runOnUiThread or the handler, since views and toasts are made on the UI
	 * thread.
	 */
	public void makeToast(String message)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_conn_error,
		(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.bv_icon);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);

		Toast activityToast = new Toast(getApplicationContext());
		activityToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		activityToast.setDuration(Toast.LENGTH_LONG);
		activityToast.setView(layout);
		activityToast.show();		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
        // The static task field is null when no list load is running, so only one load is started
        // at a time; otherwise the progress bar is hidden.
        if(EmailForwardList == null)
        {
        	EmailForwardList = new EmailForwardList();
        	EmailForwardList.execute(this);
        }
		else
		{
			progressBar.setVisibility(View.GONE);
		}
        
        // A second settings load also runs after the one started in onCreate, because onResume
        // follows onCreate.
        new Load().execute();
	}

	
	/**
	 * Returns true when any row's X button holds the same Bitmap object as the red drawable. The
	 * test compares references, not pixels.
	 */
	private boolean bitmapCompareForMetaSpeedDial()
	{
		Drawable drawable = getResources().getDrawable(R.drawable.x_button_red);
        Bitmap img_xRed  = ((BitmapDrawable)drawable).getBitmap();
		
		Bitmap img_xGray;
		for(int i = 0 ; i < view.length; i++)
		{
			img_xGray = ((BitmapDrawable)((ImageButton) view[i].findViewById(R.id.imgbtn_x)).getDrawable()).getBitmap();
			
			if(img_xGray == img_xRed)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * As per name suggests, set the Speed Dial to None with the delete button
	 */
	public void speedDialSetToNone() 
	{

		// First branch: names queued in delSpeedDial are updated one by one on a worker thread
		// while the delete controls are hidden.
		if (!delSpeedDial.isEmpty())
		{
			btnDelete.setVisibility(View.GONE);
			for(int i=0;i<view.length;i++) {
				((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setVisibility	 (View.GONE);
			}
			makeToast("Deleting please wait..");
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					isProcessing = true;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								btnDelete.setVisibility(View.GONE);
							}
						});
						
					// Each pass overwrites isSetToNull, so the branch below follows the result of
					// the last name only.
					for (String name : delSpeedDial)
					{
						SylSpeedDialUpdate ssd = new SylSpeedDialUpdate();

						if (ssd.getSylContacts(name, 0, "", true, getApplicationContext()))
						{
							isSetToNull = true;
							continue;
						} else
						{
							isSetToNull = false;
						}
					}

					if (isSetToNull)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
				            	EmailForwardList = new EmailForwardList();
				            	EmailForwardList.execute(VoiceMailSettingMeta.this);

							}
						});
					} else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								makeToast("Your emails cannot be updated at the moment.");
							}
						});
					}
					// Runs on the worker thread after the loop, whatever the outcome, so the same
					// names are not sent again.
					delSpeedDial.clear();
				}
				
			}).start();
		} else if (metaDestination.size() < loadedDestinationCount)
		{
			// Second branch: fewer entries than were loaded means at least one X was toggled off,
			// so the remaining addresses are posted as the new list.
			btnDelete.setVisibility(View.GONE);
			for(int i=0;i<view.length;i++) {
				((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setVisibility	 (View.GONE);
			}				
			makeToast("Deleting please wait..");
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String metaName="";
					// With every row removed, an empty JSON array is sent.
					if(metaDestination.size() == 0)
					{
						metaName = "[]";
					}
					else
					{
						for(Integer i:metaDestination.keySet())
						{
						    metaName+="\""+metaDestination.get(i)+"\",";			
						}
						// The trailing comma is cut off. For example, entries {0:"a@x", 2:"c@z"}
						// give "a@x","c@z", and then ["a@x","c@z"]. HashMap order decides the
						// order in the array.
						metaName = "["+metaName.substring(0,metaName.length()-1)+"]";
					}
								
					VoiceMailSettingData.NotificationDestination = metaName;
					String updater = "{\"NotificationsEnabled\":" + radForward.isChecked() + ","
							+ "\"NotificationDestination\":" + VoiceMailSettingData.NotificationDestination + ","
							+ "\"SaveMessageOnSend\":" + radCopyInbox.isChecked() + "}";
					JsonStrings.jsonString = updater;
					
					// The URL and the JSON body are set just before the post, since the request
					// reads this shared state.
					Commons.ApiCall = "https://mob-api.telnovio.com/voicemail/metasettings/";
					Commons.ApiCallFor = Commons.SVCID;
													
					boolean postis = SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID, getApplicationContext());
					// On success the list is rebuilt from the new string; on failure nothing is
					// reloaded and no message is shown.
					if(postis)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
				            	EmailForwardList = new EmailForwardList();
				            	EmailForwardList.execute(VoiceMailSettingMeta.this);

							}
						});
					}
							
				}
				
			}).start();
		}		
		else
		{
			// Third branch: nothing is queued or removed, so only an error is shown.
			alertDialog("Please select Destination to Delete.");
			alertDialog.show();
		}
	}
	
	/**
	 * Appends the entered email to the notification destinations
	 */
	public void addNewEmail() {
		String temp;
		
		// Drops the closing bracket and appends the new address. For example, ["a@x"] plus b@y
		// gives ["a@x","b@y"]. When the stored value is "null" or "[]", nothing of it is kept, so
		// the result is ["b@y"].
		temp = String.valueOf(VoiceMailSettingData.NotificationDestination);
		temp = temp.substring(0,  temp.length()-1);

		if(!"[]".equals(VoiceMailSettingData.NotificationDestination) && !"null".equals(VoiceMailSettingData.NotificationDestination))
		{
			temp += ",";	
		}
		else
		{
			temp = "";
		}
		temp += "\"" + txtEmailAttachment.getText().toString() + "\"]";
		
		if(!temp.startsWith("["))
		{
			temp = "["+temp;
		}
		VoiceMailSettingData.NotificationDestination = temp;
		txtEmailAttachment.setText("");
	
		// Only the in-memory string changes here; no request is made until settings are saved or a
		// delete posts the list.
		EmailForwardList = new EmailForwardList();
    	EmailForwardList.execute(this);
	}
	
	/**
	 * @category AlertDialog
	 */
	public void alertDialog(String AlertMsg) 
	{
		// Builds the dialog without showing it; callers call show on alertDialog afterwards.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(AlertMsg);
		alertDialog.setButton("OK",
		new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.dismiss();
			}
		});
	}
	
		/**
		 * Starting the thread in the constructor means getMeta runs as soon as the object is
		 * created.
		 */
		public class Meta implements Runnable {
        public Meta() {
            new Thread(this, "Meta").start();
        }

        @Override
        public void run() {
            getMeta();
        }

    }
    /**
     * Same pattern as Meta; its getPurger blocks until valueSet is true or it is notified.
     */
    public class Purger implements Runnable {
        public Purger() {
            new Thread(this, "Purger").start();
        }

        @Override
        public void run() {
            getPurger();
        }
    }
    /**
     * Loads the meta settings and then the purger values off the UI thread. AsyncTasks run one at
     * a time, so a destination list load queued after it reads the loaded destinations.
     */
    class Load extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            getMeta();
            getPurger();
            return null;
        }
    }
    /**
     * The whole body holds the activity's monitor, so the meta request, parse and notify never
     * interleave with getPurger. The nested synchronized block is reentrant and takes nothing new.
     */
    public void getMeta() {
        synchronized (this) {
            ApiCall = "https://mob-api.telnovio.com/voicemail/metasettings/";
            userDataHeaders(Commons.ContentType, Commons.AppName, Commons.AppID,
                    Commons.UserID);
            // Set before parsing so that a getPurger entering later skips the wait.
            valueSet = true;
            JsonParsing.jsonVoiceMailMetaSetting();
            dataValue = true;
            handler.sendEmptyMessage(0);
            synchronized (this) {
                // Wakes a getPurger that is waiting because valueSet was false.
                this.notify();
            }
        }
    }
    /**
     * Runs the purger request and parse under the same monitor as getMeta, then signals the
     * handler to redraw.
     */
    public void getPurger() {
        synchronized (this) {
            // Calling wait releases the monitor, which lets getMeta enter, set valueSet and
            // notify. An interrupt ends the wait silently and the request goes ahead.
            if (!valueSet) {
                try {
                    synchronized (this) {
                        this.wait();
                    }
                } catch (InterruptedException IE) {
                }
            }
            ApiCall = "https://mob-api.telnovio.com/voicemail/purger/";
            userDataHeaders(Commons.ContentType, Commons.AppName, Commons.AppID,
                    Commons.UserID);
            JsonParsing.jsonVoiceMailPurger();
            dataValue = true;
            handler.sendEmptyMessage(0);
            synchronized (this) {
                this.notify();
            }
        }
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

     /**
      * @category Service Request Interface
      * Sets the API call and makes the user data request, retrying once on failure
      */
      @Override
      public void loginHeaders(String ContentType, String AppName, String AppID, String Username, String Password) {
      
      }
      /**
       * Copies this activity's ApiCall and ApiCallFor into the shared Commons fields before the
       * request, so the caller must set ApiCall first.
       */
      @Override
      public void userDataHeaders(String ContentType, String AppName, String AppID, String UserID) {
      Commons.ApiCall = ApiCall;
      Commons.ApiCallFor = ApiCallFor;
      boolean UserData = SecureServiceRequest.makeUserDataRequest(ContentType, AppName, AppID,UserID, getApplicationContext());
      
    	  
      // A failed request is tried once more, and the second result is not checked.
      if(UserData !=true)
      {
    	  SecureServiceRequest.makeUserDataRequest(ContentType, AppName, AppID,UserID, getApplicationContext());
      }
      }
     
	/**
	 * Copies the static VoiceMailSettingData values into the views. The handler calls it only
	 * after dataValue is true, so the loop body runs once.
	 */
	public void displayData() {
        boolean dataValueChanged = true;
		int maxLength = 3;
	    // A 3-character limit caps the days and percent fields at values such as 999.
	    InputFilter[] FilterArray = new InputFilter[1];
	    
		// Limiting the number length for Voicemail Purger
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		
        	while(dataValueChanged)
        	{
	            if (dataValue)
	            {
	        		radioQuota = (RadioGroup) findViewById(R.id.radioQuota);
	        		radioDelete = (RadioButton) findViewById(R.id.radDelete);
	    	        radioNotification = (RadioButton) findViewById(R.id.radNotification);
	
	        		if(VoiceMailSettingData.IsDeleteOnPercentExceeded == true)
	        		{
	        			radioDelete.setChecked(true);
	        			radioNotification.setChecked(false);
	        		}
	        		else
	        		{
	        			radioNotification.setChecked(true);
	        			radioDelete.setChecked(false);
	        		}
	        		
	        		radForward = (CheckBox) findViewById(R.id.radForward);
	        		radForward.setChecked(VoiceMailSettingData.NotificationsEnabled);
																			        		
	        		radCopyInbox = (CheckBox) findViewById(R.id.radCopyInbox);
	        		radCopyInbox.setChecked(VoiceMailSettingData.SaveMessageOnSend);
	
	        		txtEmailAttachment = (EditText) findViewById(R.id.txtEmailAttachment);
	        		
	        		txtDeleteVoiceMail = (EditText) findViewById(R.id.txtDeleteVoiceMail);
	        		txtDeleteVoiceMail.setFilters(FilterArray);
	        		
	        		txtVoiceMailBox = (EditText) findViewById(R.id.txtVoiceMailBox);
	        		txtVoiceMailBox.setFilters(FilterArray);
	        		
	        		// Email Notification
	        		txtEmailNotification.setKeyListener(new EmailFormatting());

	        		txtEmailNotification.setText(VoiceMailSettingData.WarningEmail);
                	txtDeleteVoiceMail.setText(String.valueOf(VoiceMailSettingData.DaysToKeepMessages));
                	txtVoiceMailBox.setText(String.valueOf(VoiceMailSettingData.WarningPercentFull));		
 								
				dataValueChanged = false;	
	            }
        	}
		}
      
      /**
       * @category OptionMenu
       */
       
       @Override
       public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.save_del, menu);
       return super.onCreateOptionsMenu(menu);
       }
      
       /**
        * Delete mode shows every row's X and the delete button; save posts all settings.
        */
       @Override
       public boolean onOptionsItemSelected(MenuItem item) 
       {
       
       switch(item.getItemId())
       {
       	case R.id.menu_delete:
       		// With no rows, control drops into the default case and the superclass handles the
       		// item.
       		if(view.length>0)
       		{
	         for(int i=0;i<view.length;i++)
	         {
	       	  	((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setVisibility(View.VISIBLE);
	       	  	
	         }
                btnDelete.setVisibility(View.VISIBLE);
                return true;
       		}
	       default:
	    	   return super.onOptionsItemSelected(item);
    	   
       case R.id.menu_save:
    	   updateSettings();
    	   return true;
       }
   }
       /**
        * Posts the purger settings, then the meta settings, on one worker thread. Each result is
        * reported through the handler in the order it was posted.
        */
       public void updateSettings()
       {
    	   		// Both posts run one after the other on this single thread. Each sets
    	   		// JsonStrings.jsonString and Commons.ApiCall just before its request, so the two
    	   		// steps must not be reordered or run in parallel. Both results start unset.
    	   		run1 = false;
    	   		run2 = false;
    	   		new Thread(new Runnable()
    	   		{
    			
    				@Override
    				public void run()
    				{
    					VoiceMailSettingData.WarningEmail = txtEmailNotification.getText().toString();
    					Commons.ApiCall = "https://mob-api.telnovio.com/voicemail/purger/";
    			        Commons.ApiCallFor = Commons.SVCID;
    					
    			        VoiceMailSettingData.IsDeleteOnPercentExceeded = radioDelete.isChecked();	
    					// Numbers are inserted unquoted, so the text fields must hold digits; for
    					// example 80 and 30 give
    					// {"WarningPercentFull":80,"DaysToKeepMessages":30,...}.
    					String updater1 =	"{" + "\"WarningPercentFull\":" + txtVoiceMailBox.getText().toString().trim() + ","
    										+ "\"DaysToKeepMessages\":" + txtDeleteVoiceMail.getText().toString() + ","
    										+ "\"WarningEmail\":\"" + VoiceMailSettingData.WarningEmail + "\","
    										+"\"IsDeleteOnPercentExceeded\":"+VoiceMailSettingData.IsDeleteOnPercentExceeded+"}";
    					JsonStrings.jsonString = updater1;
    					
    					final boolean postis1 = SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID, getApplicationContext());
    					
    					// The flag is set on the UI thread, where the final check also runs.
    					handler.post(new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							if(postis1)
    							{
    								run1 = true;
    							}
    							else
    							{
    								makeToast("There was a problem updating your Purge Voicemail Settings.");
    							}	
    						}
    					});
    					
    					
    					Commons.ApiCall = "https://mob-api.telnovio.com/voicemail/metasettings/";
    			        Commons.ApiCallFor = Commons.SVCID;

    			        if(VoiceMailSettingData.NotificationDestination == "null")
    					{
    						VoiceMailSettingData.NotificationDestination = "[]";
    					}
    					String updater2 = "{\"NotificationsEnabled\":"+radForward.isChecked()+","
    							+"\"NotificationDestination\":"+VoiceMailSettingData.NotificationDestination+","
    							+"\"SaveMessageOnSend\":"+radCopyInbox.isChecked()+"}";
    					JsonStrings.jsonString = updater2;
    					
    					final boolean postis2 = SecureServiceRequest.makeUserDataPostRequest(Commons.ContentType, Commons.AppName, Commons.AppID, Commons.UserID, getApplicationContext());
    					
    					handler.post(new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							if(postis2)
    							{
    								run2 = true;
    							}
    							else
    							{
    								makeToast("There was a problem updating META Voicemail Settings.");
    							}

    						}
    					});

    					// Posted last, so it runs after both result runnables and sees both flags.
    					// A success toast appears only if both posts succeeded.
    					handler.post(new Runnable()
    					{
    						@Override
    						public void run()
    						{
    							if (run1 && run2)
    							{
    								makeToast("Successfully Updated.");
    							}
    						}
    					});
    				}
    	    		
    	    	}).start();
       }
       
       	/**
    	 * @category KeyListener
    	 * 
    	 */
    	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
	        // Back in delete mode leaves that mode instead of reaching the superclass; any other
	        // key goes to the superclass.
	        boolean result;
	        
	        //if back was pressed
	        if(keyCode == KeyEvent.KEYCODE_BACK) 
	        {
	        	//if the delete button is visible, leave delete mode
	        	if(btnDelete.getVisibility() == View.VISIBLE)
	        		{
	        			// Queued names are dropped only when the account type is 1; otherwise they
	        			// stay queued for the next delete.
	        			if(Commons.intPPAccountType == 1 )
	        			{
	        				delSpeedDial.clear();	        				
	        			}
	        			
	        			for(int i=0; i<view.length; i++) 
	        			{
	        				((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setVisibility(View.GONE);
	        			}
	        			btnDelete.setVisibility(View.GONE);
	        			// The superclass is not called here, so this back press only hides the
	        			// delete controls.
	        			result = false;
	        		}
	        	else
	        		{
	        			result = super.onKeyDown(keyCode, event);
	        		}
	        }
	        else 
	        	{
	        		result = super.onKeyDown(keyCode, event);
	        	}
		return result;
		}
    	
	/**
	 * Only ImageButton clicks act. The rows' text holders also use this listener, but their clicks
	 * do nothing here.
	 */
	@Override
	public void onClick(View v)
	{
		// img_xGray - X button DESELECTED (GREY)
		if(v instanceof ImageButton)
		{
			// Per the notes here, a true result means the X is grey. That entry's key is removed,
			// which lowers the map's size below loadedDestinationCount.
			if(BitmapCompare.bitCompare(this, v))
			{
				if(metaDestination.size() > 0 )
				{
					metaDestination.remove(Integer.parseInt(v.getTag().toString()));
				}
			}
			// img_xRed - X button SELECTED (RED)
			else
			{
			            // The else branch puts the row's address back under its tag index.
			            metaNewDest = ((TextView) view[Integer.parseInt(v.getTag().toString())].findViewById(R.id.lblNumber2)).getText().toString();
			            metaDestination.put(Integer.parseInt(v.getTag().toString()), metaNewDest);
			}
		}
	}
	// Declare the EmailForwardList AsyncTask 
    public static EmailForwardList EmailForwardList;
	/**
	 * Rebuilds the address rows from VoiceMailSettingData.NotificationDestination. The static
	 * field above holds the running task and is cleared when it ends, which onResume and the
	 * delete code use to start a fresh load.
	 */
	class EmailForwardList extends AsyncTask<Context, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Context... params)
		{
			// Quotes and brackets are stripped and the rest split on commas, keeping empty parts.
			// For example ["a@x","b@y"] gives a@x and b@y, while [] gives a single empty string.
			String[] emails = ((String.valueOf(VoiceMailSettingData.NotificationDestination)).replace("\"","")
									  										    .replace("[","")
									  										    .replace("]","")).split(",",-1);

			// A stored null or empty list lands in the else branch and shows a toast; no rows are
			// built.
			if(String.valueOf(VoiceMailSettingData.NotificationDestination)!=null && !emails[0].equals("null") && !emails[0].equals("")) 
			{
				// The arrays are sized to the number of parts, so each row index matches an X tag
				// and a metaDestination key.
				view = new View[emails.length];
				passNumberToOption = new String[emails.length];
				
				for(int i=0;i<emails.length;i++)
				{
					if(emails[i] != "nul" && emails[i] != null)
					{
	           		 	view[i] = LayoutInflater.from(VoiceMailSettingMeta.this).inflate(R.layout.dynamic, null, false);
	
	           		 	((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setOnClickListener(VoiceMailSettingMeta.this);
	           		 	((ImageButton) view[i].findViewById(R.id.imgbtn_x)).setTag(i);
	           		 	((LinearLayout) view[i].findViewById(R.id.layTextViewHolder)).setOnClickListener(VoiceMailSettingMeta.this);
	           		 	((LinearLayout) view[i].findViewById(R.id.layTextViewHolder)).setTag(i);
	           		 	
			           	((TextView) view[i].findViewById(R.id.lblNumber)).setText("Forward: ");
			           	((TextView) view[i].findViewById(R.id.lblNumber2)).setText( emails[i] );

			           	// Every loaded address is entered as kept, so loadedDestinationCount
			           	// equals the number of rows.
			           	metaDestination.put( i, emails[i]);
			           	// Each row is added to the layout on the UI thread in onProgressUpdate.
			           	publishProgress(i);
	
					}
				}
			}
			else
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
		                makeToast("No emails to forward.");
					}
				});
			}
			return true;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Remove the previously shown destinations
			linearLayout.removeAllViews();
			// Show the ProgressBar
			progressBar.setVisibility(View.VISIBLE);					
			// The map is emptied before loading so that old rows from an earlier load are not
			// counted.
			metaDestination.clear();
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
	        

			try
			{
				for(int pos: values)
				{
					// A row missing from the array is logged and skipped rather than ending the
					// update.
					linearLayout.addView(view[pos]);
				}
			}
			catch(NullPointerException e)
			{
				Log.w("VoiceMailSettingMeta", "NullPointer caught onPostExecute VoiceMailSetting");			
			}				
	        
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
	    protected void onPostExecute(Boolean result) 
		{
	        super.onPostExecute(result);
	        
	        // The baseline that speedDialSetToNone compares against to tell whether any X was
	        // toggled off.
	        loadedDestinationCount = metaDestination.size();
	        
	        // Hide the ProgressBar
	        progressBar.setVisibility(View.GONE);
	        
	        // Clearing the static field marks the load as finished, so the next onResume starts a
	        // new one.
	        EmailForwardList = null;
		}
	}
	/**
	 * The number of rows at the end of the last list load; it stays 0 until a load completes.
	 */
	private int loadedDestinationCount = 0;	
}
