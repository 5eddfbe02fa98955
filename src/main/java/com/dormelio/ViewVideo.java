/*
 * Plays the video whose address the caller passes as the "Path" extra: onCreate parses it into a
 * Uri, gives the VideoView a MediaController and starts playback at once.
 */
package com.dormelio;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import kkguides.Audacity.com.R;

/**
 * Plays the video at the caller's "Path" extra, with the standard playback controls.
 */
public class ViewVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		String path=getIntent().getStringExtra("Path");
		VideoView videoView=findViewById(R.id.videoView);
		MediaController mediaController=new MediaController(this);
		// Anchoring to the VideoView places the playback controls over the video.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(path));
		videoView.start();
	}
}
