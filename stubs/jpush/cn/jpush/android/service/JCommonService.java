// Stand-in written for this project: the JPush push SDK cannot be had here (push is an outside service); keeps what the app gives it and hands opened-notification broadcasts to the receiver.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A plain service that does nothing; the app's JpushService only extends it. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
