/*
 * Feeds push messages to MyGcmListenerService as the messaging host's RECEIVE intent and checks
 * what follows: the notification and its tap intent, the stored reference ids, reloads of booking
 * lists and counts on open screens, and location reports. Reloads are measured as calls the stub
 * recorded by method and path, so each wait names the exact running total expected at that point.
 * Screens are built and stepped through their lifecycle by hand, since Robolectric only records
 * the starts.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.activities.MyBookingsActivity;
import com.wellenia.myvirtualfleet.gcm.MyGcmListenerService;
import com.wellenia.myvirtualfleet.services.FusedLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Push messages as the messaging host delivers them, and taps on their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * The type travels in extra t; message and r_id are added only when given, so a location ping
     * carries neither. startCommand(0, 1) delivers the intent as start id 1.
     */
    private void deliver(String type, String message, String referenceId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "myvirtualfleet-driver").putExtra("t", type);
        if (message != null) push.putExtra("message", message);
        if (referenceId != null) push.putExtra("r_id", referenceId);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    private long bookingListCalls() {
        return stub.calls().stream().filter(c -> c.path.equals("api/v1/bookings")).count();
    }

    @Test
    public void aMessageIsNotifiedStoredAndReloadsTheVisibleBookings() {
        MainActivity main = startMain().get();
        click(main, R.id.my_bookings_layout);
        Robolectric.buildActivity(MyBookingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Opening My Bookings loads both tabs: two GETs of api/v1/bookings.
        waitFor("lists", () -> bookingListCalls() == 2);

        // A br message must raise the notification with its text, store REF-102 in the JSON list
        // under REFERENCE_ID_LIST, and reload both tabs, taking the total from 2 to 4.
        deliver("br", "Booking REF-102 was revised", "REF-102");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MyGcmListenerService.NOTIFICATION_ID);
        assertEquals("Booking REF-102 was revised", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[\"REF-102\"]", session().getPreference("REFERENCE_ID_LIST"));
        waitFor("both tabs reload", () -> bookingListCalls() == 4);

        // Tapping opens MainActivity with the message type passed on in extra t.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("br", tap.getStringExtra("t"));
    }

    private long calls(String method, String path) {
        return stub.calls().stream().filter(c -> c.method.equals(method) && c.path.equals(path)).count();
    }

    @Test
    public void backOnTheHomeScreenAfterMyBookingsAMessageReloadsTheCount() {
        ActivityController<MainActivity> home = startMain();
        waitFor("count", () -> calls("GET", "api/v1/bookings/active_count") == 1);
        click(home.get(), R.id.my_bookings_layout);
        Intent opened = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // The order follows Android's: home pauses, My Bookings is created, then home stops.
        home.pause();
        ActivityController<MyBookingsActivity> bookings = Robolectric.buildActivity(MyBookingsActivity.class, opened).setup();
        home.stop();
        waitFor("lists", () -> bookingListCalls() == 2);

        // the up arrow: My Bookings finishes and the home screen comes back with its result
        shadowOf(bookings.get()).clickMenuItem(android.R.id.home);
        assertTrue(bookings.get().isFinishing());
        bookings.pause();
        home.restart();
        // The result is delivered between restart and resume, as Android does, and the return must
        // fetch the count a second time.
        shadowOf(home.get()).receiveResult(opened, shadowOf(bookings.get()).getResultCode(), shadowOf(bookings.get()).getResultIntent());
        home.resume();
        bookings.stop().destroy();
        waitFor("count on return", () -> calls("GET", "api/v1/bookings/active_count") == 2);

        // A bc message while home shows must fetch the count a third time.
        deliver("bc", "Booking REF-101 was cancelled", "REF-101");
        waitFor("count reloaded", () -> calls("GET", "api/v1/bookings/active_count") == 3);
    }

    @Test
    public void aLocationPingWhileTheServiceRunsSendsTheLastFix() throws Exception {
        startMain();
        handFix(53.71, -1.62);
        waitFor("settled", () -> true);
        // The PUT count is taken after the fix has settled, so only the report the ping causes is
        // counted.
        long before = calls("PUT", "api/v1/drivers");
        deliver("lu", null, null);
        waitFor("report", () -> calls("PUT", "api/v1/drivers") == before + 1);
        JsonObject sent = stub.lastCall("PUT", "api/v1/drivers").json().getAsJsonObject("driver");
        assertEquals(53.71, sent.getAsJsonArray("locations").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(-1.62, sent.getAsJsonArray("locations").get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aTapOpensBookingsOnTheTabItsTypeNames() {
        Intent signedIn = signInAsDriver();
        // Each pair is a message type and the pager tab its tap must open: lc gives tab 1, bc
        // gives tab 0.
        for (String[] c : new String[][]{{"lc", "1"}, {"bc", "0"}}) {
            deliver(c[0], "Booking update", "REF-101");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent tap = shadowOf(shadowOf(manager).getNotification(MyGcmListenerService.NOTIFICATION_ID).contentIntent).getSavedIntent();
            // The tap intent goes to MainActivity, which must forward to MyBookingsActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(MyBookingsActivity.class.getName(), opened.getComponent().getClassName());
            MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class, opened).setup().get();
            assertEquals(Integer.parseInt(c[1]), ((ViewPager) bookings.findViewById(R.id.pager)).getCurrentItem());
        }
        assertNotNull(signedIn);
    }

    @Test
    public void aLocationPingStartsTheServiceOnlyForASignedInDriver() {
        // The inherited location service is stopped first, so any start recorded afterwards can
        // only come from the ping; signed out, none must appear.
        locationService.onDestroy();
        deliver("lu", null, null);
        assertNull(shadowOf(app).getNextStartedService());

        signInAsDriver();
        // Drains every start the sign-in recorded, so the next check sees only the ping's.
        while (shadowOf(app).getNextStartedService() != null) {
            // skip what the sign-in started
        }
        locationService.onDestroy();
        deliver("lu", null, null);
        assertEquals(FusedLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
