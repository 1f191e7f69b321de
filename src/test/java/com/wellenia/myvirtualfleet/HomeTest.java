/*
 * Robolectric tests of the home screen against the stub API server: the bookings count on its
 * tile, starting tracking, manual updates, the availability toggle, what happens without a fix or
 * a network, and the location service's reports while IS_TRACKING_ON is set. Each test opens
 * MainActivity through startMain, feeds locations with handFix, and checks screen text, session
 * preferences or the PUTs to api/v1/drivers that the stub records. Two helpers count those PUTs
 * and read the driver object of the latest one.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.wellenia.myvirtualfleet.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StubApiServer;

/** The home screen's count and actions, and the location service's reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    private long driverUpdates() {
        return stub.calls().stream().filter(c -> c.method.equals("PUT") && c.path.equals("api/v1/drivers")).count();
    }

    private JsonObject lastDriverUpdate() {
        return stub.lastCall("PUT", "api/v1/drivers").json().getAsJsonObject("driver");
    }

    @Test
    public void bookingsCountShowsOnTheTileAndRefreshes() {
        MainActivity main = startMain().get();
        // The stub starts with 23 bookings. Cancelling booking 101 and refreshing from the menu
        // must bring the tile down to 22.
        waitFor("count", () -> text(main, R.id.my_bookings).equals("My Bookings (23)"));
        stub.cancelBooking("101");
        shadowOfMenuRefresh(main);
        waitFor("new count", () -> text(main, R.id.my_bookings).equals("My Bookings (22)"));
    }

    private void shadowOfMenuRefresh(MainActivity main) {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_refresh);
    }

    @Test
    public void startTrackingSendsTheFixAndShowsTheServersAnswer() throws Exception {
        MainActivity main = startMain().get();
        assertEquals("Start Tracking", text(main, R.id.tracking));
        handFix(53.80, -1.55);
        click(main, R.id.start_tracking_layout);
        waitFor("label", () -> text(main, R.id.tracking).equals("Stop Tracking"));
        JsonObject sent = lastDriverUpdate();
        assertTrue(sent.get("tracking").getAsBoolean());
        // The fix sent by handFix, 53.80, must be the first entry of the locations array, and the
        // stub's record for driver 7 must also show tracking on.
        assertEquals(53.80, sent.getAsJsonArray("locations").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertTrue(session().getBooleanPreference("IS_TRACKING_ON"));
        assertTrue(stub.driver("7").get("tracking").getAsBoolean());
    }

    @Test
    public void manualUpdateSendsManualFlag() throws Exception {
        MainActivity main = startMain().get();
        handFix(53.80, -1.55);
        click(main, R.id.server_update_layout);
        waitFor("snackbar", () -> "Manual Location Update to Server is Success".equals(snackbarText(main)));
        assertTrue(stub.calls().stream().anyMatch(c -> c.path.equals("api/v1/drivers") && c.body.contains("\"manual\":true")));
    }

    @Test
    public void availabilityToggleFollowsTheServer() throws Exception {
        MainActivity main = startMain().get();
        assertEquals("Not Available", text(main, R.id.available));
        handFix(53.80, -1.55);
        // Each tap flips availability. The label is checked together with the stub's record for
        // driver 7 and with AVAILABILITY_STATUS in the session.
        click(main, R.id.available_layout);
        waitFor("available", () -> text(main, R.id.available).equals("Available"));
        assertEquals("available", stub.driver("7").get("status").getAsString());
        assertEquals("available", session().getPreference("AVAILABILITY_STATUS"));
        click(main, R.id.available_layout);
        waitFor("unavailable", () -> text(main, R.id.available).equals("Not Available"));
        assertEquals("unavailable", stub.driver("7").get("status").getAsString());
    }

    @Test
    public void withoutAFixTheActionsAskForLocation() {
        MainActivity main = startMain().get();
        // The count taken before the tap proves that no driver update goes out while there is no
        // fix.
        long before = driverUpdates();
        click(main, R.id.start_tracking_layout);
        waitFor("snackbar", () -> "Fetching location! Try again in some time".equals(snackbarText(main)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(before, driverUpdates());

        // consent given on Android 6 to 14 asks for precise location
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 34 while the dialog's positive button is pressed, so the app takes
        // its Android 6 to 14 branch. The finally block restores the real level for the rest of
        // the run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted to the main looper so the permission request is made before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void offlineTheManualUpdateLeavesNoProgressShowing() throws Exception {
        MainActivity main = startMain().get();
        handFix(53.80, -1.55);
        // With the network off, the manual update must end with the offline snackbar and no
        // progress indicator left showing.
        setOnline(false);
        click(main, R.id.server_update_layout);
        waitFor("told", () -> "No Internet Connection found.".equals(snackbarText(main)));
        assertEquals(0, progressShowing());
    }

    @Test
    public void anAvailabilityAnswerAfterTheHomeScreenClosedIsStillTaken() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        handFix(53.80, -1.55);
        // The tap and the teardown happen inside one block synchronized on the stub. The
        // availability answer must still reach AVAILABILITY_STATUS after the screen is destroyed.
        synchronized (stub) {
            click(controller.get(), R.id.available_layout);
            controller.pause().stop().destroy();
        }
        waitFor("answer", () -> "available".equals(session().getPreference("AVAILABILITY_STATUS")));
    }

    @Test
    public void serviceReportsWhileTrackingAndStopsAfterA401() throws Exception {
        startMain();
        // Setting IS_TRACKING_ON directly, without tapping, is enough for each later fix to be
        // reported. The first report carries 53.81 and has no manual flag.
        session().setPreference("IS_TRACKING_ON", true);
        handFix(53.81, -1.56);
        waitFor("report", () -> driverUpdates() == 1);
        assertEquals(53.81, lastDriverUpdate().getAsJsonArray("locations").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertFalse(lastDriverUpdate().has("manual"));

        // After the stub signs driver 7 out, the next report must switch tracking off. A further
        // fix must then add no driver update.
        stub.signOutEverywhere("7");
        handFix(53.82, -1.57);
        waitFor("tracking off", () -> !session().getBooleanPreference("IS_TRACKING_ON"));
        long reports = driverUpdates();
        handFix(53.83, -1.58);
        waitFor("idle", () -> true);
        assertEquals(reports, driverUpdates());
    }

    @Test
    public void missedReportsBringTheAlertWhoseOkSendsAManualUpdate() throws Exception {
        startMain();
        session().setPreference("IS_TRACKING_ON", true);
        // Six fixes, from 53.80 to 53.85 in steps of 0.01, are fed while tracking is on. The test
        // expects an alert to be showing after them.
        for (int i = 0; i < 6; i++) {
            handFix(53.80 + i / 100.0, -1.55);
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        // Pressing OK on the alert must send a driver update with the manual flag. The log must
        // then hold more than six calls.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("manual report", () -> stub.calls().stream().anyMatch(c -> c.path.equals("api/v1/drivers") && c.body.contains("\"manual\":true")));
        List<StubApiServer.Call> calls = stub.calls();
        assertTrue(calls.size() > 6);
    }
}
