/*
 * Plays one voicemail chosen by the "VoiceMail" extra and can delete it. onCreate starts
 * VoiceMailPlayTask, which sets the shared request fields, fetches the message, copies
 * Commons.JSON into VoiceMailData.VoiceMailAudio and sets the voicemail flag. When the task
 * finishes, initView fills the labels, wires the controls, saves the audio routing and switches it
 * to the earpiece, and creates the MediaPlayer. The first play decodes the Base64 audio into a
 * temporary cache file and prepares the player from it. handler2 then refreshes the seek bar once
 * a second. Delete runs on a worker thread and posts its result to the UI thread. onDestroy
 * cancels the task, releases the player and restores the saved routing.
 */
package com.telnovio.voicemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovio.utility.Commons;
import com.telnovio.utility.JsonParsing;
import com.telnovio.utility.SecureServiceRequest;
import com.telnovio.utility.ServiceRequest;
import com.telnovio.utility.TimeFormat;
import com.telnovio.utility.UserAlert;
import com.telnovio.utility.VoiceMailData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;

public class VoiceMailPlay extends Activity implements ServiceRequest {

	private Button btnOK;
	private Button btnCancel;
	private ImageButton deleteButton;
	AlertDialog alertDialog;
	private CheckBox imgPlayVoice;
	private ImageButton imgCancelVoice;
	private CheckBox imgVoice;
	/**
	 * True only after both the fetch and the payload check succeed; buttonPlayClick refuses to
	 * play while it is false.
	 */
	private boolean voicemail;
	private CheckBox playButton;
	private CheckBox pauseButton;
	private ImageView logoImage;
	AudioManager audioManager;
	// The device's audio routing before this screen changed it, put back when the screen closes
	private int audioMode;
	private boolean speakerphoneOn;
	private boolean Mute;
	private int maxVolume;
	private SeekBar seekVolBar;
	AlertDialog.Builder volBuilder;
	ProgressDialog dialog;
	AlertDialog dialogAlert;
	boolean UserData ;
	
	
	ProgressBar progressVoicePlay;
	
	private SeekBar seekBarProgress;
    /**
     * Zero until the first successful prepare; buttonPlayClick uses this to choose between
     * preparing the player and simply starting it again.
     */
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    
    MediaPlayer mediaPlayer;
    /**
     * Runs the once-a-second seek bar refresh; onDestroy clears its queue before the player is
     * released.
     */
    private final Handler handler2 = new Handler();
	    
    TextView lblVoiceMailNumber;
    TextView lblVoiceMailDuaration;
    TextView lblVoiceRealTime;
    
    private int position;

