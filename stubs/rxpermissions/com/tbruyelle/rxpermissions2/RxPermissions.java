// Stand-in written for this project: replaces RxPermissions with the members the app calls (request -> Observable<Boolean>).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Asks Android for runtime permissions and answers with one Boolean: true when all are granted.
 * Missing ones are requested through a headless fragment added to the activity, which receives
 * the user's answer.
 */
public class RxPermissions {

    static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                List<String> missing = new ArrayList<>();
                for (String p : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(p);
                    }
                }
                if (missing.isEmpty()) {
                    return Observable.just(true);
                }
                String[] asked = missing.toArray(new String[0]);
                if (activity instanceof FragmentActivity) {
                    return fragment((FragmentActivity) activity).request(asked);
                }
                // A plain Activity has no place to receive the answer: ask, and report the
                // current state.
                ActivityCompat.requestPermissions(activity, asked, PermissionsFragment.REQUEST_CODE);
                return Observable.just(false);
            }
        });
    }

    private static PermissionsFragment fragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsFragment f = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new PermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        return f;
    }
}
