/*
 * Fetches one fax, saves it as a PDF in the app cache and lets the user open or share it. onCreate
 * reads the message position from the "VoiceMail" extra, starts PdfTask and builds a two-item
 * dialog. The task sets the shared request fields in Commons, makes the request, decodes the
 * Base64 payload in VoiceMailData.VoiceMailAudio into pp_fax.pdf, and then shows the dialog on
 * success or closes the screen on failure. "View" and "Send to" hand the file to other apps
 * through a FileProvider URI and close the screen.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.VoiceMailData;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;

public class OpenPdf extends Activity {

	/**
	 * Request path suffix in the form "<SVCID>/<message number>", built inside the task.
	 */
	private String APICallFor;
	private int position;
	
	private AlertDialog alert;
	/**
	 * Assigned only in the background task; the dialog that reaches showPdf and sharePdf is shown
	 * only after that task succeeds.
	 */
	private File faxFile;
	
	private ProgressBar progress;

	/** The manifest's provider, which lends the fax in the app's cache to the viewer it is sent to. */
	private static final String FAX_PROVIDER = "com.telnovio.voicemail.fileprovider";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf);
		
		progress = (ProgressBar)findViewById(R.id.progress);
		
		// Get Bundle
        Bundle bn = getIntent().getExtras();
        position = bn.getInt("VoiceMail", -1);
				
		PdfTask pdf = new PdfTask();
        // Starting the task before alert is built works because onPostExecute runs on the main
        // thread, which cannot happen until onCreate has returned.
        pdf.execute((Void[]) null);
		
        
        
        //dialog For Showing PDF
        CharSequence[] items = {"View", "Send to" };
 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Item indexes follow the order of items: 0 is "View", 1 is "Send to".
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
                if(item == 0)
                {
                	showPdf();
                }
                else if(item == 1)
                {
                	sharePdf();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or a touch outside the dialog cancels it, and that closes the activity,
				// which has no other way out.
				finish();
			}
		});
        
        alert = builder.create();
	}
	
	
	private byte[] decodeFax() 
    {
        // The fetched payload is Base64 text; decoding it gives the raw PDF bytes.
        return Base64.decodeBase64(VoiceMailData.VoiceMailAudio.getBytes());
    }
	
	
	private class PdfTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// makeUserDataRequest takes no URL argument, so the target is given through these
			// shared Commons fields before the call.
			Commons.ApiCall = "https://mob-api.voicehost.example/voicemail/";

			// For example, SVCID "123" and message number 7 give "123/7".
			APICallFor = Commons.SVCID + "/" + VoiceMailData.MessageNumber[position];
			Commons.ApiCallFor = APICallFor;

			// The || short-circuits, so parsing is tried only after the request succeeds; either
			// failure ends the task with false.
			if (!SecureServiceRequest
					.makeUserDataRequest(Commons.ContentType,
							Commons.AppName, Commons.AppID, Commons.UserID,
							OpenPdf.this)
					|| !JsonParsing.jsonVoiceMailAudio()) {
				return false;
			}

			try {
				// A fixed name means each load overwrites the previous fax file.
				faxFile = new File(getCacheDir(), "pp_fax.pdf");
				faxFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(faxFile);
				// The inner finally closes the stream even when the write throws; the outer catch
				// logs the error and reports failure.
				try {
					fos.write(decodeFax());
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				Log.w("OpenPdf", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			super.onPostExecute(loaded);
			progress.setVisibility(View.GONE);
			// A failed load shows a toast and closes the screen; on success the dialog is shown
			// only if the activity is not already finishing.
			if (!loaded) {
				makeToast("Failed to load fax");
				finish();
			} else if(!OpenPdf.this.isFinishing())
				alert.show();
		}

	}
	
	
	/**
	 * Shows a toast built from a custom layout with an icon and the given text, in place of the
	 * default toast view.
	 */
	public void makeToast(String st)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_conn_error,(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.bv_icon);
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(st);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	
	
	public void showPdf()
    {
		
    	if(faxFile.exists())
		{ 
					// The cache directory is private to the app, so the file is shared as a
					// content URI, and the read flag lets the receiving app open it.
					Uri path = FileProvider.getUriForFile(this, FAX_PROVIDER, faxFile);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, "application/pdf");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					intent.putExtra(Intent.EXTRA_STREAM, path);
					
					try
					{
						// The activity closes after the hand-off, and also when no app can handle
						// the intent.
						startActivity(intent);
						finish();
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
						finish();
					}
		}
    	else
    	{
    		makeToast("File does not exist");
    	}
    }
    
    public void sharePdf()
    {
    	// If the file is missing, nothing happens and the activity stays open.
    	if(faxFile.exists())
    	{
    		Uri path = FileProvider.getUriForFile(this, FAX_PROVIDER, faxFile);
    		
    		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    		sharingIntent.setType("application/pdf");
    		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		sharingIntent.putExtra(Intent.EXTRA_STREAM, path);

    		try
			{
    			// The chooser lets the user pick the receiving app.
    			startActivity(Intent.createChooser(sharingIntent, "Share Fax using.."));
				finish();
			}
			catch(ActivityNotFoundException e)
			{
				Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
				finish();
			}    		
    	}
    }
	
	
}
