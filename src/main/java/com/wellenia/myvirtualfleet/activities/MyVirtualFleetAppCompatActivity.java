/*
 * Base activity for the app's screens: it locks portrait orientation, binds to
 * FusedLocationService on create, unbinds on destroy, and acts as that service's callback for
 * settings resolution, sync results and the last known fix. Shared helpers cover progress dialogs,
 * styled snackbars, network checks, runtime permission requests with bookkeeping in SessionData,
 * and logout. The update interval lives in SessionData under UPDATE_INTERVAL_MIN; a change made
 * before the service is bound is deferred with SHOULD_UPDATE and applied in onServiceConnected.
 * The last fix sits in a static field, so all instances in the process share it.
 */
package com.wellenia.myvirtualfleet.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.FOREGROUND_SERVICE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.snackbar.Snackbar;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestDetailActivity;
import com.wellenia.myvirtualfleet.constants.MyVirtualFleetConstants;
import com.wellenia.myvirtualfleet.customui.CustomProgressDialog;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.services.FusedLocationService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyVirtualFleetAppCompatActivity extends AppCompatActivity implements FusedLocationService.ServiceCallback {

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = this.getClass().getName();
    private static final int RESOLUTION_CODE = 100;
    /**
     * Handed to the service on connect and again in onResume, so the service reports to the
     * activity that connected or resumed most recently.
     */
    private FusedLocationService.ServiceCallback mCallback;
    /**
     * Static, so a screen that has not bound yet can still return the fix cached by an earlier
     * screen or callback.
     */
    private static Location lastLocation;
    /**
     * What bindService answered, so a binding that has not connected yet is also unbound;
     * onDestroy only unbinds when it is true.
     */
    private boolean mBound;
    /**
     * Created in onCreate; hideProgress and onDestroy set it to null, and showProgress and
     * showProgressDialog build a new one when needed.
     */
    protected CustomProgressDialog mProgressDialog;
    private PermissionResultCallback mPermissionResultCallback;
    private AlertDialog alertDialog;

    public interface PermissionResultCallback {
        void permissionResult(boolean isSuccess);
    }

    /**
     * Zeroes the service's missed-update counter; does nothing before the service is bound.
     */
    public void resetErrorCount() {
        if(mService!=null)
        mService.setMissedLocationUpdateCount(0);
    }

    public void setPermissionResultCallback(PermissionResultCallback mPermissionResultCallback) {
        this.mPermissionResultCallback = mPermissionResultCallback;
    }

    /**
     * When bound, takes the service's current fix and caches it in the static field; a null fix
     * triggers a reconnect, but null is still returned for this call. When not bound, it returns
     * the cached static value, which may be null.
     */
    public Location getLastLocation() {
        if(mService!=null){
            lastLocation = mService.getmLastKnownLocation();
            if(lastLocation == null){
                mService.reconnectLocationApi();
            }
            return lastLocation;
        }
        return lastLocation;
    }

    private FusedLocationService mService;

    /**
     * The bound location service, or null before the binding completes.
     */
    protected FusedLocationService getLocationService() {
        return mService;
    }


    /**
     * Callbacks arrive asynchronously after bindService in onCreate, so mService is null until
     * onServiceConnected has run.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast holds only for a binder returned by FusedLocationService in this process.
            FusedLocationService.LocalBinder binder = (FusedLocationService.LocalBinder) service;
            mService = binder.getService();
            mService.setmCallback(mCallback);
            // A screen working for a guest (a guest screen, or a form opened with IS_GUEST_USER)
            // keeps the service in guest mode; onResume sets the mode again for the screen in front.
            mService.setGuest(isWorkingForGuest());
            mService.checkLocationEnabled();
            // Applies an interval that updateIntervalTime stored while unbound, then clears the
            // flag so the change is applied only once.
            if (getSessionData().getBooleanPreference("SHOULD_UPDATE")) {
                int interval = getSessionData().getIntPreference("UPDATE_INTERVAL_MIN");
                mService.updateInterval(interval);
                getSessionData().setPreference("SHOULD_UPDATE", false);
            }
            mBound = true;
            lastLocation = mService.getmLastKnownLocation();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Fires when the connection is lost unexpectedly, not on unbindService.
            mBound = false;
        }
    };

    /**
     * The interval is always stored first, so a later bind and reconnectApiClient read the same
     * value. For example, a call with 5 before binding stores 5 and sets SHOULD_UPDATE, and
     * onServiceConnected then passes 5 to updateInterval.
     */
    protected void updateIntervalTime(int minutes) {
        getSessionData().setPreference("UPDATE_INTERVAL_MIN", minutes);
        if (mService != null) {
            mService.updateInterval(minutes);
        } else {
            getSessionData().setPreference("SHOULD_UPDATE", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = this;
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // BIND_AUTO_CREATE creates the service if it is not running; every service-backed helper
        // here checks mService for null because binding completes later.
        mBound = bindService(new Intent(this, FusedLocationService.class), mConnection, Context.BIND_AUTO_CREATE);
        MyVirtualFleetLog.w(TAG, "Binding to service called");

    }

    /**
     * Each call goes through SessionData.getInstance with this activity as context.
     */
    public SessionData getSessionData() {
        return SessionData.getInstance(this);
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Needs a view with id coordinator_layout in the current layout; if findViewById returns null,
     * Snackbar.make throws.
     */
    public void showSnackbar(String message) {
        SpannableStringBuilder snackBarText = new SpannableStringBuilder(message);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), snackBarText, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(getResources().getColor(R.color.blue));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void showSnackbar(View coordinatorLayoutView, String message) {
        SpannableStringBuilder snackBarText = new SpannableStringBuilder(message);
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, snackBarText, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(getResources().getColor(R.color.blue));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * show() is called before the text is set; a null or empty title or message leaves the
     * dialog's existing text. A dialog dropped by hideProgress is created again. An
     * IllegalArgumentException during showing is caught and printed so the screen keeps running.
     */
    public void showProgressDialog(String title, String message) {
        try {
            if (mProgressDialog == null) mProgressDialog = new CustomProgressDialog(this);
            if (!isFinishing()) {
                mProgressDialog.show();

                if (title != null && !title.isEmpty()) {
                    mProgressDialog.setCustomTitle(title);
                }
                if (message != null && !message.isEmpty()) {
                    mProgressDialog.setCustomMessage(message);
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog without changing its text.
     */
    public void showProgressDialog() {
        showProgressDialog(null, null);
    }
    
    /**
     * The index is bounded by the shorter array, so titles and messages stay paired by position;
     * for example, 4 titles and 3 messages give an index from 0 to 2. An empty array makes nextInt
     * throw.
     */
    public void showRandomProgressDialog(String[] loaderTitles, String[] loaderMessages){
        if(loaderTitles == null) loaderTitles = getResources().getStringArray(R.array.default_loader_titles);
        if(loaderMessages == null) loaderMessages = getResources().getStringArray(R.array.default_loader_messages);
        
        Random random = new Random();
        int randomIndex = random.nextInt(Math.min(loaderTitles.length, loaderMessages.length));
        showProgressDialog(loaderTitles[randomIndex], loaderMessages[randomIndex]);
    }

    public void showRandomProgressDialog(){
        showRandomProgressDialog(null, null);
    }
    
    /**
     * When offline it also shows the no_internet snackbar, so callers do not need their own
     * message.
     */
    public boolean hasNetworkConnection() {
        if (MyVirtualFleetRequestService.checkForConnection(MyVirtualFleetAppCompatActivity.this)) {
            return true;
        } else {
            showSnackbar(getResources().getString(R.string.no_internet));
            return false;
        }
    }

    /**
     * Skipped while finishing; onDestroy dismisses and releases the dialog instead.
     */
    public void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reuses the existing dialog when it exists and is hidden, and leaves one that is showing;
     * a new dialog is created only for the null left behind by hideProgress.
     */
    public void showProgress(String message) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.show();
        }
    }


    /**
     * Dismisses only when the dialog's base context is not a destroyed activity, then always drops
     * the reference, so the next showProgress creates a new dialog.
     */
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {


            Context context = ((ContextWrapper) mProgressDialog.getContext())
                    .getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isDestroyed()) {
                    mProgressDialog.dismiss();
                }
            } else {
                mProgressDialog.dismiss();
            }
        }
        mProgressDialog = null;
    }


    /**
     * An empty grantResults skips all handling. Only the first entry is read, so for a
     * multi-permission request the outcome follows whichever permission was listed first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            String snackMessage;
            boolean result = false;
            switch (requestCode) {
                // Location permission request
                case MyVirtualFleetConstants.CURRENT_GPS_LOCATION_PERMISSION_CODE:
                    result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The permission is marked as asked whatever the answer, which also notifies
                    // mPermissionResultCallback.
                    markPermissionAsAsked(ACCESS_FINE_LOCATION);
                    // A grant makes the service reconnect, so updates can start without reopening
                    // the screen.
                    if (result) {
                        MyVirtualFleetLog.w(TAG, "Location permission granted");
                        if (mService != null) {
                            mService.reconnectLocationApi();
                        }
                    }
                    snackMessage = "Please enable location permission to use this app.";
                    break;

                // Accounts permission request
                case MyVirtualFleetConstants.GET_ACCOUNTS_PERMISSION_CODE:
                    result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    markPermissionAsAsked(android.Manifest.permission.GET_ACCOUNTS);
                    snackMessage = "Please enable account permission for enabling this option.";
                    break;
                // Storage permission request
                case MyVirtualFleetConstants.WRITE_PERMISSION_CODE:
                    result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    markPermissionAsAsked(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    snackMessage = "Please enable write permission for enabling this option.";
                    break;
                default:
                    snackMessage = "Please enable permission to use app";
                    break;
            }

            // The snackbar appears only on denial; the default case leaves result false, so any
            // other request code always shows the generic message.
            if (!result) {
                showSnackbar(snackMessage);
            }

        }
    }

    /**
     * Stores the permission name as a preference key set to true and always reports true to the
     * callback, whether or not the permission was granted.
     */
    public void markPermissionAsAsked(String permissionName) {
        getSessionData().setPreference(permissionName, true);
        if (mPermissionResultCallback != null) {
            mPermissionResultCallback.permissionResult(true);
        }
    }

    /**
     * Tests only that the key exists, not its value.
     */
    public boolean isPermissionAsked(String permissionName) {
        return getSessionData().containsPreference(permissionName);
    }

    public boolean hasPermission(String permissionName) {
        boolean result = false;
        if (checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }


    public void showAppSettingsSnackbar(String message) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    MyVirtualFleetLog.e(TAG, view.getContext().getPackageName());
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", view.getContext().getPackageName(), null));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Used when no activity handles this app's details settings screen.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        };

        SpannableStringBuilder snackBarText = new SpannableStringBuilder(message);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), snackBarText, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        // Same styling as showSnackbar, but with colorPrimary instead of blue.
        snackView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Points the service back at this activity, since another screen may have taken over the
        // callback while this one was paused.
        mCallback = this;
        if (mService != null) {
            mService.setmCallback(this);
            mService.setGuest(isWorkingForGuest());
        }
    }

    private boolean isWorkingForGuest() {
        return this instanceof GuestDetailActivity || this instanceof GuestBookingActivity
                || getIntent().getBooleanExtra("IS_GUEST_USER", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a progress dialog from staying attached to a window that is going to the
        // background.
        dismissProgressDialog();
    }


    public void checkLocationOn() {
        // Showing a dialog on a finishing or destroyed activity fails with a window token error,
        // so the dialog is skipped in that state.
        if (isFinishing() || isDestroyed()) {
            MyVirtualFleetLog.e(TAG, "Activity is finishing or destroyed — skipping dialog");
            return;
        }
        
        new AlertDialog.Builder(this)
                .setTitle("User Consent")
                .setMessage("The app collects location data to let customers know their shipping products even when the app is closed or not in use.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Asks the service to check the device location settings, which may come
                        // back through resolutionRequired, then requests any missing runtime
                        // permissions.
                        if (mService != null) {
                            mService.checkLocationEnabled();
                        }
                        checkIfLocationPermissionIsEnabled();
                    }
                })
                .show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whenever bindService took the binding, connected yet or not; mBound is cleared so
        // a repeated call cannot unbind twice.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            MyVirtualFleetLog.w(TAG, "Unbind service called");
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    public void resolutionRequired(ResolvableApiException e) {
        try {
            // 1000 is the code onActivityResult checks; a RESULT_OK there reapplies the stored
            // interval through reconnectApiClient.
            e.startResolutionForResult(this, 1000);
        } catch (IntentSender.SendIntentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                reconnectApiClient();
            }
        }
    }


    @Override
    public void showServerNotUpdatingAlert() {
       // The service reports a failed automatic update; the user gets an alert offering a manual
       // retry.
       showManualUpdateAlert();
    }

    @Override
    public void showServerUpdateSnackBar(boolean isSyncedToServer) {
        if (isSyncedToServer) {
            showSnackbar("Location updated to server");
        } else {
            showSnackbar("Not able to update currently");
        }
    }

    @Override
    public void setLastKnownLocation(Location lastKnownLocation) {
        // Writes the static field, so every instance sees the new fix.
        lastLocation = lastKnownLocation;
    }

    private void showManualUpdateAlert() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        // Only one of these alerts is shown at a time; a repeat callback while it is visible is
        // dropped.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Could not update the location automatically. Try updating the location manually.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retries through the service only when a fix is available; otherwise showProgress
                // puts up the progress dialog.
                Location lastLocation = getLastLocation();
                if (lastLocation != null) {
                    mService.updateLocation(true);
                    dialog.dismiss();
                } else {
                    showProgress("Not able to fetch location");
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }


    private void checkIfLocationPermissionIsEnabled() {
        // Nothing is requested below API 23, where permissions are granted at install; from 23 up,
        // only the permissions not yet granted are collected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList<>();

            // Precise location
            if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(ACCESS_FINE_LOCATION);
            }

            // Foreground-service location type
            if (ContextCompat.checkSelfPermission(this, FOREGROUND_SERVICE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= 35) {
                permissionsToRequest.add(FOREGROUND_SERVICE_LOCATION);
            }

            // Notifications
            if (ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsToRequest.add(POST_NOTIFICATIONS);
            }

            // All missing permissions go into one request under the location permission code,
            // which onRequestPermissionsResult treats as the location case; if everything is
            // granted, no request and no toast are made.
            if (!permissionsToRequest.isEmpty()) {
                showToast("Please enable location and notification permissions.");
                ActivityCompat.requestPermissions(this,
                        permissionsToRequest.toArray(new String[0]),
                        MyVirtualFleetConstants.CURRENT_GPS_LOCATION_PERMISSION_CODE);
            }
        }
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the session and push-token keys, then starts LoginActivity with CLEAR_TASK and
     * NEW_TASK, so every activity in the task is removed and Back cannot return to signed-in
     * screens.
     */
    public void doDeviceLogout(){
            getSessionData().removePreference("AUTH_TOKEN");
            getSessionData().removePreference("IS_USER_LOGGED_IN");
            getSessionData().removePreference("CURRENT_LOGGED_IN_EMAIL_ID");
            getSessionData().removePreference("CURRENT_LOGGED_IN_USERNAME");
            getSessionData().removePreference("CURRENT_USER_DATA");
            getSessionData().removePreference("COMPANY_DATA");
            getSessionData().removePreference("AVAILABILITY_STATUS");
            getSessionData().removePreference("IS_TRACKING_ON");
            getSessionData().removePreference("GCM_REGISTRATION_TOKEN");
            getSessionData().removePreference("SENT_TOKEN_TO_SERVER");
            Toast.makeText(this, "Password has been changed. Please login again!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
    }

    /**
     * Reapplies the stored interval to the service after a successful settings resolution; when
     * unbound it only logs, and unlike updateIntervalTime nothing is deferred.
     */
    public void reconnectApiClient() {
        if (mService != null) {
            MyVirtualFleetLog.e(TAG, "reconnect api in service called");
            mService.updateInterval(getSessionData().getIntPreference("UPDATE_INTERVAL_MIN"));
        } else {
            MyVirtualFleetLog.e(TAG, "Not able to reconnect api as service is null");
        }
    }

}
