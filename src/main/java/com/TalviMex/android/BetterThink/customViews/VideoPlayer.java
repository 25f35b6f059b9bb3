/*
 * Plays the video named by the "video_link" intent extra in a VideoView with a stock
 * MediaController, and keeps the loading overlay until the media is prepared. When the caller sets
 * "isCloseAfterCompletion", reaching the end sets RESULT_OK carrying the incoming "pos" extra and
 * closes the screen. The cross image stops playback and closes without setting a result.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

public class VideoPlayer extends AppCompatActivity implements OnCompletionListener {

	VideoView videoView;
	MediaController mediaController;
	private RelativeLayout parentLayout;
	/**
	 * Read from the "pos" extra, 0 when absent; it is never used here except to be echoed back in
	 * the completion result.
	 */
	private int position;

	private ProgressBar progressBar;
	private LinearLayout progressLayer;
	private ImageView crossImage;
	private boolean closeAfterCompletion;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_dialog);
		videoView = (VideoView) findViewById(R.id.VideoView);
		mediaController = new MediaController(this);
		position = getIntent().getIntExtra("pos", 0);
		closeAfterCompletion = getIntent().getBooleanExtra("isCloseAfterCompletion", false);
		
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VideoPlayer", "isCloseAfterCompletion="+closeAfterCompletion);
		
		videoView.setVideoPath(getIntent().getStringExtra("video_link"));
		parentLayout = (RelativeLayout) findViewById(R.id.relative);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressLayer = (LinearLayout) findViewById(R.id.progress_layer);

		crossImage = (ImageView) findViewById(R.id.cross_image);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// The completion listener is attached only in close-after-completion mode; otherwise the
		// activity stays open after the video ends.
		if(closeAfterCompletion){
			videoView.setOnCompletionListener(VideoPlayer.this);
		}
		videoView.requestFocus();
		// Playback starts only once preparation finishes, and the overlay and background are
		// cleared at that same point, so the loading state stays visible until the media is ready.
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {

				videoView.start();

				progressLayer.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				parentLayout.setBackgroundColor(Color.TRANSPARENT);

			}
		});

		crossImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// stopPlayback runs only while playing, but finish runs either way; no result is
				// set here, so the caller gets the activity's default cancelled result.
				if (videoView.isPlaying())
					videoView.stopPlayback();
				finish();
			}
		});

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "onCompletion Video d="+videoView.getDuration()+" c="+videoView.getCurrentPosition());
		// The under-1000 ms gap check only adds a log line; the result is sent either way.
		// Duration 60000 with position 59500 leaves 500, so "Video Completed" is logged.
		if(videoView.getDuration() - videoView.getCurrentPosition() < 1000){
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "Video Completed");
		}
		Intent intent = new Intent();
		intent.putExtra("pos", position);
		setResult(RESULT_OK, intent);
		finish();
	}

}
