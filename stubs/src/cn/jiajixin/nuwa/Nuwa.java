// Stand-in for the Nuwa hot-fix loader cn.jiajixin.nuwa.Nuwa. init() prepares nothing; loadPatch()
// only checks for the patch file and applies no code (no dex injection on this host).
package cn.jiajixin.nuwa;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Nuwa {
    private static final String TAG = "Nuwa";

    private Nuwa() {
    }

    public static void init(Context context) {
    }

    public static void loadPatch(Context context, String dexPath) {
        if (dexPath == null || !new File(dexPath).exists()) {
            Log.i(TAG, "no patch at " + dexPath);
            return;
        }
        Log.w(TAG, "patch " + dexPath + " found but not applied by this stand-in");
    }
}
