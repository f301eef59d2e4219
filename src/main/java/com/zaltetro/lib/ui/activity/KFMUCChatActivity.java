/*
 * Runs a group chat screen. It loads the group's stored messages into a list, sends typed text to
 * the group, and lets the user insert face images, pick a picture to upload, or hold a button to
 * record a voice clip. onResume reads the group id from the launching intent, fills the list from
 * the chat history store and clears the group's unread count. A broadcast receiver registered
 * between onStart and onStop reloads the list whenever a message arrives. Voice capture runs
 * through recorder, one shared Handler and recorder service broadcasts: a press starts recording,
 * and a release stops it, then uploads, rejects or deletes the file. recordState, recordMode and
 * voiceFileName carry each gesture across separate touch events, and the receivers registered in
 * onCreate, onStart and onResume are released in onDestroy, onStop and onPause.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.soundrecorder.KFRecorder;
import com.zaltetro.lib.soundrecorder.KFRecorder.OnStateChangedListener;
import com.zaltetro.lib.soundrecorder.KFRecorderService;
import com.zaltetro.lib.soundrecorder.KFRemainingTimeCalculator;
import com.zaltetro.lib.ui.adapter.MucChatAdapter;
import com.zaltetro.lib.ui.entity.KFMUCChatEntity;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFExpressions;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;
import com.zaltetro.lib.xmpp.XmppBuddies;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * The activity is itself the click listener for most buttons wired in onCreate, the completion
 * listener of newMessagePlayer and the state listener of recorder, so those three callback sets
 * all land on this one instance.
 */
public class KFMUCChatActivity extends Activity implements MediaPlayer.OnCompletionListener, OnClickListener, OnStateChangedListener{

	private Button backButton;
	private ImageButton rightButton;
	private TextView titleView;

	/**
	 * Text being composed. Face picks are inserted at its cursor, sendTextMessage reads and then
	 * clears it, and a result with request code 1 replaces its text.
	 */
	EditText messageInput;
	
	private Button sendButton;

	/**
	 * Set from the group's parsed name in onResume. It becomes part of every voice file name and
	 * is passed to the profile screen.
	 */
	String chatName;
	/**
	 * Bare group id taken from the launching intent in onResume. It keys the history store and the
	 * unread count, and is the target of every send and upload.
	 */
	String groupJid;

	ListView messageList;
	
	MucChatAdapter messageAdapter;
	/**
	 * Backing list of messageAdapter. Each reload replaces it and the adapter together, and a text
	 * send appends one entity to it.
	 */
	List<KFMUCChatEntity> messages;

	private MediaPlayer newMessagePlayer;

	private ImageView emojiButton;

	private ImageView pictureButton;

	ViewPager facePager;

	/**
	 * Pages of the face pager, in the order added by initFaceGrids. FacePageAdapter reads its size
	 * and elements directly.
	 */
	ArrayList<View> faceViews;
	/**
	 * Parallel to faceNames: the id at index i is drawn in the grid and the name at the same index
	 * builds the inserted tag.
	 */
	int[] faceImageIds;
	String[] faceNames;
	
	int[] faceImageIds2;
	String[] faceNames2;
	
	int[] faceImageIds3;
	String[] faceNames3;

	ImageView page0Indicator;

	ImageView page1Indicator;

	ImageView page2Indicator;

	/**
	 * Holds 24 drawable ids looked up by name in onCreate, one per cell of the first face grid.
	 */
	public int[] faceDrawables1;

	private GridView faceGrid1;

	public int[] faceDrawables2;

	GridView faceGrid2;

	public int[] faceDrawables3;

	GridView faceGrid3;

	public LinearLayout extendFunsLayout;
	private LinearLayout pageIndicatorLayout;

	/**
	 * Hold-to-record button, visible only while recordMode is true.
	 */
	TextView recordButton;

	RelativeLayout bottomLayout;

	LinearLayout loadingHint;

	LinearLayout recordingHint;

	LinearLayout tooShortHint;

	LinearLayout tooLongHint;
	
	private ImageView recordImage;
	private ImageView cancelImage;

	private ImageView typeSelectNormalView;
	private ImageView typeSelectFocusedView;

	/**
	 * Overlay shown while a recording is in progress. Its child hints are switched between
	 * loading, recording, too short and too long.
	 */
	View recordPopup;

	private LinearLayout cancelLayout;

	ImageView popUpButton;

	private ImageView volumeImage;

	/**
	 * True while the record button replaces the text input bar. The popup button and the face
	 * button flip it, and onTouchEvent only acts while it is true.
	 */
	boolean recordMode = false;
	/**
	 * Both times come from SystemClock.elapsedRealtime, so their difference is a duration in
	 * milliseconds.
	 */
	private long recordEndTime;
	private long recordStartTime;
	
	/**
	 * 1 means a press may start a recording; 2 means a recording is running and a release will end
	 * it. Both touch handlers check and flip it, so a second press while 2 is ignored.
	 */
	private int recordState = 1;
	/**
	 * Created when the activity object is built, so it posts to that thread's looper. It runs the
	 * delayed hint swaps, startRecordingTask and the self-repeating updateVolumeTask.
	 */
	Handler handler = new Handler();
	/**
	 * Base name of the current voice clip, without extension. The release path appends ".amr" to
	 * find, delete or upload the file.
	 */
	private String voiceFileName;
	/**
	 * Set when a release comes under one second. The 300 ms hint swap checks it before replacing
	 * the loading hint with the recording hint.
	 */
	boolean recordTooShort = false;
	Vibrator vibrator;
	KFSettingsManager settingsManager = null;
	
	/**
	 * Path returned by the picture picker, kept from the last successful result.
	 */
	private String photoPath;
	
	/**
	 * The amplitude is truncated to an int, and 0 to 6 pick the images amp1 to amp7. Anything
	 * else, negatives included, falls to the default and shows amp7. For example 9828 / 3276.0 =
	 * 3.0 gives case 3 and image amp4, while 32767 / 3276.0 ≈ 10.0 gives the default.
	 */
	void showVoiceAmplitude(
    		double maxAmp)
    {
        int volumeValue = (int) maxAmp;
        switch(volumeValue)
        {
        case 0:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp1"));
            break;
        case 1:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp2"));
            break;
        case 2:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp3"));
            break;
        case 3:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp4"));
            break;
        case 4:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp5"));
            break;
        case 5:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp6"));
            break;
        case 6:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp7"));
            break;
        default:
        	volumeImage.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_voice_amp7"));
        }
    }

