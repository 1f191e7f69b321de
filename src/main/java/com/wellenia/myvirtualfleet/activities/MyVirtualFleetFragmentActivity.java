/*
 * Base activity that locks screens to portrait and gives subclasses shared helpers: one progress
 * dialog held in mProgressDialog, styled snackbars attached to a coordinator_layout view, a
 * two-button confirmation dialog, keyboard hiding, a network check and runtime-permission
 * bookkeeping. The progress dialog is created in onCreate and shown by showProgressDialog or
 * showProgress. It is removed by dismissProgressDialog, which keeps the instance, or by
 * hideProgress, which drops it; onPause runs both. Permission results flow from
 * onRequestPermissionsResult into markPermissionAsAsked, which records the permission in
 * SessionData and forwards the grant to the single callback registered with
 * setPermissionResultCallback.
 */
package com.wellenia.myvirtualfleet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.constants.MyVirtualFleetConstants;
import com.wellenia.myvirtualfleet.customui.CustomProgressDialog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.Random;

public class MyVirtualFleetFragmentActivity extends FragmentActivity {

    /**
     * Resolved at runtime from getClass, so each subclass logs under its own class name.
     */
    public  final String TAG = getClass().getName();
    /**
     * Shared by every progress helper below; it is null after hideProgress, so showProgressDialog
     * and showProgress rebuild it before showing.
     */
    protected CustomProgressDialog mProgressDialog;
    /**
     * Holds at most one listener; a later setPermissionResultCallback replaces the earlier one,
     * and while it is null results are only recorded.
     */
    private PermissionResultCallback mPermissionResultCallback;

    public void setPermissionResultCallback(PermissionResultCallback mPermissionResultCallback) {
        this.mPermissionResultCallback = mPermissionResultCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mProgressDialog = new CustomProgressDialog(this);
        // Only this instance is made non-cancelable; dialogs rebuilt later by showProgressDialog
        // or showProgress after hideProgress nulled the field do not get this call.
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        // Both are called because hideProgress also nulls the field. After a pause, showProgress
        // and showProgressDialog each create a fresh dialog.
        dismissProgressDialog();
        hideProgress();
        super.onPause();
    }

    public SessionData getSessionData() {
        return SessionData.getInstance(this);
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Needs a view with id coordinator_layout in the current content view, because the snackbar is
     * anchored to it; the text is shown in white on colorPrimary for the long duration.
     */
    public void showSnackbar(String messageString){
        Spannable message = new SpannableStringBuilder(messageString);

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_LONG);

        // Changing background and message text color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    public void showSnackbar(String messageString, View.OnClickListener action){
        Spannable message = new SpannableStringBuilder(messageString);

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_LONG);
        // The action button is labelled with the redirect string and runs the given listener when
        // tapped.
        snackbar.setAction(R.string.redirect, action);

