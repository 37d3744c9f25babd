/*
 * Plays a video bundled in the app's raw resources full screen with the title back button hidden,
 * and one second after playback ends it closes itself and opens the main activity.
 */
package com.zenbetra.taste.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

public class VideoIntroductionActivity extends TBaseActivity implements MediaPlayer.OnCompletionListener{

    @AutoInjector.ViewInject(R.id.video_view)
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_introduction);
        setCustomTitleBackgroundColor(0);
        getCustomTitleLeftButton().setVisibility(View.GONE);

        // The android.resource URI is built from the package name and the raw resource id, so the
        // video ships inside the APK.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.app_guide));
        mVideoView.start();
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    public void finish() {
        // Every finish, whether from the completion delay or elsewhere, also starts the main
        // activity after closing this one.
        super.finish();
        TActivityNavigation.startMainActivity(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放结束后稍等片刻再关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
