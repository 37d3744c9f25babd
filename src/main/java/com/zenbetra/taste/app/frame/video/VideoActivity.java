/*
 * Plays one video whose path arrives in the launching intent, using an IjkVideoView driven by a
 * media controller that shows and hides the activity's action bar together with its own controls.
 * newIntent packs the extras; onCreate reads the path back, wires the controller, HUD and this
 * activity's player listeners into the view, then starts playback or finishes when the path is
 * missing. onStop either releases the player or sends it to the background, and closes the native
 * profiling opened in onCreate. The player listener callbacks only log.
 */
package com.zenbetra.taste.app.frame.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.sample.application.Settings;
import tv.danmaku.ijk.media.sample.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class VideoActivity extends TBaseActivity implements
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
	private static final String TAG = "VideoActivity";
	private Settings mSettings;
	private TMediaController mMediaController;
	/**
	 * AutoInjector resolves these views from the annotated ids; onCreate calls methods on
	 * mVideoView right after setContentView, so they must be filled by then.
	 */
	@AutoInjector.ViewInject(R.id.video_view)
	private IjkVideoView mVideoView;
	@AutoInjector.ViewInject(R.id.toast_text_view)
	private TextView mToastTextView;
	@AutoInjector.ViewInject(R.id.hud_view)
	private TableLayout mHudView;

	private String mVideoPath;
	/**
	 * Set only in onBackPressed; onStop uses it to force a full release instead of background
	 * play.
	 */
	private boolean mBackPressed;

	/**
	 * Writes the path under "videoPath", the key onCreate reads back, so the two must stay equal.
	 */
	public static Intent newIntent(Context context, String videoTitle,
			String videoPath) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("videoTitle", videoTitle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		mSettings = new Settings(this);

		// handle arguments
		mVideoPath = getIntent().getStringExtra("videoPath");

		mMediaController = new TMediaController(this, false);
		mMediaController.setCustomActionBarHelper(getActionBarHelper());

		// init player
		IjkMediaPlayer.loadLibrariesOnce(null);
		// Begun on each create and ended in onStop on both of its branches.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// init UI
		mVideoView.setMediaController(mMediaController);
		mVideoView.setHudView(mHudView);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnInfoListener(this);

		// A missing path logs, finishes and returns, so start is never reached without a data
		// source.
		if (mVideoPath != null)
			mVideoView.setVideoPath(mVideoPath);
		else {
			Log.e(TAG, "Null Data Source\n");
			finish();
			return;
		}
		mVideoView.start();
	}

	@Override
	public void onBackPressed() {
		mBackPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving with back, or having background play disabled, stops and releases the player;
		// otherwise it keeps running through enterBackground.
		if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		} else {
			mVideoView.enterBackground();
		}
		IjkMediaPlayer.native_profileEnd();
	}

	public void onCompletion(IMediaPlayer mp) {
		Log.i(TAG, "onCompletion");
	}

	public void onPrepared(IMediaPlayer mp) {
		Log.i(TAG, "onPrepared");
	}

	public boolean onError(IMediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError:" + what + "," + extra);
		// Returning false reports the error as not handled here.
		return false;
	}

	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onInfo:" + what + "," + extra);
		return false;
	}

	/**
	 * show and hide call actionBarHelper without a null check, so setCustomActionBarHelper must
	 * run before the controller is first shown, as onCreate does right after constructing it.
	 */
	class TMediaController extends AndroidMediaController {
		ActionBarHelper actionBarHelper;

		public TMediaController(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TMediaController(Context context, boolean useFastForward) {
			super(context, useFastForward);
		}

		public TMediaController(Context context) {
			super(context);
		}

		public void setCustomActionBarHelper(ActionBarHelper actionBarHelper) {
			this.actionBarHelper = actionBarHelper;
			// Applies the controller's current visibility at once, so the action bar does not
			// start out of step with the controls.
			if (isShowing()) {
				actionBarHelper.show();
			} else {
				actionBarHelper.hide();
			}
		}

		@Override
		public void show() {
			super.show();
			actionBarHelper.show();
		}

		@Override
		public void hide() {
			super.hide();
			actionBarHelper.hide();
		}
	}

}
