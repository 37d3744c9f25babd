// Stand-in for ijkplayer sample's tv.danmaku.ijk.media.sample.application.Settings (the player
// preferences). The stand-in player has no options to choose.
package tv.danmaku.ijk.media.sample.application;

import android.content.Context;

public class Settings {

    public Settings(Context context) {
    }
}
