package com.wellenia.myvirtualfleet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.snackbar.Snackbar;
import com.wellenia.myvirtualfleet.activities.LoginActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.customui.CustomProgressDialog;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.services.FusedLocationService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

/**
 * Shared set-up: the stub API server (reset to its seed), a fresh session store, and the location
 * service bound the way Android binds it.
 */
public abstract class AppTestBase {

    protected StubApiServer stub;
    protected Application app;
    protected FusedLocationService locationService;

    @Before
    public void setUpApp() throws Exception {
        stub = StubApiServer.shared();
        stub.reset();
        app = RuntimeEnvironment.getApplication();
        Field session = SessionData.class.getDeclaredField("sessionData");
        session.setAccessible(true);
        session.set(null, null);
        // Material's snackbar queue is process-wide; a snackbar left by an earlier test would hold it.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        MyVisibilityManager.setIsVisible(false);
        MyVisibilityManager.setIsGuestScreenVisible(false);
        MyVirtualFleetApp.serviceRunning = false;
        // Android creates the providers the manifest declares; here Picasso's is made by hand.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        locationService = Robolectric.setupService(FusedLocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FusedLocationService.class), locationService.onBind(null));
    }

    protected SessionData session() {
        return SessionData.getInstance(app);
    }

    /**
     * Runs the main looper until the condition holds (Volley answers there); the clock moves on a
     * little each round, so delayed work on other loopers (Picasso's batches) runs too.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the snackbar on screen run out. Material's queue holds a snackbar that waits for
     * another only weakly, so the collector can drop it before its turn; a test lets the one
     * showing go before an action that shows the next.
     */
    protected static void letSnackbarRunOut() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
    }

    /** How many of the app's progress dialogs are on screen. */
    protected static long progressShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomProgressDialog && d.isShowing()).count();
    }

    /** Takes the device's network away, or gives back the one it had. */
    protected void setOnline(boolean online) {
        android.net.ConnectivityManager manager = app.getSystemService(android.net.ConnectivityManager.class);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private android.net.NetworkInfo network;

    protected void waitForCall(String method, String path) {
        waitFor(method + " " + path, () -> stub.lastCall(method, path) != null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the snackbar last shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        TextView found = findSnackbarText(activity.getWindow().getDecorView());
        return found == null ? null : found.getText().toString();
    }

    private static TextView findSnackbarText(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            return view.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findSnackbarText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs the stub's driver in through the sign-in screen; returns the intent it starts. */
    protected Intent signInAsDriver() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.username, "jdriver");
        type(login.get(), R.id.password, "trucks4ever");
        click(login.get(), R.id.login_btn);
        waitFor("sign-in", () -> login.get().isFinishing());
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
        return next;
    }

    /** Signs the driver in and opens the main screen as the sign-in screen does. */
    protected ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class, signInAsDriver()).setup();
    }

    /** Hands a fix to the location service's own callback, as Play services delivers one. */
    protected void handFix(double latitude, double longitude) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Field callback = FusedLocationService.class.getDeclaredField("mLocationCallBack");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(locationService)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /** The next start of this service since the last look, or a failure. */
    protected Intent startedService(Class<?> service) {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** Answers the date-time picker that is showing: the date, then the time. */
    protected void pickDateTime(Calendar when) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Calendar inHours(int hours) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, hours);
        return when;
    }

    /** Signs the stub's guest in through the guest screen; returns the booking screen's intent. */
    protected Intent signInAsGuest() {
        ActivityController<com.wellenia.myvirtualfleet.activities.guest.GuestDetailActivity> detail =
                Robolectric.buildActivity(com.wellenia.myvirtualfleet.activities.guest.GuestDetailActivity.class).setup();
        type(detail.get(), R.id.guest_id, "G-4471");
        type(detail.get(), R.id.first_name, "Sam");
        type(detail.get(), R.id.last_name, "Guest");
        type(detail.get(), R.id.phone, "07700 900123");
        click(detail.get(), R.id.guest_submit_btn);
        waitFor("guest sign-in", () -> detail.get().isFinishing());
        return shadowOf(detail.get()).getNextStartedActivity();
    }
}