        // Changing background and message text color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array skips all handling, request codes not listed fall through the
        // switch untouched, and only the first grant result is read, so each request code covers
        // one permission.
        if(grantResults.length > 0){
            boolean isGranted;
            switch (requestCode) {
                case MyVirtualFleetConstants.WRITE_PERMISSION_CODE:
                    isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Recorded as asked whether granted or denied; the snackbar below only
                    // explains a denial.
                    markPermissionAsAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE, isGranted);

                    if (!isGranted) {
                        showSnackbar("Please enable write permission for enabling this option.");
                    }
                    break;
                case MyVirtualFleetConstants.GET_ACCOUNTS_PERMISSION_CODE:
                    isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    markPermissionAsAsked(Manifest.permission.GET_ACCOUNTS, isGranted);

                    if (!isGranted) {
                        showSnackbar("Please enable account permission to use this feature.");
                    }
                    break;
                case MyVirtualFleetConstants.CURRENT_GPS_LOCATION_PERMISSION_CODE:
                    isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    markPermissionAsAsked(Manifest.permission.ACCESS_FINE_LOCATION, isGranted);

                    if (!isGranted) {
                        showSnackbar("Please enable location permission to use the app.");
                    }
                    break;
                // Background location reuses the foreground location message.
                case MyVirtualFleetConstants.CURRENT_GPS_LOCATION_BACK_PERMISSION_CODE:
                    isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    markPermissionAsAsked(Manifest.permission.ACCESS_BACKGROUND_LOCATION, isGranted);

                    if (!isGranted) {
                        showSnackbar("Please enable location permission to use the app.");
                    }
                    break;
            }
        }
    }

    /**
     * The preference key is the permission string itself and the stored value is always true, so
     * isPermissionAsked later returns true after a denial too. Example: denying
     * ACCESS_FINE_LOCATION stores that key as true and the callback receives false.
     */
    public void markPermissionAsAsked(String permission, boolean isGranted) {
        //set the fact that the permission has been already asked
        getSessionData().setPreference(permission, true);

        //emit result to listener, in case a callback has been set
        if(mPermissionResultCallback != null) {
            mPermissionResultCallback.permissionResult(isGranted);
        }
    }

    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks only that the key exists, not the stored value or the current grant; pair it with
     * hasPermission to tell asked-and-denied apart from granted.
     */
    public boolean isPermissionAsked(String permission) {
        return getSessionData().containsPreference(permission);
    }

    public void showProgressDialog(String mTitle, String mMessage) {
        // An IllegalArgumentException raised while showing or filling the dialog is printed and
        // swallowed, so callers get no signal that nothing appeared.
        try {
            if (mProgressDialog == null) mProgressDialog = new CustomProgressDialog(this);
            // A finishing activity gets no dialog at all. Title and message are applied after
            // show, and a null or empty one leaves that text as the dialog already had it.
            if (!isFinishing()) {
                mProgressDialog.show();
                if (mTitle != null && !mTitle.isEmpty()) mProgressDialog.setCustomTitle(mTitle);
                if (mMessage != null && !mMessage.isEmpty()) mProgressDialog.setCustomMessage(mMessage);
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    public void showProgressDialog() {
        showProgressDialog(null, null);
    }

    public void showRandomProgressDialog(String[] titles, String[] messages){
        if(titles == null) titles = getResources().getStringArray(R.array.default_loader_titles);
        if(messages == null) messages = getResources().getStringArray(R.array.default_loader_messages);
        Random random = new Random();
        // The bound is the shorter array's length so each title pairs with the message at the same
        // index: with 5 titles and 3 messages the index is 0, 1 or 2. An empty array gives a bound
        // of 0, for which Random.nextInt throws IllegalArgumentException.
        int index = random.nextInt(Math.min(titles.length, messages.length));

        showProgressDialog(titles[index], messages[index]);
    }

    public void showRandomProgressDialog(){
        showRandomProgressDialog(null, null);
    }

    public boolean hasNetworkConnection() {
        boolean hasConnection = MyVirtualFleetRequestService.checkForConnection(this);
        // A no-internet snackbar appears whenever the result is false, so callers need not show
        // their own.
        if(!hasConnection)
            showSnackbar(getResources().getString(R.string.no_internet));

        return hasConnection;
    }

    public void dismissProgressDialog() {
        // Does nothing while finishing and, unlike hideProgress, keeps the instance so it can be
        // shown again.
        if (isFinishing()) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The message parameter is unused. A dialog that is already showing stays as it is; a null one
     * is replaced by a new instance.
     */
    public void showProgress(String message){
        if(mProgressDialog != null && !mProgressDialog.isShowing()){
            mProgressDialog.show();
        }else if(mProgressDialog == null){
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                // This cast assumes the dialog's context is a ContextWrapper. It reads the base
                // context so it can skip dismissing a dialog whose activity is destroyed.
                Context context = ((ContextWrapper) mProgressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isDestroyed()) {
                        mProgressDialog.dismiss();
                    }
                } else {
                    mProgressDialog.dismiss();
                }
            }
        }
        // The field is always nulled, even when the dialog could not be dismissed because its
        // activity was destroyed. The next showProgress call then builds a fresh dialog.
        mProgressDialog = null;
    }

    /**
     * The neutralButtonLabel and its listener are placed on the negative button slot.
     */
    protected void showConfirmationDialog(String neutralButtonLabel, String positiveButtonLabel,
                                          String title, String message,
                                          DialogInterface.OnClickListener positiveButtonClickListener,
                                          DialogInterface.OnClickListener neutralButtonClickListener) {

        // show dialog for user confirmation
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(positiveButtonLabel, positiveButtonClickListener);

        dialogBuilder.setNegativeButton(neutralButtonLabel, neutralButtonClickListener);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // With both cancel paths turned off, the dialog closes only through one of its two
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Buttons are read after show because AlertDialog creates them when it is first shown;
        // before that getButton returns null.
        Button btnNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

        btnNegative.setTextColor(getResources().getColor(R.color.black));
        btnPositive.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Receives only the granted flag, not which permission or request code it concerns, so a
     * listener must know which request it started.
     */
    public interface PermissionResultCallback {
        void permissionResult(boolean isGranted);
    }
}
