// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer. Playback is handed on to
// android.media.MediaPlayer (through IjkVideoView), so there are no native libraries to load or
// profile: those calls do nothing. IjkVideoView passes an IjkMediaPlayer to its listeners as the
// player.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {

    /**
     * Loads native libraries in ijkplayer; none are needed here.
     */
    public interface IjkLibLoader {
        void loadLibrary(String libName);
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
