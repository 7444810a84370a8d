// Stand-in written for this project: the headless fragment behind the RxPermissions stand-in; it asks Android and receives the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/** Holds the pending requests; each answer completes the oldest one. */
public class PermissionsFragment extends Fragment {

    static final int REQUEST_CODE = 4242;

    private final List<ReplaySubject<Boolean>> pending = new ArrayList<>();

    public PermissionsFragment() {
        setRetainInstance(true);
    }

    Observable<Boolean> request(String[] permissions) {
        ReplaySubject<Boolean> subject = ReplaySubject.create();
        pending.add(subject);
        requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || pending.isEmpty()) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // An answer goes to the oldest pending request, whatever permissions it names;
        // RxPermissions matches answers to subjects kept per permission name.
        ReplaySubject<Boolean> subject = pending.remove(0);
        subject.onNext(granted);
        subject.onComplete();
    }
}
