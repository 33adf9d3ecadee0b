/*
 * Shows one pose full screen, counts down its duration and moves through a course. The pose comes
 * from intent extras: a course name or id plus a cpose id, or a pose filename alone. A
 * CountDownTimer started in onResume, or on un-pause, writes the remaining milliseconds into
 * valCountdown on each tick. onPause saves that value to prefs. When the timer finishes, it
 * chimes, dims the screen and schedules AdvanceToNextPose after timeInBetween_int ms. Next,
 * previous and shake relaunch this same activity with new extras. onStart reloads settings,
 * registers the shake listener, takes the wake lock and plays the pose sound, and onStop undoes
 * these steps.
 */
package com.melnetia.yogatrainer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class poseView extends Activity {
	
	// timer state kept between launches of this screen
	SharedPreferences prefs;
	/**
	 * Editor for the "Preferences" file. isTicking and valCountdown are written through it with
	 * commit.
	 */
	SharedPreferences.Editor ed;
	boolean isTicking;
	CountDownTimer timer;
	TextView countdown;
	/**
	 * Remaining milliseconds for the pose timer. It starts from the duration or the saved value
	 * and is then updated on each tick.
	 */
	long valCountdown;
	
	Intent infoActivity = new Intent();
	Intent mainActivity = new Intent();
	Intent videoPlayer = new Intent();
	
	Button next, previous, close, pause;
	Button info;
	ImageView playVoice, playVideo;
	Package dataPackage;
	/**
	 * voicePlayer is toggled by the voice button, and soundPlayer plays the pose sound on each
	 * onStart. Both are released only in onDestroy.
	 */
	MediaPlayer voicePlayer = new MediaPlayer();
	MediaPlayer soundPlayer = new MediaPlayer();
	Context context;
	
	Course currentCourse;
	CPose currentCPose;
	Pose currentPose;
	
	SharedPreferences settings;
	
	Timer advanceTimer;
	/**
	 * advanceTimer exists only after a countdown finishes. This flag guards the cancel calls so
	 * they run only while an advance is pending.
	 */
	boolean advanceTimerOn;
	
	boolean play_endChime;
	boolean enablePoseTimer;
	Ringtone endChime;
	
	String timeInBetween;
	/**
	 * Delay in milliseconds before the automatic advance. It is parsed from a string setting, so a
	 * non-numeric value makes parseInt throw NumberFormatException.
	 */
	int timeInBetween_int;
	
	protected PowerManager.WakeLock mWakeLock;
	
	// for Shake
	SensorManager sensorManager;
	SensorEventListener sListener;
	/**
	 * Force of the previous reading, compared with the current one to find the moment a shake
	 * ends.
	 */
	double m_totalForcePrev;
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event) {
        	// Force in g: each axis is divided by GRAVITY_EARTH, squared, summed and
        	// square-rooted. At rest, (0, 0, 9.81) gives 1.0. A reading of (14.7, 0, 9.81) gives
        	// sqrt(2.25 + 1), about 1.80, which is above 1.5.
        	double totalForce = 0.0;
            
            double forceThreshHold = 1.5;
            totalForce = totalForce + Math.pow(event.values[0] / SensorManager.GRAVITY_EARTH, 2.0);
            totalForce = totalForce + Math.pow(event.values[1] / SensorManager.GRAVITY_EARTH, 2.0);
            totalForce = totalForce + Math.pow(event.values[2] / SensorManager.GRAVITY_EARTH, 2.0);
            
            totalForce = Math.sqrt(totalForce);
            
            // A shake ends when the force drops back below the threshold; open a random pose
            if(totalForce < forceThreshHold) {
            	if(m_totalForcePrev > forceThreshHold) {
            		// counter works as a latch. It becomes 1 after a shake, and the TimerTask sets
            		// it back to 0 after 5000 ms. onStart and onResume also zero it.
            		if (counter!=1) {
            			counter++;
	            		if (enablePoseTimer)
	            			timer.cancel();
	                	Intent poseRandom = new Intent();
	                	poseRandom.setClass(poseView.this, poseView.class);
	                	// The new instance gets no course extras, so it shows the pose alone.
	                	// start=true makes it use the full duration instead of the saved
	                	// remainder.
	                	poseRandom.putExtra("pose", dataPackage.getRandomPose().filename);
	                	poseRandom.putExtra("start", true);
	                	startActivity(poseRandom);
	                	
	                	// allow another shake after 5 seconds
	                	Timer sensorTimer = new Timer();
	                	sensorTimer.schedule(new TimerTask() {
	                		public void run() {
	                			counter = 0;
	                		}
	                		}, 5000);
            		}
            	}
                
            }
            
            
            // Stored after the check, so the next reading is compared with this one.
            m_totalForcePrev = totalForce;
            
        }
    };
    
    int counter = 0;
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch layout
		setContentView(R.layout.pose);
		
		context = this;
		
		// Find database
		dataPackage = new Package(new DatabaseHelper(this));
		
		// get course 
		String courseName = getIntent().getStringExtra("course");
		// Defaults to -1 when the extra is absent.
		int course_id = getIntent().getIntExtra("course_id", -1);
		
		// get current course
		if(courseName == null) currentCourse = dataPackage.getCourseByID(course_id);
		else currentCourse = dataPackage.getCourseByFileName(courseName);
		
		
		// get pose 
		String poseName = getIntent().getStringExtra("pose");
		int cpose_id = getIntent().getIntExtra("cpose_id", -1);
		
		// Within a course, cpose_id picks the pose, and currentPose stays null if no cpose
		// matches. Without a course, the pose filename is used.
		if(currentCourse != null) {
			currentCPose = currentCourse.getCPoseByID(cpose_id);
			if(currentCPose != null) currentPose = currentCPose.getPose();
		} else {
			currentPose = dataPackage.getPoseByFileName(poseName);
		}
		
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright while the pose shows. onStop releases it and onStart takes it
		// again.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		
		
		// Find buttons for controls (next, prev, close) and play Buttons for play voice and video
		pause = (Button) findViewById(R.id.pause);
		next = (Button) findViewById(R.id.next);
		close = (Button) findViewById(R.id.close);
		previous = (Button) findViewById(R.id.previous);
		playVoice = (ImageView) findViewById(R.id.voice);
		playVideo = (ImageView) findViewById(R.id.video);
		info = (Button) findViewById(R.id.info);
        
		
		// SensorManager for shake detection
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		
		// Get TextViews to hold pose Name and Picture 
		TextView englishName = (TextView) findViewById(R.id.pose_name);
        TextView hindiName = (TextView) findViewById(R.id.pose_name_hindi);
        ImageView posePicture = (ImageView) findViewById(R.id.pose_picture);
        
        
        // if pose not null, set text business
        if (currentPose != null) {
			englishName.setText(currentPose.englishName);
			// The Hindi name is filled in only in portrait orientation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				hindiName.setText(currentPose.hindiName);
			}
			// Set picture
			posePicture.setImageURI(currentPose.getPhotoUri());
        }
		
		
		infoActivity.setClass(this, InfoActivity.class);
		mainActivity.setClass(this, MainActivity.class);
		videoPlayer.setClass(this, VideoPlayer.class);
		
		
		// Disable next and prev buttons if they need to be 
		if(currentCourse == null) {
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.INVISIBLE);
		} else {
			// Hidden at the course ends: the first cpose has no previous and the last has no next.
			if(currentCourse.getPrevCPoseByID(currentCPose._id) == null) previous.setVisibility(View.INVISIBLE);
			if(currentCourse.getNextCPoseByID(currentCPose._id) == null) next.setVisibility(View.INVISIBLE);
		}
		
		
		prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
		ed = prefs.edit();
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		play_endChime = settings.getBoolean("endChime", true);
		shakeRandom = settings.getBoolean("shakeRandom", false);
		playSound = settings.getBoolean("voiceAlert", true);
		timeInBetween = settings.getString("timeInBetween", "0");
		// The default "0" means the next pose opens right after the countdown ends.
		timeInBetween_int = Integer.parseInt(timeInBetween);
		enablePoseTimer = settings.getBoolean("poseTimer", true);
		if(enablePoseTimer == false) pause.setVisibility(View.INVISIBLE);
		endChime = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		isTicking = prefs.getBoolean("isTicking", true);
		
		// start is removed after reading, so later reads of this intent see false.
		boolean start = getIntent().getBooleanExtra("start", false);
		getIntent().removeExtra("start");
		
		
		// Timer length in milliseconds from the pose duration
		int duration = 0;	
		if(currentCPose != null) duration = currentCPose.duration;
		else if(currentPose != null) duration = currentPose.duration;
		
		// The cpose duration wins over the pose duration, and it is 0 if neither exists. For
		// example, 45 s becomes 45000 ms.
		valCountdown = duration * 1000; // convert seconds to milliseconds
		// When this is not a fresh start, the remaining time saved in onPause replaces the full
		// time. For example, 30000 ms paused 12 s in resumes at 18000.
		if(start == false) valCountdown = prefs.getLong("valCountdown", valCountdown);
		countdown = (TextView) findViewById(R.id.timerbox);
		// set up timer listener
		
		
		
		pause.setOnClickListener(new View.OnClickListener() {
		// The toggle reads the stored flag, not the field. Pausing cancels the countdown and any
		// pending advance and shows the play icon. Resuming starts a new timer from valCountdown,
		// which holds the last tick's remainder.
		public void onClick(View v) {
			isTicking = prefs.getBoolean("isTicking", true);
			if(isTicking) {
				pause.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
				isTicking = false;
				ed.putBoolean("isTicking", false);
				ed.commit();
				timer.cancel();
				if(advanceTimerOn) advanceTimer.cancel();
				advanceTimerOn = false;
			} else {
				pause.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
				isTicking = true;
				ed.putBoolean("isTicking", true);
				ed.commit();
				timer = new CountDownTimer(valCountdown, 1000) {
		
					public void onFinish() {
						// When the countdown ends, it chimes if enabled, dims the window to 0.15
						// brightness and schedules the advance after timeInBetween_int ms.
						if(play_endChime == true) endChime.play();
							WindowManager.LayoutParams lp = getWindow().getAttributes();
					        lp.screenBrightness = 0.15f; 
					        getWindow().setAttributes(lp);
					        advanceTimer = new Timer();
			            	advanceTimer.schedule(new TimerTask() {
			            		public void run() {
			            			AdvanceToNextPose();
			            		}
			            	}, timeInBetween_int);
			            	advanceTimerOn = true;
					}
		
					@Override
					public void onTick(long millisUntilFinished) {
						// valCountdown holds the remaining milliseconds for pause and for onPause.
						valCountdown = millisUntilFinished;
						int secondsLength = 2;
						// Builds the format "%02d". For example, 75000 ms gives 75 s, which shows
						// as "01:15". Whole hours are dropped by the % 3600.
						String format = String.format("%%0%dd", secondsLength);  
						
						long totalSeconds = millisUntilFinished / 1000;
						String seconds = String.format(format, totalSeconds % 60);
						String minutes = String.format(format, (totalSeconds % 3600) / 60);
						String text = minutes + ":" + seconds;
						countdown.setText(text);
					}
				}.start();
			}    
	    } });
		
		// Next and previous cancel a pending advance first, so it can't fire after the manual
		// jump.
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(advanceTimerOn) advanceTimer.cancel();
				AdvanceToNextPose();
	    }});
		
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(advanceTimerOn) advanceTimer.cancel();
				GoToPrevPose();
	    }});
		
		close.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				if(advanceTimerOn) advanceTimer.cancel();
			    // Close returns to MainActivity and finishes this screen.
			    startActivity(mainActivity);
			    ((Activity)context).finish();
	    }});
		
		// Once the playVoice button is clicked, start playing voice
		playVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The icon shows voice_pause while playing. Stopping restores the voice icon and
				// resets the player for the next start.
				if(currentPose.getVoiceUri() != null){
					if (voicePlayer.isPlaying()){
						playVoice.setImageDrawable(getResources().getDrawable(R.drawable.voice));
						voicePlayer.stop();
						voicePlayer.reset();
						
					}
					else
					{
						// A clip that can't be set or prepared is not started, and the button stays.
						try {
							voicePlayer.reset();
							voicePlayer.setDataSource(poseView.this, currentPose.getVoiceUri());
							voicePlayer.prepare();
							voicePlayer.start();
							playVoice.setImageDrawable(getResources().getDrawable(R.drawable.voice_pause));
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
		        	}
		}}});
		
		// Once the playVideo button is clicked, start playing video
		playVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The countdown and pending advance stop while the video plays. The video file is
				// passed under the "pose" extra.
				if(currentPose.getVideoFile() != null){			
					if(enablePoseTimer)	timer.cancel();
					if(advanceTimerOn) advanceTimer.cancel();
					videoPlayer.putExtra("pose", currentPose.getVideoFile());
					startActivity(videoPlayer);
				}
		}});
		
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no pose there is nothing to show, so the tap is ignored.
				if(currentPose == null) return;
				
				infoActivity.putExtra("pose", currentPose.filename);
				startActivity(infoActivity);
				
				if(enablePoseTimer)	timer.cancel();
				if(advanceTimerOn) advanceTimer.cancel();
		}});
		
	}
	
	@Override
	protected void onResume() {
		// Each resume starts a fresh countdown from valCountdown: the full duration, the saved
		// remainder or the last tick's value. It also stores isTicking=true and shows the pause
		// icon, so a paused pose runs again on return.
		super.onResume();

		if(enablePoseTimer){
			timer = new CountDownTimer(valCountdown, 1000) {
			
			public void onFinish() {
				if(play_endChime == true) endChime.play();
				advanceTimer = new Timer();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.screenBrightness = 0.15f; 
		        getWindow().setAttributes(lp);
            	advanceTimer.schedule(new TimerTask() {
            		public void run() {
            			AdvanceToNextPose();
            		}
            	}, timeInBetween_int);
            	advanceTimerOn = true;
			}
	
			@Override
			public void onTick(long millisUntilFinished) {
				valCountdown = millisUntilFinished;
				int secondsLength = 2;
				String format = String.format("%%0%dd", secondsLength);  
	
				long totalSeconds = millisUntilFinished / 1000;
				String seconds = String.format(format, totalSeconds % 60);
				String minutes = String.format(format, (totalSeconds % 3600) / 60);
				String text = minutes + ":" + seconds;
				countdown.setText(text);
			}
			}.start();
			ed.putBoolean("isTicking", true);
			ed.commit();
			pause.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
		}
		// Zeroing the latch lets a shake act right away after returning.
		counter = 0;
		
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// onCreate reads this back when the screen is relaunched without start=true.
		ed.putLong("valCountdown", valCountdown);
		ed.commit();
		if(enablePoseTimer)	timer.cancel();
		// A pending advance is cancelled too; the timer that onResume starts schedules it again.
		if(advanceTimerOn) advanceTimer.cancel();
	}
	
	boolean shakeRandom;
	boolean playSound;
	
	@Override
	public void onStart() {
		super.onStart();
		// Settings are read again on every start, so changes made on the Settings screen apply on
		// return.
		play_endChime = settings.getBoolean("endChime", true);
		shakeRandom = settings.getBoolean("shakeRandom", false);
		playSound = settings.getBoolean("voiceAlert", true);
		timeInBetween = settings.getString("timeInBetween", "0");
		timeInBetween_int = Integer.parseInt(timeInBetween);
		enablePoseTimer = settings.getBoolean("poseTimer", true);
		advanceTimerOn = false;
		counter = 0;
		// The listener is unregistered in onStop.
		if(shakeRandom) sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		// Taken again after onStop released it.
		if (!mWakeLock.isHeld()) mWakeLock.acquire();
		// The pose sound plays on each start when voiceAlert is on.
		if (playSound && currentPose.getSoundUri() != null) {

				// reset clears the last start's clip; a sound that can't be set or prepared is not
				// started.
				try {
					soundPlayer.reset();
					soundPlayer.setDataSource(this, currentPose.getSoundUri());
					soundPlayer.prepare();
					soundPlayer.start();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		isTicking = prefs.getBoolean("isTicking", true);
		pause.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_pause, 0, 0, 0);
		
		// Media buttons are hidden when the pose has no clip.
		if(currentPose.getVoiceUri() == null) playVoice.setVisibility(View.INVISIBLE); 
		if(currentPose.getVideoFile() == null) playVideo.setVisibility(View.INVISIBLE);
		
		// Disable next and prev buttons if they need to be 
		if(currentCourse == null) {
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.INVISIBLE);
		} else {
			if(currentCourse.getPrevCPoseByID(currentCPose._id) == null) previous.setVisibility(View.INVISIBLE);
			if(currentCourse.getNextCPoseByID(currentCPose._id) == null) next.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	
	@Override
	public void onStop() {
		// Stops both players and restores the voice icon, then drops the shake listener and the
		// wake lock that onStart set up.
		if (voicePlayer.isPlaying()){
			voicePlayer.stop();
			voicePlayer.reset();
			playVoice.setImageDrawable(getResources().getDrawable(R.drawable.voice));
		}
		if (soundPlayer.isPlaying()){
			soundPlayer.stop();
			soundPlayer.reset();
		}
			
		sensorManager.unregisterListener(sensorEventListener);
		// onStart takes the wake lock again.
		if (mWakeLock.isHeld()) { mWakeLock.release();} 
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The players are released only here, so onStop and onStart can reuse them.
		voicePlayer.release();
		soundPlayer.release();
	}
	
	/**
	 * Launches this activity for the next cpose of the same course with start=true, so it gets the
	 * full duration, then finishes this one. At the last cpose, or outside a course, nothing
	 * happens.
	 */
	public void AdvanceToNextPose() {
		if(currentCourse != null && currentCPose != null) {
    		Intent pose = new Intent();
			pose.setClass(poseView.this, poseView.class);
			pose.putExtra("course_id", currentCourse._id);
			if(currentCourse.getNextCPoseByID(currentCPose._id) != null) {
				pose.putExtra("cpose_id", currentCourse.getNextCPoseByID(currentCPose._id)._id);
				pose.putExtra("start", true);
				startActivity(pose);
				finish();
			}
    	}
	}
	
	/**
	 * Mirrors AdvanceToNextPose using the previous cpose. At the first cpose nothing happens.
	 */
	public void GoToPrevPose() {
		if(currentCourse != null && currentCPose != null) {
    		Intent pose = new Intent();
			pose.setClass(poseView.this, poseView.class);
			pose.putExtra("course_id", currentCourse._id);
			if(currentCourse.getPrevCPoseByID(currentCPose._id) != null) {
				pose.putExtra("cpose_id", currentCourse.getPrevCPoseByID(currentCPose._id)._id);
				pose.putExtra("start", true);
				startActivity(pose);
				finish();
			}
    	}
	}
	
	/**
	 * The search key opens search results with no query extra, and the event still goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {  		
    		Intent search = new Intent();
    		search.setClass(this, searchResults.class);
    		startActivity(search);
        }
		return super.onKeyDown(keyCode, event);
    }
}
