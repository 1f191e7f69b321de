/*
 * Reports whether the device has a connected active network; a missing connectivity service and no
 * active network both count as offline.
 */
package com.wellenia.myvirtualfleet.webservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class ConnectionCheck {

    public static boolean checkOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
