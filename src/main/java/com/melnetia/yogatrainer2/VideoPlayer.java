/*
 * Plays the video file whose path arrives in the "pose" extra, with a MediaController for playback
 * controls, and starts playing as soon as the activity is created.
 */
package com.melnetia.yogatrainer2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity {

	VideoView video;
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.videoplayer);
	        String videoFile = getIntent().getStringExtra("pose");
	        
	        video = (VideoView)findViewById(R.id.videoview);
	        // The path is used as received; VideoGuide sends only the files of poses whose
	        // getVideoFile is not null.
	        video.setVideoPath(videoFile);
	        video.setMediaController(new MediaController(this));
	        video.requestFocus();
	        video.start();
	    }
}