	/**
	 * Receives recorder service broadcasts while registered between onResume and onPause. It only
	 * reacts to the RECORDING state.
	 */
	private class RecorderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
    			Context context, 
    			Intent intent) {
            String action = intent.getAction();
            // getAction is expected to be non-null here, because equalsIgnoreCase is called on it.
            if (action.equalsIgnoreCase(
            		KFRecorderService.RECEIVER_ACTION)) {
                int actionType = intent.getIntExtra(
                		KFRecorderService.RECEIVER_ACTION_TYPE, 
                		KFRecorderService.STATE_IDLE);
                if (actionType == KFRecorderService.STATE_RECORDING) {
                	// The recorder's own sampleTimer is removed from this handler, the level
                	// carried in the broadcast is shown at once, and updateVolumeTask is then
                	// posted to keep polling recorder.volume() every 500 ms.
                	handler.removeCallbacks(recorder.sampleTimer);
                	int maxAmp = intent.getIntExtra(
                			KFRecorderService.RECEIVER_RECORDING_MAXDB, 
                			0);
                	showVoiceAmplitude(maxAmp);
                	
                	handler.post(updateVolumeTask);
                }
            }
        }
    }
    
    /**
     * True only when the last intent passed to applyIntentSettings had type "audio/amr". onPause
     * and onNewIntent use it to stop or reset the recorder.
     */
    private boolean fromIntent = false;

	/**
	 * Always "audio/amr" after applyIntentSettings and onResume. startVoiceRecording throws for
	 * any other value.
	 */
	private String recordMimeType = "audio/amr";

	/**
	 * Set in onPause and cleared in onResume, so onResume knows whether it is returning from a
	 * pause.
	 */
	private boolean paused = false;

	 /**
	  * Set when recording cannot start because storage is missing or full. It is saved and
	  * restored with the recorder state.
	  */
	 boolean sampleInterrupted = false;
	private String errorMessage = null;

	/**
	 * A value of -1 means no limit. Any other value is passed to the recorder and to
	 * timeCalculator, and it makes onPause stop the recorder.
	 */
	private long maxFileSize = -1;        // can be specified in the intent
    /**
     * Non-null only between registerMediaReceiver and onDestroy. The null check in each of them
     * keeps registration and unregistration paired.
     */
    private BroadcastReceiver mediaReceiver = null;
    
    
    /**
     * An intent of type "audio/amr" marks the request as coming from an intent. A null type leaves
     * fromIntent false. Any other type cancels and finishes the activity and returns before the
     * size extra is read.
     */
    private void applyIntentSettings(
    		Intent intent)
    {
        recordMimeType = "audio/amr";
        fromIntent = false;
        if (intent != null) {
            final String type = intent.getType();
            if ("audio/amr".equals(type)) {
                recordMimeType = type;
                fromIntent = true;
            } else if (type != null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // EXTRA_MAX_BYTES defaults to -1, which the rest of the class treats as no size limit.
            maxFileSize = intent.getLongExtra(
            		MediaStore.Audio.Media.EXTRA_MAX_BYTES, 
            		-1);
        }
        recordMimeType = "audio/amr";
    }
    
    /**
     * The name is the base file name; the recorder gets ".amr" separately. If storage is not
     * mounted, or timeCalculator reports no space, nothing is recorded: sampleInterrupted is set
     * and a toast shows the error text.
     */
    private void startVoiceRecording(
    		String fileName) 
    {
        // Reset first so the space estimate starts fresh for each clip.
        timeCalculator.reset();

        if (!Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED)) {
        	sampleInterrupted = true;       	
            errorMessage = getResources()
            		.getString(KFResUtil.getResofR(this)
            				.getString("zaltetro_insert_sd_card"));
            KFMainService.displayToast(
            		errorMessage, 
            		null, 
            		false);
        } else if (!timeCalculator.diskSpaceAvailable()) {
        	sampleInterrupted = true;       	
            errorMessage = getResources()
            		.getString(KFResUtil.getResofR(this)
            				.getString("zaltetro_storage_is_full"));
            KFMainService.displayToast(
            		errorMessage, 
            		null, 
            		false);
        } else {
            // Actually start recording.
            pauseMusicPlayback();
            // The bit rate given to timeCalculator goes with AMR_NB output. onResume sets the same
            // value when it finds an AMR recording still running.
            if ("audio/amr".equals(recordMimeType)) {
                timeCalculator.setBitRate(16384);
                recorder.startRecording(
            			MediaRecorder.OutputFormat.AMR_NB, 
            			fileName, 
            			".amr", 
            			false, 
            			maxFileSize);
            } else {
                throw new IllegalArgumentException("Invalid output file type requested");
            }
            
            // The limit is applied to the file the recorder just opened, so it has to come after
            // startRecording.
            if (maxFileSize != -1) {
                timeCalculator.setFileSizeLimit(
                		recorder.sampleFile(), 
                		maxFileSize);
            }
        }
    }
    
    /**
     * Showing uses toggleSoftInput, which flips the keyboard state rather than forcing it open.
     * Hiding needs a focused view for its window token, so some view must hold focus when false is
     * passed.
     */
    void toggleSoftKeyboard(boolean isShow)
    {
    	InputMethodManager imm = 
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isShow)
		{
			imm.toggleSoftInput(
					0, 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else
		{
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					0);
		}
    }
    
    /**
     * Runs 300 ms after a press through scheduleRecording. It hides the keyboard and the input bar
     * and shows the popup with the recording hint. stopVoiceRecording removes it if the finger
     * lifts first.
     */
    Runnable startRecordingTask = new Runnable()
    {
		@Override
		public void run() 
		{
			toggleSoftKeyboard(false);
			
			bottomLayout.setVisibility(View.GONE);
			recordPopup.setVisibility(View.VISIBLE);
			recordingHint.setVisibility(View.VISIBLE);
			loadingHint.setVisibility(View.GONE);
			tooShortHint.setVisibility(View.GONE);
			tooLongHint.setVisibility(View.GONE);
			
			recordImage.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE);

		}
    	
    };

    /*
     * Called on destroy to unregister the SD card mount event receiver.
     */
    @Override
    public void onDestroy() {
        // Only the media receiver is released here; the message and recorder receivers are
        // released in onStop and onPause.
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        super.onDestroy();
    }
    
    /**
     * Reposts itself before reading the level, so it repeats every 500 ms until stopVoiceRecording
     * removes it. A volume of 6552 gives 6552 / 3276.0 = 2.0 and image amp3.
     */
    private Runnable updateVolumeTask = new Runnable()
    {
		@Override
		public void run() 
		{
			handler.postDelayed(this, 500);
			int volume = recorder.volume();
			
			showVoiceAmplitude(volume/3276.0);
		}
    };
    
    // Records into the current voice file name; the argument is not used.
    private void scheduleRecording(
    		String fileName)
    {
    	// Recording starts at once, while the popup change waits 300 ms.
    	startVoiceRecording(voiceFileName);
    	
    	handler.postDelayed(
    			startRecordingTask, 
    			300);
    }
    
    /**
     * Sends a broadcast that music players handling this command act on, so their playback pauses
     * before the microphone opens.
     */
    private void pauseMusicPlayback()
    {
    	Intent i = new Intent(
    			"com.android.music.musicservicecommand");
    	i.putExtra("command", "pause");
    	sendBroadcast(i);
    }
    
    /**
     * Needs faceImageIds, faceNames and facePager set first, which onCreate does before calling
     * it. Builds three grid pages, of which only the first gets an adapter and a click handler
     * here.
     */
    private void initFaceGrids()
    {
    	LayoutInflater mInflater = 
        		LayoutInflater.from(this);
    	faceViews = new ArrayList<View>();
		faceGrid1 = 
	    		(GridView)mInflater.inflate(
	    				KFResUtil.getResofR(this).getLayout("zaltetro_face_grid1"), 
	    				null);

	    List<Map<String, Object>> listItems = new ArrayList<Map<String,Object>>();
        // Fills exactly 24 cells, matching the 24 ids in faceDrawables1. A shorter array would
        // throw here.
        for(int i=0;i<24;i++){
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", faceImageIds[i]);

            listItems.add(listItem);
        } 
        // Each cell's "image" value, a drawable id, is bound to the view with id "image" in the
        // single-expression layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
									        		listItems,
									        		KFResUtil.getResofR(this).getLayout("zaltetro_singleexpression"),
									        		new String[]{
									        			"image" 
									        		},
									        		new int[]{
									        			KFResUtil.getResofR(this).getId("image")
									        		});
        faceGrid1.setAdapter(simpleAdapter);

    	faceGrid1.setOnItemClickListener(new OnItemClickListener()
        {

			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position, 
					long id) 
			{
				// Decodes the tapped face and rescales it before inserting it as an image span in
				// messageInput. If decoding yields null, the span is built from the resource id
				// instead.
				Bitmap bitmap = null;
				bitmap = 
						BitmapFactory.decodeResource(
								KFMUCChatActivity.this.getResources(), 
								faceImageIds[position % faceImageIds.length]);
				
				if(bitmap != null)
				{
					int rawHeight = bitmap.getHeight();
					int rawWidth = bitmap.getWidth();
					int newHeight = rawHeight;
					int newWidth = rawWidth;
					int newWidth1 = 0;
					double s1;
					// The size class is chosen by how close the tapped resource id is to the ids
					// at indices 0 and 2 to 11, within 5. Near index 0 the target is 200 by 225
					// with s1 0.8. Near the listed ones the width becomes 100 and the height
					// scales to match, with s1 0.6. Otherwise the size is unchanged, with s1 0.6.
					if(Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[0]) < 5)
					{
						newHeight = 225;
						newWidth = 200;
						s1 = 0.8;
					}
					else if(Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[2]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[3]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[4]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[5]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[6]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[7]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[8]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[9]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[10]) < 5
							|| Math.abs(faceImageIds[position % faceImageIds.length] - faceImageIds[11]) < 5 
							)
					{
						// Keeps the aspect ratio: a 50 by 40 bitmap gives s = 100 / 50 = 2, so the
						// height becomes 80 and the width 100.
						newWidth1 = 100;
						double s = (double)newWidth1 / (double)newWidth;
						newHeight = (int) (newHeight * s);
						newWidth = newWidth1;
						s1 = 0.6;
					}
					else
					{
						s1 = 0.6;
					}
					
                    // scale factors
                    float scaleWidth = ((float)newWidth) / (rawWidth*(float)s1);
                    float scaleHeight = ((float)newHeight) / (rawHeight*(float)s1);

                    // Dividing by s1 enlarges the target further. A 100 by 100 face near index 0
                    // scales by 200 / 80 = 2.5 wide and 225 / 80 = 2.8125 high. The 50 by 40 case
                    // scales by 100 / 30 ≈ 3.33 both ways. The default case scales by 1 / 0.6 ≈
                    // 1.67.
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(
                    		bitmap, 
                    		0, 
                    		0, 
                    		rawWidth, 
                    		rawHeight, 
                    		matrix, 
                    		true);
					
					// The tag is "[" + name + ".png]", with the name at the same index as the
					// tapped id. KFExpressionUtil pairs this text with the bitmap, and it is
					// inserted at the cursor.
					String content = "["+faceNames[position % faceImageIds.length]+".png]";
					messageInput.getText().insert(
							messageInput.getSelectionStart(), 
							KFExpressionUtil.getExpressionString(
									KFMUCChatActivity.this, 
									bitmap, 
									content));
				}
				else
				{
					String content = "["+faceNames[(0+position)%faceNames.length]+".png]";
					messageInput.getText().insert(
							messageInput.getSelectionStart(), 
							KFExpressionUtil.getExpressionString(
									KFMUCChatActivity.this, 
									faceImageIds[(0+position)%faceImageIds.length], 
									content));
				}
				
			}
        	
        });

    	faceGrid2 = 
	    		(GridView)mInflater.inflate(
	    				KFResUtil.getResofR(this).getLayout("zaltetro_face_grid2"), 
	    				null);
    	
    	faceGrid3 = 
	    		(GridView)mInflater.inflate(
	    				KFResUtil.getResofR(this).getLayout("zaltetro_face_grid3"), 
	    				null);
		
		// The order added here is the page order of the pager, and getCount is therefore 3.
		faceViews.add(faceGrid1);
        faceViews.add(faceGrid2);
        faceViews.add(faceGrid3);

        FacePageAdapter pagerAdapter = new FacePageAdapter();
        facePager.setAdapter(pagerAdapter);
        // The page listener only changes indicator visibility.
        facePager.setOnPageChangeListener(new GuidePageChangeListener());
    }
    
    /**
     * Called last in onCreate, after every view is found. A view keeps one listener of each kind,
     * so the long-click and popup listeners set here replace those set earlier in onCreate.
     */
    private void bindListeners()
    {
    	messageList.setOnItemLongClickListener(
				new OnItemLongClickListener()
    	{

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view, 
					final int position, 
					long id)
			{
				// position indexes messages directly, so the list is expected to have no header
				// rows.
				if(position >= 0)
				{
					new AlertDialog.Builder(KFMUCChatActivity.this)
					.setTitle("Message")
					.setItems(new String[]{"Copy text", "Delete"}, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(
								DialogInterface dialog, 
								int which) 
						{
							dialog.dismiss();
							if(which == 0)
							{
								// Copies the stored text of the pressed message through the older
								// text ClipboardManager.
								KFMUCChatEntity entity = 
					        			messages.get(position);

								android.text.ClipboardManager clip = 
										(android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(entity.getMsg());
							}
							else if(which == 1)
							{
								// The second item only shows a toast with the position; neither
								// the list nor the store is changed here.
								Toast.makeText(
										KFMUCChatActivity.this, 
										"Delete "+position, 
										Toast.LENGTH_LONG).show();
							}
							
						}
					}).setNegativeButton("Cancel", null).create().show();
				}
				
				return false;
			}
    		
    	});
    	
    	// Replaces the activity as listener, and onClick has no branch for this button, so this
    	// handler alone switches between text and voice input.
    	popUpButton.setOnClickListener(new OnClickListener()
    	{

			@Override
			public void onClick(View v) 
			{
				// Leaving record mode shows the keyboard and the input bar, and focuses
				// messageInput so typing goes there.
				if(recordMode)
				{
					recordMode = false;
					//press -> popup keyboard
					
					popUpButton.setImageResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_chatting_setmode_voice_btn"));
					
					toggleSoftKeyboard(true);
					messageInput.setFocusableInTouchMode(true);
					messageInput.requestFocus();
					
					
					recordButton.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// Entering record mode hides the extra functions panel, the keyboard and the
					// input bar, and shows the hold-to-record button.
					recordMode = true;
					//-> press
					
					popUpButton.setImageResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_chatting_setmode_msg_btn"));
					
					
					extendFunsLayout.setVisibility(View.GONE);
					toggleSoftKeyboard(false);
					
					
					bottomLayout.setVisibility(View.GONE);
					recordButton.setVisibility(View.VISIBLE);
					
					
				}
				
			}
    		
    	});
    	
    	recordButton.setOnTouchListener(new OnTouchListener()
    	{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Nothing happens without mounted external storage; the listener just returns
				// false.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					// The event's coordinates are relative to the button, so adding the button's
					// window position puts them in window space, the same space as the cancel
					// area's position.
					int location[] = new int[2];
					recordButton.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					int[] del_location = new int[2];
					cancelLayout.getLocationInWindow(del_location);
					int del_Y = del_location[1];
					int del_x = del_location[0];
					float windowY = event.getY() + btn_rc_Y;
					float windowX = event.getX() + btn_rc_X;
					// A press only starts a recording while recordState is 1. The point must lie
					// right of and below the button's top-left corner.
					if(event.getAction() == MotionEvent.ACTION_DOWN
							&& recordState == 1)
					{
						if(windowY > btn_rc_Y
								&& windowX > btn_rc_X)
						{
							recordButton.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_btn_pressed"));
							
							recordPopup.setVisibility(View.VISIBLE);
							loadingHint.setVisibility(View.VISIBLE);
							recordingHint.setVisibility(View.GONE);
							tooShortHint.setVisibility(View.GONE);
							tooLongHint.setVisibility(View.GONE);
							
							// After 300 ms the loading hint gives way to the recording hint,
							// unless the last release was too short.
							handler.postDelayed(
									new Runnable()
									{
										@Override
										public void run() 
										{
											if(!recordTooShort)
											{
												loadingHint.setVisibility(View.GONE);
												recordingHint.setVisibility(View.VISIBLE);
											}
										}
									}, 
									300);
							
							
							recordImage.setVisibility(View.VISIBLE);
							cancelLayout.setVisibility(View.GONE);
							
							// The start time is in elapsed real time, and the same clock is read again
							// at UP, so the duration compares values from one clock. It also makes
							// the file name unique, in the form user_to_chat_startTime.
							recordStartTime = SystemClock.elapsedRealtime();
							voiceFileName = settingsManager.getUsername()
									+ "_to_"
									+ chatName
									+ "_"
									+ recordStartTime;
							scheduleRecording(voiceFileName);
							// From here a release, not another press, is what the handler expects.
							recordState = 2;
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_UP
							&& recordState == 2)
					{
						recordButton.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_btn_nor"));
						
						// Releasing outside the cancel area keeps the clip, subject to the length
						// limits. Releasing inside it discards the clip.
						if(windowY < del_Y
								|| windowY > del_Y + cancelLayout.getHeight()
								|| windowX < del_x
								|| windowX > del_x + cancelLayout.getWidth())
						{
							recordingHint.setVisibility(View.GONE);
							stopVoiceRecording();
							// The end time is read after the recorder stops, so the stop time
							// counts toward the measured length.
							recordEndTime = SystemClock.elapsedRealtime();
							
							recordState = 1;
							
							// The duration is in seconds. A difference of 101 s gives 101, which
							// is over 100 and rejected as too long. A difference of 999 ms gives
							// 0, which is rejected as too short. Only 1 to 100 seconds is
							// uploaded, and the upload gets this value as a string.
							int duration = (int)((recordEndTime - recordStartTime)/1000);
							
							// Under one second: the too-short hint shows for 500 ms and the file
							// at the voice write path for this name is deleted.
							if(duration < 1)
							{
								recordTooShort = true;
								loadingHint.setVisibility(View.GONE);
								recordingHint.setVisibility(View.GONE);
								tooShortHint.setVisibility(View.VISIBLE);
								handler.postDelayed(
										new Runnable()
										{

											@Override
											public void run() 
											{
												tooShortHint.setVisibility(View.GONE);
												recordPopup.setVisibility(View.GONE);
											}
											
										}, 
										500);
								
								File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
					            if(sampleFile.exists())
					            {
					            	sampleFile.delete();
					            }
								// Returning here skips the cancel-area update at the end of the
								// handler.
								return false;
							}
							
							// Over 100 seconds the clip is deleted as well, after a 500 ms
							// too-long hint.
							if(duration > 100)
							{
								loadingHint.setVisibility(View.GONE);
								recordingHint.setVisibility(View.GONE);
								tooLongHint.setVisibility(View.VISIBLE);
								handler.postDelayed(
										new Runnable(){
											@Override
											public void run() 
											{
												tooLongHint.setVisibility(View.GONE);
												recordPopup.setVisibility(View.GONE);
											}
											
										}, 
										500);
								
								File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
					            if(sampleFile.exists())
					            {
					            	sampleFile.delete();
					            }
								return false;
							}
							
							recordPopup.setVisibility(View.GONE);
							
							// The upload gets the user, the group, the duration in seconds as a
							// string, the file name with ".amr" and the "groupchat" type, and runs
							// with the full local path.
							new KFNetworkUtils().new UploadFileTask(
									KFMUCChatActivity.this, 
									settingsManager.getUsername(),
									groupJid, 
									String.valueOf(duration), 
									voiceFileName+".amr", 
									"groupchat").execute(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
							
							
						}
						else
						{
							// Release inside the cancel area: stop, delete the file, and put the
							// popup back to its normal state.
							stopVoiceRecording();
							recordState = 1;
							File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
				            if(sampleFile.exists())
				            {
				            	sampleFile.delete();
				            }
				            
				            recordPopup.setVisibility(View.GONE);
							recordImage.setVisibility(View.VISIBLE);
							cancelLayout.setVisibility(View.GONE);
						}
					}
					
					// While the finger is above the button, the cancel area is shown. It gets the
					// focused background and the two scale animations only while the finger is
					// inside it. The second startAnimation replaces the first on the same view.
					if(windowY < btn_rc_Y)
					{
						Animation scaleAnimation =AnimationUtils.loadAnimation(
								KFMUCChatActivity.this, 
								KFResUtil.getResofR(KFMUCChatActivity.this).getAnim("zaltetro_cancel_rc"));
						Animation scaleAnimation2 =AnimationUtils.loadAnimation(
								KFMUCChatActivity.this, 
								KFResUtil.getResofR(KFMUCChatActivity.this).getAnim("zaltetro_cancel_rc2"));
						recordImage.setVisibility(View.GONE);
						cancelLayout.setVisibility(View.VISIBLE);
						cancelLayout.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_cancel_bg"));
						
						if(windowY >= del_Y
								&& windowY <= del_Y + cancelLayout.getHeight()
								&& windowX >= del_x
								&& windowX <= del_x + cancelLayout.getWidth())
						{
							cancelLayout.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_cancel_bg_focused"));
							cancelImage.startAnimation(scaleAnimation);
							cancelImage.startAnimation(scaleAnimation2);
						}
					}
					else
					{
						// Back on or below the button, the record image returns and the cancel
						// background is cleared.
						recordImage.setVisibility(View.VISIBLE);
						cancelLayout.setVisibility(View.GONE);
						
						cancelLayout.setBackgroundResource(0);
					}
				}
				return false;
			}
    		
    	});
    	
    }

	/**
	 * Both pending tasks are removed before the recorder stops, so neither the volume poll nor a
	 * late popup change runs after a release. The volume image is reset to its lowest level.
	 */
	final void stopVoiceRecording() 
	{
		handler.removeCallbacks(updateVolumeTask);
		handler.removeCallbacks(startRecordingTask);
		recorder.stop();
        recorder.reset();
        
        volumeImage.setImageResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_amp1"));
	}
	
	/**
	 * The null check makes repeated calls register the receiver only once.
	 */
	private void registerMediaReceiver() {
        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(
                		Context context, 
                		Intent intent) {
                    String action = intent.getAction();
                    // Eject is in the filter but has no branch here, so only unmount and mount
                    // show a toast.
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    	Toast.makeText(
                        		KFMUCChatActivity.this, 
                        		"bcd", 
                        		Toast.LENGTH_SHORT).show();
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    	Toast.makeText(
                        		KFMUCChatActivity.this, 
                        		"def", 
                        		Toast.LENGTH_SHORT).show();
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media broadcasts carry a file: data URI, and a filter without this scheme would not
            // match them.
            iFilter.addDataScheme("file");
            registerReceiver(
            		mediaReceiver, 
            		iFilter);
        }
    }

	/**
	 * On each received-message broadcast, the unread count is cleared and the whole list is
	 * rebuilt from the history store. Any entity appended locally is then replaced by the stored
	 * rows.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(
				Context context, 
				Intent intent) {
			
			//clear this group's unread count
			KFConversationHelper.getConversationHelper(context).clearCount(groupJid);
			
			//reload messagelist
			messages = 
					ChatHistoryDb.getInstance(KFMUCChatActivity.this)
					.getMessages(groupJid);
			messageAdapter = new MucChatAdapter(KFMUCChatActivity.this, messages);
			messageList.setAdapter(messageAdapter);
			// The selection moves to the last row so the newest message is visible; with an empty
			// list this passes -1.
			messageList.setSelection(messageList.getCount() - 1);

			
		}
	};

	
	/**
	 * Opens the group profile and passes only chatName.
	 */
	protected void openProfile() {
		Intent intent = new Intent(KFMUCChatActivity.this, KFMUCProfileActivity.class);
		intent.putExtra("chatName", chatName);
		startActivity(intent);
	}

	/**
	 * Does nothing but toast when not connected or when the input is empty.
	 */
	protected void sendTextMessage() {

		if(XmppBuddies.isConnected())
		{
			
			String content = messageInput.getText().toString();
			if(!"".equals(content))
			{
				//convert CN to exp:
				content = KFExpressionUtil.faceToCN(content);
				//send to group
				KFTools.send(
						content, 
						groupJid, 
						"groupchat", 
						this);
				
				// Read again from the input, so the stored and displayed text is what was typed,
				// while the sent text is the faceToCN result.
				String new_content = messageInput.getText().toString();
				//write message to db
				ChatHistoryDb.getInstance(getApplicationContext()).addMessage(
						groupJid, 
						settingsManager.getUsername(), 
						new_content, 
						1);
				
				//add message to list
				KFMUCChatEntity entity = new KFMUCChatEntity();
				// Send flag 1 matches the last argument given to addMessage above, so the local
				// entity and the stored row agree.
				entity.setTime(KFUtils.getDate());
				entity.setSend(1);
				entity.setMsg(new_content);
				messages.add(
						entity
						);
				messageAdapter.notifyDataSetChanged();
				// Cleared only after the text is sent, stored and appended.
				messageInput.setText("");
				messageList.setSelection(messageList.getCount() - 1);
			}
			else
			{
				Toast.makeText(this, "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}
			
		}
		else
		{
			Toast.makeText(this, "\u79bb\u7ebf\u72b6\u6001,\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();

		}
	
	}

	/**
	 * Request code 1 expects either RESULT_OK with a "result" string or result code 1. Any other
	 * request code with RESULT_OK is treated as a picked photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		if(requestCode == 1)
		{
			switch (resultCode) 
			{
			case RESULT_OK:
				
				// The result intent is expected to carry extras; getExtras is dereferenced without
				// a check.
				String result = data.getExtras().getString("result");
				messageInput.setText(result);
				
				break;
				
				
			case 1:
				
				new AlertDialog.Builder(this)
				.setMessage("\u786e\u8ba4\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55?") 
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setNegativeButton("\u53d6\u6d88", null).create().show();
				
				break;
			default:
				break;
			}
		}
		else if(resultCode == RESULT_OK)
		{
				
				photoPath = data.getExtras().getString("photo_path");
				
				KFSLog.d(photoPath);
				
				File file = new File(photoPath);
				// Only an existing file is uploaded, with type "groupchat". Otherwise a toast
				// reports it.
				if(file.exists())
				{
					new KFNetworkUtils().new UploadImageTask(
							KFMUCChatActivity.this, 
							settingsManager.getUsername(), 
							groupJid, 
							"groupchat").execute(photoPath);
				}
				else
				{
					KFMainService.displayToast(
							"file not exists", 
							null, 
							false);
				}
				
		}
	}
	

	/**
	 * Dispatches on view id resolved by name at each call. The popup button is not handled here
	 * because bindListeners gave it its own listener.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == KFResUtil.getResofR(this).getId("btn_back"))
		{
			finish();
		}
		else if(v.getId() == KFResUtil.getResofR(this).getId("btn_send"))
		{
			sendTextMessage();
		}
		else if(v.getId()
				== 
				KFResUtil.getResofR(this).getId("right_btn"))
		{
			openProfile();
		}
		else if(v.getId()
				== 
				KFResUtil.getResofR(this).getId("type_select_normal_btn"))
		{
			// Opens the extra functions panel in place of the keyboard and swaps the two
			// type-select images.
			toggleSoftKeyboard(false);
			
			typeSelectNormalView.setVisibility(View.GONE);
			typeSelectFocusedView.setVisibility(View.VISIBLE);
			
			extendFunsLayout.setVisibility(View.VISIBLE);
			
			
		}
		else if(v.getId()
				== 
				KFResUtil.getResofR(this).getId("type_select_focused_btn"))
		{
			// The reverse of the branch above; it also hides the face pager.
			toggleSoftKeyboard(true);
			
			typeSelectNormalView.setVisibility(View.VISIBLE);
			typeSelectFocusedView.setVisibility(View.GONE);
			
			facePager.setVisibility(View.GONE);
			extendFunsLayout.setVisibility(View.GONE);
			
		}
		else if(v.getId()
				== 
				KFResUtil.getResofR(this).getId("chatting_biaoqing_btn"))
		{
			// Shows the face pager. If voice mode was on, it switches back to text input so picked
			// faces land in messageInput.
			toggleSoftKeyboard(false);
			extendFunsLayout.setVisibility(View.GONE);
			
			facePager.setVisibility(View.VISIBLE);
			pageIndicatorLayout.setVisibility(View.VISIBLE);
			
			if(recordMode)
			{
				messageInput.setFocusableInTouchMode(true);
				messageInput.requestFocus();
				
				recordButton.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				recordMode = false;
				
				popUpButton.setImageResource(KFResUtil.getResofR(this).getDrawable("zaltetro_chatting_setmode_msg_btn"));
			}
		}
		else if(v.getId() == KFResUtil.getResofR(this).getId("chatting_picture_btn"))
		{
			// Opens the picture picker with request code 2, handled by the photo branch of
			// onActivityResult.
			Intent intent = new Intent(
					KFMUCChatActivity.this, 
					KFSelectPicActivity.class);
			startActivityForResult(
					intent, 
					2);
			
		}
	}
	
	/**
	 * Created in onCreate. Every recording path goes through it, and onResume resyncs it with the
	 * recorder service.
	 */
	KFRecorder recorder;
	private RecorderReceiver recorderReceiver;
	/**
	 * Reset for each clip in startVoiceRecording; its bit rate is set before or during recording.
	 */
	private KFRemainingTimeCalculator timeCalculator;
	
	/**
	 * Nothing is done when the new-message sound finishes.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}  
	 
	/**
	 * The order matters: the layout is set before any findViewById, recorder exists before its
	 * state is restored, and the face arrays and facePager are ready before initFaceGrids and
	 * bindListeners run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_mucchat"));
		  
		// new message sound
		newMessagePlayer = MediaPlayer.create(
				this, 
				KFResUtil.getResofR(this).getRaw("zaltetro_newmsg"));
		newMessagePlayer.setOnCompletionListener(this);
		
		recorder = new KFRecorder(this);
		recorder.setOnStateChangedListener(this);
		recorderReceiver = new RecorderReceiver();
		
		timeCalculator = new KFRemainingTimeCalculator();
        
        registerMediaReceiver();

        // Reads back the bundle written by onSaveInstanceState. When the sample was empty nothing
        // was saved, and the defaults stay.
        if (savedInstanceState != null) {
            Bundle recorderState = savedInstanceState.getBundle("recorder_state");
            if (recorderState != null) {
                recorder.restoreState(recorderState);
                sampleInterrupted = recorderState.getBoolean(
                		"sample_interrupted", 
                		false);
                maxFileSize = recorderState.getLong(
                		"max_file_size", 
                		-1); 
            }
        }
		
		
		// The volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// fromIntent is only set in applyIntentSettings, reached through onNewIntent, so it is
		// false on this first pass.
		if (fromIntent) {
            recorder.reset();
        }
		
		// Needed before any recording or send, since the user name goes into file names, history
		// rows and uploads.
		settingsManager = KFSettingsManager.getSettingsManager(this);
		sendButton = (Button)findViewById(KFResUtil.getResofR(this).getId("btn_send"));
		sendButton.setOnClickListener(KFMUCChatActivity.this);
		
		backButton = (Button)findViewById(KFResUtil.getResofR(this).getId("btn_back"));
		backButton.setOnClickListener(KFMUCChatActivity.this);
		titleView = (TextView)findViewById(KFResUtil.getResofR(this).getId("chat_name"));
		
		messageInput = (EditText)findViewById(KFResUtil.getResofR(this).getId("et_sendmessage"));
		
		
		messageList = (ListView)findViewById(KFResUtil.getResofR(this).getId("listview"));
		
		// Replaced in bindListeners by an identical listener.
		messageList.setOnItemLongClickListener(new OnItemLongClickListener()
    	{

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view, 
					final int position, 
					long id)
			{
				if(position >= 0)
				{
					new AlertDialog.Builder(KFMUCChatActivity.this)
					.setTitle("Message")
					.setItems(new String[]{"Copy text", "Delete"}, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(
								DialogInterface dialog, 
								int which) 
						{
							dialog.dismiss();
							if(which == 0)
							{
								KFMUCChatEntity entity = messages.get(position);

								android.text.ClipboardManager clip = 
										(android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(entity.getMsg());
							}
							else if(which == 1)
							{
								Toast.makeText(
										KFMUCChatActivity.this, 
										"Delete "+position, 
										Toast.LENGTH_LONG).show();
							}
							
						}
					}).setNegativeButton("Cancel", null).create().show();
				}
				
				return false;
			}
    		
    	});
		
		rightButton = (ImageButton)findViewById(KFResUtil.getResofR(this).getId("right_btn"));
		rightButton.setOnClickListener(KFMUCChatActivity.this);
		
		// Replaced in bindListeners by the record-mode toggle.
		popUpButton = (ImageView)findViewById(KFResUtil.getResofR(this).getId("ivPopUp"));
		popUpButton.setOnClickListener(KFMUCChatActivity.this);
		
		volumeImage = (ImageView)findViewById(KFResUtil.getResofR(this).getId("volume"));
		
		recordPopup = findViewById(KFResUtil.getResofR(this).getId("rcChat_popup"));
		
		
		recordImage = (ImageView)findViewById(KFResUtil.getResofR(this).getId("img1"));
		cancelImage = (ImageView)findViewById(KFResUtil.getResofR(this).getId("sc_img1"));
		
		cancelLayout = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("del_re"));
		recordingHint = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("voice_rcd_hint_rcding"));
		loadingHint = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("voice_rcd_hint_loading"));
		tooShortHint = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("voice_rcd_hint_tooshort"));
		tooLongHint = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("voice_rcd_hint_toolong"));
		
		recordButton = (TextView)findViewById(KFResUtil.getResofR(this).getId("btn_rcd"));
		bottomLayout = (RelativeLayout)findViewById(KFResUtil.getResofR(this).getId("btn_bottom"));
		
		typeSelectNormalView = (ImageView)findViewById(KFResUtil.getResofR(this).getId("type_select_normal_btn"));
		typeSelectNormalView.setOnClickListener(KFMUCChatActivity.this);
		
		typeSelectFocusedView = (ImageView)findViewById(KFResUtil.getResofR(this).getId("type_select_focused_btn"));
		typeSelectFocusedView.setOnClickListener(KFMUCChatActivity.this);
		
		emojiButton = (ImageView)findViewById(KFResUtil.getResofR(this).getId("chatting_biaoqing_btn"));
		emojiButton.setOnClickListener(KFMUCChatActivity.this);
		
		pictureButton = (ImageView)findViewById(KFResUtil.getResofR(this).getId("chatting_picture_btn"));
		pictureButton.setOnClickListener(KFMUCChatActivity.this);
		
		extendFunsLayout = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("extendFuns_select"));
		
		pageIndicatorLayout = (LinearLayout)findViewById(KFResUtil.getResofR(this).getId("page_select"));
		page0Indicator = (ImageView)findViewById(KFResUtil.getResofR(this).getId("page0_select"));
		page1Indicator = (ImageView)findViewById(KFResUtil.getResofR(this).getId("page1_select"));
		page2Indicator = (ImageView)findViewById(KFResUtil.getResofR(this).getId("page2_select"));
		
		// All three indicators start hidden, and the page listener keeps them hidden.
		page0Indicator.setVisibility(View.GONE);
		page1Indicator.setVisibility(View.GONE);
		page2Indicator.setVisibility(View.GONE);
		
		// Three groups of 24 ids, one per face page, resolved by resource name.
		faceDrawables1 = new int[] {
				KFResUtil.getResofR(this).getDrawable("zaltetro_f000"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f001"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f002"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f003"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f004"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f005"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f006"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f007"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f008"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f009"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f010"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f011"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f012"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f013"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f014"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f015"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f016"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f017"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f018"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f019"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f020"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f021"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f022"), 
				KFResUtil.getResofR(this).getDrawable("zaltetro_f023")
		};
		
		faceDrawables2 = new int[] {
				KFResUtil.getResofR(this).getDrawable("zaltetro_f024"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f025"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f026"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f027"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f028"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f029"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f030"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f031"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f032"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f033"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f034"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f035"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f036"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f037"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f038"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f039"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f040"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f041"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f042"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f043"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f044"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f045"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f046"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f047")
		};
		
		faceDrawables3 = new int[] {
				KFResUtil.getResofR(this).getDrawable("zaltetro_f048"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f049"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f050"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f051"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f052"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f053"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f054"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f055"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f056"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f057"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f058"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f059"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f060"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f061"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f062"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f063"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f064"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f065"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f066"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f067"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f068"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f069"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f070"),
				KFResUtil.getResofR(this).getDrawable("zaltetro_f071")
		};
		
		// Each id array is paired with the name array at the same position in KFExpressions, so an
		// index into one is valid for the other.
		faceImageIds = faceDrawables1;
		faceNames = KFExpressions.expressionImgNames;
		
		faceImageIds2 = faceDrawables2;
		faceNames2 = KFExpressions.expressionImgNames1;
		
		faceImageIds3 = faceDrawables3;
		faceNames3 = KFExpressions.expressionImgNames2;
		
		// Must be found before initFaceGrids, which sets its adapter.
		facePager = (ViewPager)findViewById(KFResUtil.getResofR(this).getId("viewpager"));
		initFaceGrids();
		 
		bindListeners();
	} 
	
	/**
	 * The recorder is reset when the new intent asks for a recording, or when fromIntent changed
	 * from its earlier value.
	 */
	@Override
	protected void onNewIntent(
			Intent intent) {
        super.onNewIntent(intent);

        boolean oldFromIntent = fromIntent;
        applyIntentSettings(intent);
        if (fromIntent || oldFromIntent != fromIntent) {
            recorder.reset();
        }
    }
	
	
	@Override
	protected void onPause()
	{
		// Stops the recorder whenever it is not in RECORDING_STATE, or when an intent or a size
		// limit is in effect, and removes its notification.
		if (recorder.state() != KFRecorder.RECORDING_STATE
                || fromIntent
                || maxFileSize != -1) {
            recorder.stop();

            // Remove the notification.
            NotificationManager nm =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(62343234);
        }
		// recorderReceiver is registered in every onResume, so each onPause has a registration to
		// remove.
		if(recorderReceiver != null)
		{
			unregisterReceiver(recorderReceiver);
		}
		
		// Read by onResume to decide whether the recorder needs resetting.
		paused = true;
		// If the service is still recording, it is sent ACTION_BACKGROUND. onResume sends
		// ACTION_FOREGROUND after returning.
		if(KFRecorderService.isRecording())
		{
			
			Intent i = new Intent(
					KFMUCChatActivity.this, 
					KFRecorderService.class);
			i.putExtra(
					"action_type", 
					KFRecorderService.ACTION_BACKGROUND);
        	startService(i);
        	
		}
		
		
		super.onPause();
	}
	 
	/**
	 * Everything tied to the group is read again here, so a new intent with another group takes
	 * effect on the next resume.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		Intent intent = getIntent();
		
		
		groupJid = intent.getStringExtra("groupjid");
		// Smack's parseBareAddress drops any resource part, so the id is the same whether or not
		// the extra carried one.
		groupJid = StringUtils.parseBareAddress(groupJid);
		
		KFSLog.d(groupJid);
		
		// parseName takes the part before the @ sign, which becomes the title and chatName.
		groupName = StringUtils.parseName(groupJid);
		titleView.setText(groupName);
		
		// Three fixed group ids get a fixed title in place of the parsed name.
		if (groupJid.equals("product_group@conference.support.example")) {
			titleView.setText("\u793a\u4f8b\u4ea7\u54c1\u8ba8\u8bba\u7fa4");
		} else if (groupJid.equals("bug_group@conference.support.example")) {
			titleView.setText("\u793a\u4f8bbug\u53cd\u9988\u7fa4");
		} else if (groupJid.equals("other_group@conference.support.example")) {
			titleView.setText("\u5176\u4ed6\u8bdd\u9898\u7fa4");
		}
		
		chatName = groupName;
		
		
		// Loads the stored messages, builds a fresh adapter and scrolls to the last row, then
		// clears the unread count since the group is now on screen.
		messages = ChatHistoryDb.getInstance(this).getMessages(groupJid);
		messageAdapter = new MucChatAdapter(this, messages);
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messageList.getCount() - 1);
		
		
		
		KFConversationHelper.getConversationHelper(
				getApplicationContext()).clearCount(groupJid);
    	
		// After a pause, a type other than AMR resets the recorder and restores the AMR type.
		if (paused && !TextUtils.equals(
				"audio/amr", 
				recordMimeType)) {
            recorder.reset();
            recordMimeType = "audio/amr";
        }
        paused = false;
		
        // If the recorder cannot match the service's state, it is reset.
        if (!recorder.syncStateWithService()) {
            recorder.reset();
        }
        
        // A recording still running must keep the expected file suffix; otherwise the recorder is
        // reset.
        if(recorder.state() == KFRecorder.RECORDING_STATE)
        {
        	String expectedSuffix = "audio/amr".equals(recordMimeType) ? ".amr" : ".3gpp";
            
	        if (!recorder.sampleFile().getName().endsWith(
	        		expectedSuffix)) {
	            // We double check that we don't switch the type of output file.
	        	recorder.reset();
	        } else if ("audio/amr".equals(recordMimeType)) {
	            // Set the time calculator to record AMR files if necessary
	            timeCalculator.setBitRate(16384);
	        } else if ("audio/3gpp".equals(recordMimeType)) {
	            // Set the time calculator to record 3GPP files if necessary
	            timeCalculator.setBitRate(163840);
	        }
        }
        else
        {
        	// With no recording running, a sample file that no longer exists on disk resets the
        	// recorder. A null file is left alone.
        	File file = recorder.sampleFile();
        	if (file != null && !file.exists()) {
	            recorder.reset();
	        }
        }
        
        // Listen for recorder service broadcasts.
        IntentFilter iFilter = new IntentFilter();
        // Only broadcasts with this action reach recorderReceiver, whose onReceive also checks for
        // RECEIVER_ACTION.
        iFilter.addAction("com.android.soundrecorder.broadcast");
		registerReceiver(
				recorderReceiver, 
				iFilter);
        
		// Pairs with onPause, which sends ACTION_BACKGROUND to a recording service.
		if (KFRecorderService.isRecording()) {
            Intent serviceIntent = new Intent(
            		KFMUCChatActivity.this, 
            		KFRecorderService.class);
            serviceIntent.putExtra(
            		"action_type", 
            		KFRecorderService.ACTION_FOREGROUND);
            startService(serviceIntent);
        }
		
	}
	
	@Override
	protected void onSaveInstanceState(
			Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // Nothing is saved when the sample is empty, and onCreate then restores nothing. The
        // recorder's own state is saved only when it is not in RECORDING_STATE.
        if (recorder.sampleLength() == 0) {
            return;
        }
        // The keys written here are the ones onCreate reads back.
        Bundle recorderState = new Bundle();
        if (recorder.state() != KFRecorder.RECORDING_STATE) {
            recorder.saveState(recorderState);
        }
        recorderState.putBoolean(
        		"sample_interrupted", 
        		sampleInterrupted);
        recorderState.putLong(
        		"max_file_size", 
        		maxFileSize);
        icicle.putBundle(
        		"recorder_state", 
        		recorderState);
    }
	
	/**
	 * Parsed in onResume and copied into chatName; also shown as the title unless a fixed title
	 * overrides it.
	 */
	private String groupName;
	/**
	 * The message receiver lives from onStart to onStop, so the list only reloads while the screen
	 * is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		
		IntentFilter filter=new IntentFilter(
				"com.zaltetro.lib.action.MESSAGE_RECEIVED");
		registerReceiver(
				messageReceiver, filter);

	}
	
	/**
	 * Recorder errors are only logged.
	 */
	@Override
	public void onError(
			int error) {
		KFSLog.d(Integer.toString(error));
		
	}

	/**
	 * Recorder state changes are only logged.
	 */
	@Override
	public void onStateChanged(
			int state) {
		KFSLog.d(Integer.toString(state));
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		unregisterReceiver(messageReceiver);
		
	}
	
	/**
	 * Every branch hides all three indicators, so they stay gone whichever page is selected.
	 */
	private class GuidePageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int page) 
		{
			if(page == 0)
			{
				page0Indicator.setVisibility(View.GONE);
				page1Indicator.setVisibility(View.GONE);
				page2Indicator.setVisibility(View.GONE);
			}
			else if(page == 1)
			{
				page0Indicator.setVisibility(View.GONE);
				page1Indicator.setVisibility(View.GONE);
				page2Indicator.setVisibility(View.GONE);
			}
			else if(page == 2)
			{
				page0Indicator.setVisibility(View.GONE);
				page1Indicator.setVisibility(View.GONE);
				page2Indicator.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Serves the three grids in faceViews as pager pages, using each view itself as the page key.
	 */
	private class FacePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return faceViews.size();
		}

		/**
		 * The same view object is added and returned, which is what lets isViewFromObject compare
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(faceViews.get(position));
			return faceViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		/**
		 * No state is saved, so the pager rebuilds its pages from faceViews.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
			
		}
		
	}

	/**
	 * Called for touches that no view consumed; it repeats the record button's press, release and
	 * cancel logic while recordMode is true. Here the event coordinates are compared directly with
	 * window positions, with no button offset added.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		if(recordMode)
		{
			int location[] = new int[2];
			recordButton.getLocationInWindow(location);
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			cancelLayout.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			// As in the button listener, a press needs recordState 1 and a point right of and
			// below the button's top-left corner, and it moves recordState to 2.
			if(event.getAction() == MotionEvent.ACTION_DOWN
					&& recordState == 1)
			{
				if(event.getY() > btn_rc_Y
						&& event.getX() > btn_rc_X)
				{
					recordButton.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_btn_pressed"));
					
					recordPopup.setVisibility(View.VISIBLE);
					loadingHint.setVisibility(View.VISIBLE);
					recordingHint.setVisibility(View.GONE);
					tooShortHint.setVisibility(View.GONE);
					tooLongHint.setVisibility(View.GONE);
					
					handler.postDelayed(
							new Runnable()
							{
								@Override
								public void run() 
								{
									if(!recordTooShort)
									{
										loadingHint.setVisibility(View.GONE);
										recordingHint.setVisibility(View.VISIBLE);
									}
								}
							}, 
							300);
					
					
					recordImage.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					
					recordStartTime = SystemClock.elapsedRealtime();
					voiceFileName = settingsManager.getUsername()
							+ "_to_"
							+ chatName
							+ "_"
							+ recordStartTime;
					scheduleRecording(voiceFileName);
					recordState = 2;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP
					&& recordState == 2)
			{
				recordButton.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_btn_nor"));
				
				// A release outside the cancel area keeps the clip if it lasts 1 to 100 seconds;
				// inside, the clip is deleted.
				if(event.getY() < del_Y
						|| event.getY() > del_Y + cancelLayout.getHeight()
						|| event.getX() < del_x
						|| event.getX() > del_x + cancelLayout.getWidth())
				{
					recordingHint.setVisibility(View.GONE);
					stopVoiceRecording();
					recordEndTime = SystemClock.elapsedRealtime();
					
					recordState = 1;
					
					// Whole seconds: 1500 ms gives 1, which is uploaded; 800 ms gives 0, which is
					// rejected.
					int duration = (int)((recordEndTime - recordStartTime)/1000);
					
					if(duration < 1)
					{
						recordTooShort = true;
						loadingHint.setVisibility(View.GONE);
						recordingHint.setVisibility(View.GONE);
						tooShortHint.setVisibility(View.VISIBLE);
						handler.postDelayed(
								new Runnable()
								{

									@Override
									public void run() 
									{
										tooShortHint.setVisibility(View.GONE);
										recordPopup.setVisibility(View.GONE);
									}
									
								}, 
								500);
						
						File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
			            if(sampleFile.exists())
			            {
			            	sampleFile.delete();
			            }
						return false;
					}
					
					if(duration > 100)
					{
						loadingHint.setVisibility(View.GONE);
						recordingHint.setVisibility(View.GONE);
						tooLongHint.setVisibility(View.VISIBLE);
						handler.postDelayed(
								new Runnable(){
									@Override
									public void run() 
									{
										tooLongHint.setVisibility(View.GONE);
										recordPopup.setVisibility(View.GONE);
									}
									
								}, 
								500);
						
						File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
			            if(sampleFile.exists())
			            {
			            	sampleFile.delete();
			            }
						return false;
					}
					
					recordPopup.setVisibility(View.GONE);
					
					new KFNetworkUtils().new UploadFileTask(
							KFMUCChatActivity.this, 
							settingsManager.getUsername(),
							groupJid, 
							String.valueOf(duration), 
							voiceFileName+".amr", 
							"groupchat").execute(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
					
					
				}
				else
				{
					stopVoiceRecording();
					recordState = 1;
					File sampleFile = new File(KFFileUtils.getVoiceWritePath(voiceFileName+".amr"));
		            if(sampleFile.exists())
		            {
		            	sampleFile.delete();
		            }
		            
		            recordPopup.setVisibility(View.GONE);
					recordImage.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
				}
			}
			
			// Above the button the cancel area is shown and highlighted while the point is inside
			// it; otherwise the record image returns.
			if(event.getY() < btn_rc_Y)
			{
				Animation scaleAnimation =AnimationUtils.loadAnimation(
						KFMUCChatActivity.this, 
						KFResUtil.getResofR(KFMUCChatActivity.this).getAnim("zaltetro_cancel_rc"));
				Animation scaleAnimation2 =AnimationUtils.loadAnimation(
						KFMUCChatActivity.this, 
						KFResUtil.getResofR(KFMUCChatActivity.this).getAnim("zaltetro_cancel_rc2"));
				recordImage.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.VISIBLE);
				cancelLayout.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_cancel_bg"));
				
				if(event.getY() >= del_Y
						&& event.getY() <= del_Y + cancelLayout.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + cancelLayout.getWidth())
				{
					cancelLayout.setBackgroundResource(KFResUtil.getResofR(KFMUCChatActivity.this).getDrawable("zaltetro_voice_rcd_cancel_bg_focused"));
					cancelImage.startAnimation(scaleAnimation);
					cancelImage.startAnimation(scaleAnimation2);
				}
			}
			else
			{
				recordImage.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);
				
				cancelLayout.setBackgroundResource(0);
			}
		}
		// The base handling always runs, in both record mode and text mode.
		return super.onTouchEvent(event);
		
	}
	
}
