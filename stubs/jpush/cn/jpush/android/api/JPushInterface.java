// Stand-in written for this project: the JPush push SDK cannot be had here (push is an outside service); keeps what the app gives it and hands opened-notification broadcasts to the receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** No push service: init, setAlias and deleteAlias are recorded in memory and logged. */
public class JPushInterface {
    private static final String TAG = "JPushStandIn";
    private static boolean initialized;
    private static String alias;

    public static void init(Context context) {
        initialized = true;
        Log.i(TAG, "init");
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        // The alias is kept in memory only; JPush sends it to its server and reports the result
        // asynchronously.
        alias = newAlias;
        Log.i(TAG, "setAlias " + sequence + " " + newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        Log.i(TAG, "deleteAlias " + sequence);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAlias() {
        return alias;
    }
}
