/*
 * STAND-IN for Google Cloud Messaging's GcmListenerService (play-services-gcm is not served by
 * the registry). Cloud messaging is a host service; this plain stand-in only lets the app's own
 * listener run: a message delivered to the service as an intent (its "from" extra and the other
 * extras as the data) is handed to onMessageReceived, as the real service does.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
