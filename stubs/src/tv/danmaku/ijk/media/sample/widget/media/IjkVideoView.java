// Stand-in for ijkplayer sample's tv.danmaku.ijk.media.sample.widget.media.IjkVideoView: Android's
// VideoView (MediaPlayer) with ijkplayer's listener types. It cannot keep playing in the
// background, so background play is never enabled and the HUD (player statistics) stays hidden.
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends VideoView {
    /**
     * Stands in for the playing player in every callback. In the sample, listeners receive the
     * IjkMediaPlayer that actually plays, while this object plays nothing.
     */
    private final IjkMediaPlayer mPlayer = new IjkMediaPlayer();

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHudView(TableLayout hudView) {
        hudView.setVisibility(View.GONE);
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(mPlayer);
            }
        });
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(mPlayer);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(mPlayer, what, extra);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(mPlayer, what, extra);
            }
        });
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Releases the player; VideoView.stopPlayback() already does, so this only makes sure.
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    public void stopBackgroundPlay() {
    }

    /**
     * Empty. The sample's version hands the player to a background service.
     */
    public void enterBackground() {
    }
}
