// Stand-in written for this project: replaces TakePhoto's TContextWrap with the members the app calls.
package com.jph.takephoto.model;

import android.app.Activity;

/** The activity permission checks and requests go through. */
public class TContextWrap {

    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
