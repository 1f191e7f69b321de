/*
 * Handles incoming GCM messages in one of two ways, chosen by the "t" key. Location-update
 * messages ("lu") are rebroadcast when the location service is already running; otherwise they
 * start FusedLocationService for a logged-in user or while the guest screen is visible. Any other
 * message becomes a notification. Its "r_id" is appended to a JSON list kept in session
 * preferences, tapping it opens MainActivity with the message extras, and a BROADCAST_NOTIF
 * broadcast also goes out when an app screen is visible.
 */
package com.wellenia.myvirtualfleet.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.MyVirtualFleetApp;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.gcm.notifications.OreoNotificationHelper;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.services.FusedLocationService;

import java.util.ArrayList;
import java.util.Arrays;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Every data notification is posted under this one ID, so a new message replaces the one
     * already shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    private Gson gson;
    private Context context;

    /**
     * Copy of the stored reference IDs kept in memory. addToList reloads it from preferences
     * before appending, and keeps the previous contents when nothing usable is stored.
     */
    private final ArrayList<String> referenceIdList = new ArrayList<>();

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Must be set, together with gson below, before sendNotification runs, because addToList
        // reads preferences through this field and parses with gson.
        context = this;

        MyVirtualFleetLog.i(TAG, "Received: " + data.toString());
        gson = new Gson();

        // A missing "t" key gives null, and the message then takes the notification path.
        String noteType = data.getString("t");
        if (noteType != null && noteType.equals("lu")) {
            // A running service gets the whole payload through the broadcast instead of being
            // started again.
            if (MyVirtualFleetApp.serviceRunning) {
                Intent intent = new Intent();
                intent.putExtras(data);
                MyVirtualFleetLog.w(TAG, "sending broadcast");
                intent.setAction("BROADCAST_NOTIF");
                sendBroadcast(intent);
            } else {
                if (SessionData.getInstance(this).getBooleanPreference("IS_USER_LOGGED_IN")) {
                    //User logged in, start service
                    Intent i = new Intent(getApplicationContext(), FusedLocationService.class);
                    startService(i);
                } else {
                    // A user who is neither logged in nor on the guest screen has the message
                    // dropped, with no notification.
                    if (MyVisibilityManager.isGuestScreenVisible()) {
                        Intent i = new Intent(getApplicationContext(), FusedLocationService.class);
                        startService(i);
                    }
                }
            }
        } else {
            sendNotification(data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param notification Text shown as the notification content.
     */

    private void sendNotification(String notification) {
        // Posts under ID 0, apart from NOTIFICATION_ID, with a plain MainActivity intent that
        // carries no message extras.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_MUTABLE);

        String title = getString(R.string.app_name);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(title)
                .setContentText(notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Falls back to "New message" when "message" is absent and to an empty reference ID when
     * "r_id" is absent. The empty ID is still appended to the stored list.
     */
    private void sendNotification(Bundle notification) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = getString(R.string.app_name);
        String result = "New message";
        String referenceIdResult = "";

        if (notification != null) {
            if (notification.getString("message") != null) {
                result = notification.getString("message");
            }

            if (notification.getString("r_id") != null) {
                referenceIdResult = notification.getString("r_id");
            }

        }

        addToList(referenceIdResult);

        NotificationCompat.Builder notificationBuilder;
        OreoNotificationHelper oreoNotificationHelper = new OreoNotificationHelper(MyGcmListenerService.this);
        notificationBuilder = oreoNotificationHelper.getNotification(title, result);
        notificationBuilder.setContentIntent(getPendingIntent(notification, NOTIFICATION_ID));
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());


        // sending new notification to visible activity/fragment
        if (MyVisibilityManager.getIsVisible()) {
            Intent intent = new Intent();
            intent.putExtras(notification);
            MyVirtualFleetLog.w(TAG, "sending broadcast");
            intent.setAction("BROADCAST_NOTIF");
            sendBroadcast(intent);
        }
    }

    private void addToList(String referenceId) {
        // Example: stored ["a1"] and a new ID "b2" are loaded as ["a1"], become ["a1","b2"], and
        // are written back as JSON. A missing or empty preference skips the load, so the list
        // keeps whatever this service instance already held.
        if (SessionData.getInstance(context).getPreference("REFERENCE_ID_LIST") != null) {
            String referenceIdString = SessionData.getInstance(context).getPreference("REFERENCE_ID_LIST");
            if (!referenceIdString.equals("")) {
                String[] referenceIdArray = gson.fromJson(referenceIdString, String[].class);
                if (referenceIdArray != null) {
                    referenceIdList.clear();
                    referenceIdList.addAll(Arrays.asList(referenceIdArray));
                }
            }
        }
        referenceIdList.add(referenceId);
        SessionData.getInstance(context).setPreference("REFERENCE_ID_LIST", gson.toJson(referenceIdList));
    }


    /**
     * Using NotifID as the request code together with FLAG_UPDATE_CURRENT reuses one pending
     * intent and swaps in the newest extras, so a tap opens the latest message. CLEAR_TOP with
     * SINGLE_TOP delivers the intent to an existing MainActivity at the top instead of creating
     * another.
     */
    private PendingIntent getPendingIntent(Bundle notification, int NotifID) {


        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(notification);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, NotifID, intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }
}