    /**
     * Only one fetch task per activity instance; onDestroy cancels it.
     */
    VoiceMailPlayTask vmpt;
    private String APICallFor;
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Commons.isBroadvoice)
		{
			setContentView(R.layout.bv_voicemail_play);
		}
		else
		{
			setContentView(R.layout.pp_voicemail_play);
		}

        // Get Bundle
        Bundle bn = getIntent().getExtras();
        // A missing extra falls back to index 0, the first message.
        position = bn.getInt("VoiceMail", 0);
        UserData = false;
       
        progressVoicePlay = (ProgressBar)findViewById(R.id.progressVoicePlay);
        
        dialogAlert = UserAlert.alert("Please Connect Headset", this);
        dialogAlert.setOwnerActivity(VoiceMailPlay.this);
        
        // Computed before the task starts because doInBackground reads it to build the request
        // path.
        APICallFor = Commons.SVCID + "/" + VoiceMailData.MessageNumber[position];
        
        if(vmpt == null)
        {
        	vmpt = new VoiceMailPlayTask();
        	vmpt.execute(this);
        }


	}
        
    @Override
    protected void onResume() {
    	super.onResume();
    	Bundle bn = getIntent().getExtras();
        position = bn.getInt("VoiceMail", 0);
        // Recomputed from the launching intent each time the screen comes to the front.
        APICallFor = Commons.SVCID + "/" + VoiceMailData.MessageNumber[position];
    }
    
    public void makeToast(String st)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_conn_error,(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		
		if(Commons.isBroadvoice)
		{
			image.setImageResource(R.drawable.bv_icon);
		}
		else
		{
			image.setImageResource(R.drawable.pp_icon);
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(st);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Builds the error dialog but does not show it; each caller calls show() afterwards.
	 */
	public void alertDialog(String AlertMsg)
    {
    	alertDialog = new AlertDialog.Builder(VoiceMailPlay.this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(AlertMsg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
		});
    }
    
	private void initView()
    {
    	lblVoiceMailNumber = (TextView) findViewById(R.id.lblVoiceMailNumber);
    	lblVoiceMailDuaration= (TextView) findViewById(R.id.lblVoiceMailDuaration);
    	lblVoiceRealTime= (TextView) findViewById(R.id.lblVoiceRealTime);
    	
    	// Any exception while filling the labels is ignored, and the labels keep their layout
    	// values.
    	try
        {
    		lblVoiceMailNumber.setText(VoiceMailData.MessageFrom[position]);
            lblVoiceMailDuaration.setText(VoiceMailData.ReceivedDate[position] + " - " + TimeFormat.timeFormat(VoiceMailData.ReceivedTime[position]) + 
            		"(" + VoiceMailData.MessageDuration[position] + ")");
            lblVoiceRealTime.setText(VoiceMailData.MessageDuration[position]);
        }
        catch(Exception e)
        {
        	
        }
    	
    	    	
		imgPlayVoice = (CheckBox) findViewById(R.id.imgPlayVoice);
		
		imgPlayVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check box works as a play/pause toggle. When it is unchecked, playback
				// pauses and one last seek bar update runs; the refresh loop then stops because
				// the player is no longer playing.
				if(imgPlayVoice.isChecked())
				{
					buttonPlayClick();
				}
				else
				{
					if (mediaPlayer.isPlaying()) {
		                mediaPlayer.pause();
		            }
					
					primarySeekBarProgressUpdater();
					
				}
			}
		});
		
		imgCancelVoice = (ImageButton) findViewById(R.id.imgCancelVoice);

		imgCancelVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback is stopped first, and the delete request runs on a separate thread so
				// the network call stays off the UI thread.
				makeToast("Deleting Voicemail...");
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				Thread deleteVoiceMail = new Thread(new Runnable(){
		            public void run(){
		            	deleteVoiceMail(position);
		            }
		       });
		       deleteVoiceMail.start();
			}
			
		});

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	       
        // Play through the earpiece by default
	    audioMode = audioManager.getMode();
	    speakerphoneOn = audioManager.isSpeakerphoneOn();
	    // In-call mode with the speakerphone off sends playback to the earpiece; the values saved
	    // just above are put back in onDestroy.
	    audioManager.setMode(AudioManager.MODE_IN_CALL);                    
		audioManager.setSpeakerphoneOn(false);

		imgVoice = (CheckBox) findViewById(R.id.imgVoice);

		imgVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked means speaker: normal mode with the speakerphone on. Unchecked goes back
				// to the earpiece setting.
				if (imgVoice.isChecked()) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
			        audioManager.setSpeakerphoneOn(true);
					
				} else {
					audioManager.setMode(AudioManager.MODE_IN_CALL); 
			        audioManager.setSpeakerphoneOn(false);

				}
			}
		});
		
		seekBarProgress = (SeekBar)findViewById(R.id.seekMediaLenghtBar); // the seekbar
        // Progress is a percentage, computed in primarySeekBarProgressUpdater.
        seekBarProgress.setMax(99);
        seekBarProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekMediaPlayerToSeekBarTouch(v);
                // Returning false lets the SeekBar handle the touch itself, so its thumb still
                // moves.
                return false;
            }
        });
        
        mediaPlayer = new MediaPlayer();        
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {            
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                // The buffering percentage is shown as the bar's secondary progress.
                secondarySeekBarProgressUpdater(percent);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Unchecking the play box means the next tap takes the already-prepared branch and
                // calls start() again.
                songPlayingComplete();
            }
        });
    }
    
    private void buttonPlayClick() {
		
		// Three cases: the fetch failed, the player is already prepared, or this is the first play
		// and the player must be prepared now.
		if (!voicemail) {
			alertDialog("Failed to load voicemail");
			alertDialog.show();
		} else if (mediaFileLengthInMilliseconds != 0) {
			// Already prepared: resumes after a pause, or plays again from the start once completed.
			mediaPlayer.start();
			primarySeekBarProgressUpdater();
		} else {
			 try {
				 
				 Mute = true;
				 
	            // The suffix has no dot, so the temporary file name simply ends in "mp3".
	            File tempMp3 = File.createTempFile("voicemail", "mp3", getCacheDir());	     
	            tempMp3.deleteOnExit();
	            FileOutputStream fos = new FileOutputStream(tempMp3);
	            fos.write(decodeAudio());
	            fos.close();
	 
	            FileInputStream fis = new FileInputStream(tempMp3);
	            mediaPlayer.setDataSource(fis.getFD());

	            mediaPlayer.prepare();

	            fis.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            alertDialog("Failed to load voicemail");
	            alertDialog.show();
	            return;
	        }
			// A non-zero duration marks the player as prepared for later clicks.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
	        mediaPlayer.start();
	        primarySeekBarProgressUpdater();
		}
	}    
    
	private void buttonMute() {
		
		if (Mute) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			Mute = false;
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			Mute = true;
		}
	}
	
	private void primarySeekBarProgressUpdater() {
        // Example: position 30000 ms of 60000 ms gives 0.5 × 100 = 50. Before any prepare the
        // length is 0, and a float 0/0 is NaN, which the int cast turns into 0.
        seekBarProgress.setProgress((int)(((float)mediaPlayer.getCurrentPosition()/mediaFileLengthInMilliseconds)*100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            // The refresh reschedules itself every 1000 ms only while playing, so pausing or
            // completion ends the loop.
            handler2.postDelayed(notification,1000);
        }        
    }
     
    private void secondarySeekBarProgressUpdater(int percent) {
         seekBarProgress.setSecondaryProgress(percent);
     }
     
    private void seekMediaPlayerToSeekBarTouch(View v) {
        if(mediaPlayer.isPlaying()){
            SeekBar sb = (SeekBar)v;
            // Integer division first: for 95000 ms each step is 950 ms, so progress 40 seeks to
            // 38000 ms. Touches are ignored unless the player is playing.
            int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
             mediaPlayer.seekTo(playPositionInMillisecconds);
        }
     }
     
    private void songPlayingComplete() {    	
    	Log.i("VoiceMailPlay","voicemail play complete");
    	imgPlayVoice.setChecked(false);
    }
    
    
    
	/**
	 * Required by ServiceRequest; this screen makes no login request, so the body is empty.
	 */
	@Override
	public void loginHeaders(String ContentType, String AppName, String AppID,
			String Username, String Password) {
	}

	/**
	 * The constructor shows a progress dialog on the thread that creates it. run() performs the
	 * fetch and then messages handler, which dismisses the dialog and builds the view.
	 */
	class playMedia implements Runnable {
		public playMedia() {
			
			dialog = ProgressDialog.show(VoiceMailPlay.this,
					Commons.progTitle, Commons.progMessage);
		}

		public void run() {
			
			userDataHeaders(Commons.ContentType, Commons.AppName,
					Commons.AppID, Commons.UserID);
			
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void userDataHeaders(String ContentType, String AppName,
			String AppID, String UserID) {
		
		// Same request target as the fetch task, except that voicemail is set from
		// JsonParsing.jsonVoiceMailAudio whatever the request result was.
		Commons.ApiCall = "https://mob-api.voicehost.example/voicemail/";
		
		Commons.ApiCallFor = APICallFor;
		
		UserData = SecureServiceRequest.makeUserDataRequest(ContentType,
				AppName, AppID, UserID, getApplicationContext());
		
		voicemail = JsonParsing.jsonVoiceMailAudio();
		
	}

	
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch the
	 * dialog and views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			dialog.dismiss();
			initView();
		}
	};

	private byte[] decodeAudio() 
    {
        return Base64.decodeBase64(VoiceMailData.VoiceMailAudio.getBytes());
    }
	
	
	/**
	 * Runs on a worker thread. The path gets a "delete/" prefix, for example "delete/123/7", and
	 * both outcomes are posted back with runOnUiThread; success also closes the screen.
	 */
	public void deleteVoiceMail(int pos)
	{
		Commons.ApiCall = "https://mob-api.voicehost.example/voicemail/";
		Commons.ApiCallFor = "delete/" + Commons.SVCID + "/" + VoiceMailData.MessageNumber[pos];
		
		UserData = SecureServiceRequest.makeUserDataRequest(Commons.ContentType,
				Commons.AppName, Commons.AppID, Commons.UserID, getApplicationContext());
		
		if(UserData)
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					makeToast("Deleted successfully.");
		    		finish();
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					makeToast("Unable to delete.");
				}
			});
		}
			
	}

	/**
	 * Copies the shared response text into VoiceMailData.VoiceMailAudio and reports whether it is
	 * non-empty after trimming; an all-whitespace response such as "  " returns false.
	 */
	public static boolean jsonVoiceMailAudio()
    {
    		try
    		{
    			VoiceMailData.VoiceMailAudio = Commons.JSON;
    		}
    		catch(Exception e)
    		{
    			
    		}
    		if (VoiceMailData.VoiceMailAudio.trim().length() == 0) 
	        {
		        return false;
	        }
	        else 
	        {
	        	return true;
	        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask skips
		// onPostExecute, so initView does not run on a destroyed screen.
		vmpt.cancel(false);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			// Pending seek bar refreshes are removed before release so none can reach the released
			// player.
			handler2.removeCallbacksAndMessages(null);
			mediaPlayer.release();
		}
		if (audioManager != null) {
			// audioManager is set only in initView, so the routing is restored only if it was
			// changed.
			audioManager.setMode(audioMode);
			audioManager.setSpeakerphoneOn(speakerphoneOn);
		}
	}
	
	private class VoiceMailPlayTask extends AsyncTask<Context, Integer, Boolean>
    {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressVoicePlay.setVisibility(View.VISIBLE);
		}
		
    	@Override
		protected Boolean doInBackground(Context... params) { 			   		
    		
    		Commons.ApiCall = "https://mob-api.voicehost.example/voicemail/";
    		
    		Commons.ApiCallFor =APICallFor;
    		
    		UserData = SecureServiceRequest.makeUserDataRequest(Commons.ContentType,
    				Commons.AppName, Commons.AppID, Commons.UserID, VoiceMailPlay.this);
    		
    		// A failed request leaves voicemail false, which blocks playback later.
    		if(UserData)
    		{
    			voicemail = jsonVoiceMailAudio();		
    		}
    		    		        		   			
			// The return value is not read; success is carried by the voicemail field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressVoicePlay.setVisibility(View.GONE);
			// initView runs even after a failed fetch, so the controls exist and a play tap can
			// report the failure.
			initView();
		}
    	   
    }

}
