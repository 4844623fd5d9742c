/*
 * Plays the video whose address arrives in the launching intent's "video_url" extra, full screen
 * with the action bar hidden and with standard media controls. Playback starts from onPrepared
 * once the stream is ready. Reaching the end calls finish, which reports RESULT_OK with an empty
 * intent to the caller.
 */
package com.quanorix.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanorix.medical.R;

public final class VideoPlayerActivity extends BaseFragmentActivity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	private VideoView mVideoView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because the platform rejects feature
		// requests once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.video_view_activity);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		final Bundle extras = getIntent().getExtras();
		// Without extras no source is set and nothing plays, but the activity stays open until the
		// user leaves.
		if (extras != null) {
			final String url = extras.getString("video_url");
			Log.e("VideoPlayerActivity", "url: " + url);
			mVideoView.setVideoURI(Uri.parse(url));
			final MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mVideoView);
			mediaController.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mediaController);
			mVideoView.setOnPreparedListener(this);
			mVideoView.setOnCompletionListener(this);
			mVideoView.requestFocus();
		}
	}

	@Override
	public void finish() {
		// Setting the result inside finish covers every exit that goes through it, both completion
		// and the default back handling.
		setResult(Activity.RESULT_OK, new Intent());
		super.finish();
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		finish();
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Starting here rather than in onCreate waits for the player to be prepared.
		mVideoView.start();
	}

}
