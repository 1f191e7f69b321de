/*
 * Registers one notification channel as soon as the helper is constructed, then builds and posts
 * notifications on that channel. The channel has to exist before a notification posted to it can
 * show. Callers get a builder from getNotification, may adjust it, then pass it to notify, which
 * builds and posts it. The NotificationManager is looked up once and cached, and both channel
 * creation and posting use it.
 */
package com.wellenia.myvirtualfleet.gcm.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.wellenia.myvirtualfleet.R;

public class OreoNotificationHelper extends ContextWrapper {
	private static final String CHANNEL_ID = "com.wellenia.myvirtualfleet";
	private static final String CHANNEL_NAME = "Mvf";
	private NotificationManager notifManager;

	/**
	 * Wraps the given context so system services resolve through it; the channel exists by the
	 * time the constructor returns.
	 */
	public OreoNotificationHelper(Context base) {
		super(base);
		createChannels();
	}

	private void createChannels() {
		NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
		notificationChannel.setShowBadge(true);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		getManager().createNotificationChannel(notificationChannel);
	}

	public NotificationCompat.Builder getNotification(String title, String body) {
		return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setAutoCancel(true);
	}

	/**
	 * Posting again with the same id replaces the notification already shown under that id.
	 */
	public void notify(int id, NotificationCompat.Builder notification) {
		getManager().notify(id, notification.build());
	}

	private NotificationManager getManager() {
		if (notifManager == null) {
			notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notifManager;
	}
}
