// Stand-in for ijkplayer sample's tv.danmaku.ijk.media.sample.widget.media.AndroidMediaController:
// Android's MediaController.
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * Unlike ijkplayer's sample class, no action bar shows or hides with it.
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public AndroidMediaController(Context context) {
        super(context);
    }
}
