/*
 * Runs as a bound, sticky foreground service that requests fused location updates. It forwards
 * each fix to a bound client's callback and, when tracking applies, posts it to the server.
 * onCreate checks permissions, shows the ongoing notification, builds a request from the stored
 * interval in minutes and checks device location settings before asking for updates. Each callback
 * either moves updates onto the stored interval or posts the fix. While posting, it counts posts
 * not yet confirmed by the server and asks the client for an alert after more than five. A success
 * reply resets that count, while a 401 error turns the IS_TRACKING_ON preference off.
 */
package com.wellenia.myvirtualfleet.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.MyVirtualFleetApp;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.DriverService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FusedLocationService extends Service {
    private static final String TAG = "FusedLocationService";
    /**
     * Set by the bound client through setmCallback and can be null, so every use checks it first.
     */
    private ServiceCallback mCallback;
    private static final String NOTIFICATION_CHANNEL_ID = "FusedLocationServiceChannel";

    /**
     * Implemented by the bound client to receive fixes, settings resolutions that need an activity
     * to show a dialog, manual-update outcomes and the repeated-failure alert.
     */
    public interface ServiceCallback {
        void setLastKnownLocation(Location mLastKnownLocation);
        void resolutionRequired(ResolvableApiException resolvableApiException);
        void showServerUpdateSnackBar(boolean isSuccess);
        void showServerNotUpdatingAlert();

    }

    private FusedLocationProviderClient mFusedLocationClient;
    private final IBinder mBinder = new LocalBinder();
    private Location mLastKnownLocation;
    private LocationRequest mLocationRequest;
    /**
     * Chooses the guest payload shape and endpoint, and lets fixes be posted without the
     * IS_TRACKING_ON preference.
     */
    private boolean isGuest = false;
    /**
     * Counts callbacks that tried to post since the last success reply. It returns to zero only on
     * success or through setMissedLocationUpdateCount.
     */
    private int missedLocationUpdateCount;
    /**
     * Keeps the not-updating alert from repeating until a successful post clears it.
     */
    private boolean alertShown = false;
    private final LocationCallback mLocationCallBack = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null || locationResult.getLocations().isEmpty()) {
                return; // Skip if no valid location
            }
            // Takes the first location of the batch as the latest fix.
            mLastKnownLocation = locationResult.getLocations().get(0);
            if (mCallback != null) {
                mCallback.setLastKnownLocation(mLastKnownLocation);
            }

            MyVirtualFleetLog.w("FusedLocationService", "OnLocationChanged + "
                    + "with data - lat:" + mLastKnownLocation.getLatitude() + " and lon:" + mLastKnownLocation.getLongitude());
            MyVirtualFleetLog.w("FusedLocationService", "OnLocationCallbackTriggered" +
                    mLastKnownLocation.getLatitude() + " and lon:" + mLastKnownLocation.getLongitude());
            if (mLocationRequest == null) createLocationRequest(); // Set Interval and update API parameters
            // Only a request of 10 seconds or less takes this branch. It moves updates onto the
            // stored minute interval (5 if unset) and does not post this fix.
            if (mLocationRequest.getInterval() <= TimeUnit.SECONDS.toMillis(10)) { // Less than 10 sec, update the interval
                MyVirtualFleetLog.w("OnUpdateInterval", "OnUpdateInterval" + SessionData.getInstance(getApplicationContext())
                        .getIntPreference("UPDATE_INTERVAL_MIN", 5));
                updateInterval(SessionData.getInstance(getApplicationContext()).getIntPreference("UPDATE_INTERVAL_MIN", 5));
            } else if (isGuest || SessionData.getInstance(getApplicationContext()).getBooleanPreference("IS_TRACKING_ON")) {
                // Counted before the post is sent, so failed posts and skipped posts both keep
                // adding up until a success reply.
                missedLocationUpdateCount += 1; // Missed location update to server
                MyVirtualFleetLog.w("OnLocationCallback + isGuest + IS_TRACKING_ON", String.valueOf(isGuest) + SessionData.getInstance(getApplicationContext())
                        .getBooleanPreference("IS_TRACKING_ON"));
                if (mLastKnownLocation != null) {
                    MyVirtualFleetLog.w("OnLocationCallback mLastKnownLocation", mLastKnownLocation.toString());
                    // Posts only for a guest whose GUEST_USER_DATA preference exists, or for a
                    // logged-in user.
                    if ((isGuest && SessionData.getInstance(getApplicationContext()).containsPreference("GUEST_USER_DATA")) ||
                            SessionData.getInstance(getApplicationContext()).getBooleanPreference("IS_USER_LOGGED_IN")) {
                        MyVirtualFleetLog.w("OnLocationCallback + isGuest + GUEST_USER_DATA + IS_USER_LOGGED_IN", String.valueOf(isGuest));
                        updateLocationToServer(mLastKnownLocation, false);
                    }
                }
                // Example: six callbacks in a row without a success reply bring the count to 6,
                // which passes the limit of 5. With no client bound, alertShown stays false, so
                // the alert is tried again on the next callback.
                if (missedLocationUpdateCount > 5 && !alertShown) { // Not reported to server for more than 5 times
                    if (mCallback != null) {
                        MyVirtualFleetLog.w("OnLocationCallback + showServerNotUpdatingAlert", String.valueOf(missedLocationUpdateCount));
                        alertShown = true;
                        mCallback.showServerNotUpdatingAlert();
                    }

                }
            }
        }
    };

    public FusedLocationService() {
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public Location getmLastKnownLocation() {
        return mLastKnownLocation;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Marks the service as running for the rest of the app; onDestroy clears the flag.
        MyVirtualFleetApp.serviceRunning = true;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (isEligibleToStartLocationFGS()) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            showForegroundNotification();
            createLocationRequest();
            checkLocation();
        } else {
            // Don't start foreground service without eligibility
            MyVirtualFleetLog.e(TAG, "App not eligible to start location foreground service");
            // Stops before any request is made, so no updates are registered in this case.
            stopSelf();
        }
    }

    /**
     * Returns true when fine or coarse location is granted. On API 35 and above it also requires
     * the FOREGROUND_SERVICE_LOCATION permission.
     */
    private boolean isEligibleToStartLocationFGS() {
        boolean hasFineLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean hasCoarseLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= 35) { // Android 15+
            boolean hasFgsLocationPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            return hasFgsLocationPermission && (hasFineLocation || hasCoarseLocation);
        } else { // Android 14 and below
            return hasFineLocation || hasCoarseLocation;
        }
    }


    /**
     * Creates a silent low-importance channel and promotes the service to foreground with
     * notification id 1, typed as location on API 35 and up. It returns early, and the service
     * stays in the background, when notification permission is missing on API 35 and up or when
     * notifications are disabled.
     */
    private void showForegroundNotification() {
        Log.d("notification", "Okkala Ooli Notification");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                MyVirtualFleetLog.e(TAG, "Notification permission not granted \u2014 skipping foreground notification");
                return;
            }
        }

        if (!notificationManager.areNotificationsEnabled()) {
            MyVirtualFleetLog.e(TAG, "Notifications are blocked at system level \u2014 cannot show foreground notification");
            return;
        }

        // Creating a channel whose id already exists updates it instead of adding a second one, so
        // this can run on every onCreate.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_ID,
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Updating location to MVF servers!");
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setContentText("Myvirtualfleet is accessing your location.")
                .setSmallIcon(R.drawable.notif_icon);

        if (Build.VERSION.SDK_INT >= 35) {
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1, builder.build());
        }
    }


    /**
     * Gets a new fused client and runs the settings check again.
     */
    private void createLocationApi() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        checkLocation();
    }
    /**
     * Reads UPDATE_INTERVAL_MIN and sets both the interval and the fastest interval to that many
     * minutes. For example, 3 gives 180000 ms, and zero or a negative value falls back to 300000
     * ms (5 minutes).
     */
    private void createLocationRequest() {
        int intervalMin = SessionData.getInstance(getApplicationContext()).getIntPreference("UPDATE_INTERVAL_MIN");
        MyVirtualFleetLog.w(TAG, "intervalMin is -> " + intervalMin);
        if (intervalMin > 0) {
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(intervalMin * 60000) // 1000*60 = 1 Min
                    .setFastestInterval(intervalMin * 60000);
        } else {
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(60000 * 5) // 1000*60 = 1 Min
                    .setFastestInterval(60000 * 5);
        }
    }

    /**
     * Asks the settings client whether a 1-second high-accuracy request could be served; that
     * request is used only for this check. On success it registers the callback with
     * mLocationRequest. On a resolvable failure it passes the exception to the client, which shows
     * the dialog.
     */
    private void checkLocation() {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(locationSettingsResponse -> {
            // Returns quietly when neither location permission is granted, and this listener does
            // not retry.
            if (ActivityCompat.checkSelfPermission(FusedLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(FusedLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return; // If not permited, don't check
            }
            // Location updates can now be requested
            if (mLocationRequest == null) {
                createLocationRequest();
            }
            if (mFusedLocationClient == null) {
                MyVirtualFleetLog.e(TAG, "FusedLocationClient is null \u2014 skipping location updates");
                stopSelf();
                MyVirtualFleetLog.e(TAG, "Crash" + mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallBack, null));
                return;
            }
            // With a null Looper, callbacks run on the calling thread's looper; Task success
            // listeners run on the main thread by default.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallBack, null /* Looper */);
        });

        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but can be fixed by showing user dialog
                if (mCallback != null) {
                    mCallback.resolutionRequired((ResolvableApiException) e);
                } else
                    MyVirtualFleetLog.e(TAG, "Location task resolution avalibale but callback is null");
            } else
                MyVirtualFleetLog.e(TAG, "Location task Exception + " + e.getMessage());
        });
    }
    /**
     * Moves updates to the given minutes, where zero or a negative value means 5. If the current
     * request already has that many whole minutes, it returns with nothing changed. Otherwise it
     * unregisters the callback before registering the new request. Example: 300000 ms converts to
     * 5 minutes, so updateInterval(5) returns early.
     */
    public void updateInterval(int intervalMin) {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        if (mLocationCallBack == null) {
            MyVirtualFleetLog.e(TAG, "LocationCallback is null \u2014 cannot update interval");
            return;
        }
        if (mLocationRequest != null) {
            long oldInterval = TimeUnit.MILLISECONDS.toMinutes(mLocationRequest.getInterval());
            if (oldInterval == intervalMin) {
                // Still in same interval
                return;
            } else {
                // Interval Changes, so remove the existing update location and make new location update
                mFusedLocationClient.removeLocationUpdates(mLocationCallBack);
            }
        }
        int first = intervalMin <= 0 ? 5 : intervalMin;
        int interval_min = first * 60000;
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(interval_min) // 1000*60 = 1 Min
                .setFastestInterval(interval_min);
        // mLocationRequest is already replaced at this point, so without permission the new
        // interval is stored but no updates are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            MyVirtualFleetLog.e(TAG, "Missing location permissions \u2014 skipping update");
            return;
        }
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallBack, null /* Looper */);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setMissedLocationUpdateCount(int missedLocationUpdateCount) {
        this.missedLocationUpdateCount = missedLocationUpdateCount;
    }

    /**
     * Does nothing without a network connection. It builds {driver: {...}}, where a guest sends
     * one address object and a signed-in driver sends a one-element locations array. Manual
     * updates add manual: true. Geocoded fields go in only when non-null, while coordinates and a
     * timestamp always go in.
     */
    public void updateLocationToServer(Location lastLocation, boolean isManualLocationUpdate) {
        if (hasNetworkConnection()) {
            JSONObject payload = new JSONObject();
            JSONObject driverPayload = new JSONObject();
            JSONObject addressPayload = new JSONObject();
            GeocodeData geoData = new GeocodeData(getApplicationContext(), lastLocation.getLatitude(), lastLocation.getLongitude());
            try {
                if (geoData.getCountryName() != null)
                    addressPayload.put("country", geoData.getCountryName());
                if (geoData.getCityName() != null)
                    addressPayload.put("city", geoData.getCityName());
                if (geoData.getStateName() != null)
                    addressPayload.put("state", geoData.getStateName());
                if (geoData.getZipCode() != null)
                    addressPayload.put("zip", geoData.getZipCode());
                if (geoData.getFullAddress() != null)
                    addressPayload.put("formatted_address", geoData.getFullAddress());
                addressPayload.put("latitude", lastLocation.getLatitude());
                addressPayload.put("longitude", lastLocation.getLongitude());
                addressPayload.put("updated_at", DateHelper.getCurrentDateInTzFormat());

                if (isGuest)
                    driverPayload.put("address", addressPayload);
                else {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(addressPayload);
                    driverPayload.put("locations", jsonArray);
                }
                if (isManualLocationUpdate) {
                    driverPayload.put("manual", true);
                }
                payload.put("driver", driverPayload);
                MyVirtualFleetLog.w(TAG, "UpdateTrackingRequest: " + payload);
                DriverService.updateTracking(getApplicationContext(), isGuest, payload, response -> {
                    MyVirtualFleetLog.w(TAG, "Response: " + response.toString());
                    try {
                        // getString coerces a JSON boolean to "true" or "false", so a boolean
                        // success field matches here too.
                        if (response.getString("success").equals("true")) {
                            // set missed count to zero
                            missedLocationUpdateCount = 0;
                            alertShown = false;
                        }else if (response.getString("success").equals("false") && response.has("error")){
                            Gson gson = new Gson();
                            ErrorModel errorModel = gson.fromJson(response.getString("error"),ErrorModel.class);
                            // Code 401 turns the IS_TRACKING_ON preference off, which stops later
                            // callbacks from posting unless the service is in guest mode.
                            if(errorModel.getCode() == 401){ //Inactive driver
                                SessionData.getInstance(FusedLocationService.this).setPreference("IS_TRACKING_ON",false);
                            }
                        }
                        // The snackbar follows the server's "success".
                        if (isManualLocationUpdate) {
                            if (mCallback != null)
                                mCallback.showServerUpdateSnackBar(response.getString("success").equals("true"));
                        }
                    } catch (JSONException e) {
                        // A reply with no success field ends up here, and a manual update is then
                        // reported to the client as failed.
                        e.printStackTrace();
                        if (isManualLocationUpdate) {
                            if (mCallback != null)
                                mCallback.showServerUpdateSnackBar(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors leave the missed count as it is, so they add
                        // toward the alert threshold.
                        error.printStackTrace();
                        if (isManualLocationUpdate) {
                            if (mCallback != null)
                                mCallback.showServerUpdateSnackBar(false);
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSONException here comes from building the payload, and in that case nothing
                // is sent.
                e.printStackTrace();
            }
        }
    }

    private boolean hasNetworkConnection() {
        return MyVirtualFleetRequestService.checkForConnection(getApplicationContext());
    }

    /**
     * Returned from onBind so a client in the same process can reach the service instance and call
     * its public methods.
     */
    public class LocalBinder extends Binder {
        public FusedLocationService getService() {
            return FusedLocationService.this;
        }
    }

    public void setmCallback(ServiceCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void checkLocationEnabled() {
        checkLocation();
    }

    /**
     * Same as checkLocationEnabled: each call runs a new settings check and, on success, requests
     * updates again.
     */
    public void reconnectLocationApi() {
        checkLocation();
    }

    /**
     * Sends the last fix the service holds. With no fix yet, nothing is sent and no snackbar is
     * shown.
     */
    public void updateLocation(boolean isManualLocationUpdate) {
        if (getmLastKnownLocation() != null) {
            Location location = getmLastKnownLocation();
            updateLocationToServer(location, isManualLocationUpdate);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MyVirtualFleetApp.serviceRunning = false;
        // Updates stop with the service; a new one asks for them again once an activity binds it.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallBack);
        }
        // Clearing the request makes the next checkLocation or callback rebuild it from the stored
        // interval.
        mLocationRequest = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate and its permission check again.
        return START_STICKY;
    }
}
