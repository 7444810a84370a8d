// Stand-in written for this project: the Baidu panorama (street view) SDK cannot be had here; shows as text which place was asked for and keeps the state it was given.
package com.baidu.lbsapi;

import android.content.Context;

/** Nothing to start: init keeps the listener and reports success. */
public class BMapManager {
    private final Context context;
    private MKGeneralListener listener;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        // Never calls the listener, unlike the Baidu SDK, which reports its key check through
        // onGetPermissionState.
        this.listener = listener;
        return true;
    }
}
