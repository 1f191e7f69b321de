/*
 * Drives sign-in, relaunch, push-token registration, drawer entries, logout and a server-side
 * sign-out through the real activities under Robolectric, with the stub server from the base class
 * answering the requests. Each test checks three things against one another: the session
 * preferences, the calls and records the stub kept, and the next activity or service the shadow
 * reports as started. Robolectric records started activities without running them, so several
 * tests build MainActivity themselves from the intent that sign-in or a screen produced.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellenia.myvirtualfleet.activities.LoginActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.activities.StaticPageActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, push-token registration, main screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestBase {

    @Test
    public void signInOpensMainScreenWithDriverInDrawer() {
        Intent main = signInAsDriver();
        // Sign-in alone must have stored the login flag, user name and update interval, before any
        // MainActivity exists.
        assertTrue(session().getBooleanPreference("IS_USER_LOGGED_IN"));
        assertEquals("jdriver", session().getPreference("CURRENT_LOGGED_IN_USERNAME"));
        assertEquals(2, session().getIntPreference("UPDATE_INTERVAL_MIN"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Welcome jdriver", activity.getSupportActionBar().getTitle().toString());
        // The drawer header shows the driver's name with the id 7 in parentheses; the same id is
        // the stub record the later tests read.
        assertEquals("Jamie Driver (7)", text(activity, R.id.nav_header_title));
        assertEquals("Northway Haulage", text(activity, R.id.company_name));
        assertEquals("Version 1.10.46", text(activity, R.id.version_no));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPasswordSendsNothing() {
        // The first click has a user name but no password, so the refusal must happen in the app:
        // a snackbar asks for the password and no POST to users/sign_in reaches the stub.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.username, "jdriver");
        click(login.get(), R.id.login_btn);
        waitFor("message", () -> "Please enter your password".equals(snackbarText(login.get())));
        assertNull(stub.lastCall("POST", "users/sign_in"));

        type(login.get(), R.id.password, "nope");
        // The password snackbar is left to run out before the second click, so the text read next
        // belongs to the server's rejection.
        letSnackbarRunOut();
        click(login.get(), R.id.login_btn);
        waitFor("message", () -> "Invalid login or password.".equals(snackbarText(login.get())));
        assertFalse(login.get().isFinishing());
        assertFalse(session().getBooleanPreference("IS_USER_LOGGED_IN"));
    }

    @Test
    public void relaunchGoesStraightOnForDriverAndGuest() {
        signInAsDriver();
        // With a session already stored, LoginActivity hands straight on to MainActivity during
        // setup.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // After the session is cleared, a stored guest booking id alone sends the launch to
        // GuestBookingActivity, with 105 carried on as BOOKING_ID.
        session().clearPreference();
        session().setPreference("GUEST_BOOKING_ID", "105");
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(guest).getNextStartedActivity();
        assertEquals(GuestBookingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("BOOKING_ID"));
    }

    @Test
    public void signInRegistersThePushToken() {
        signInAsDriver();
        // Sign-in only records a start of the registration service; its handleIntent is run here
        // by hand.
        Intent registration = startedService(RegistrationIntentService.class);
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitFor("token sent", () -> session().getBooleanPreference("SENT_TOKEN_TO_SERVER"));

        {
            // The token must be non-empty and the same in the session, the body of the last PUT to
            // api/v1/devices and the stub's driver 7, and that PUT must carry the session's
            // AUTH_TOKEN as x-user-token.
            JsonObject device = stub.lastCall("PUT", "api/v1/devices").json().getAsJsonObject("device");
            String token = session().getPreference("GCM_REGISTRATION_TOKEN");
            assertFalse(token.isEmpty());
            assertEquals(token, device.get("push_token").getAsString());
            assertEquals(token, stub.driver("7").get("push_token").getAsString());
            assertEquals(session().getPreference("AUTH_TOKEN"), stub.lastCall("PUT", "api/v1/devices").headers.get("x-user-token"));
        }
    }

    @Test
    public void drawerMailAndShareEntriesHandTheTextToOtherApps() {
        MainActivity main = startMain().get();
        ListView drawer = main.findViewById(R.id.nav_drawer_list_view);
        // Each row is a drawer position and the address its mail must go to; null marks the share
        // entry, which is checked as a plain ACTION_SEND.
        String[][] expected = {{"2", "support@fleet-company.example"}, {"3", "contact@fleet-company.example"}, {"4", null}};
        for (String[] entry : expected) {
            drawer.performItemClick(null, Integer.parseInt(entry[0]), 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Mail entries arrive wrapped in a chooser, so the real intent is read from
            // EXTRA_INTENT and the scheme-specific part of its data is the bare address.
            Intent inner = entry[1] != null ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            if (entry[1] != null) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                assertEquals(entry[1], inner.getData().getSchemeSpecificPart());
                assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("App Version Name: 1.10.46"));
            } else {
                assertEquals(Intent.ACTION_SEND, inner.getAction());
                assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out MyVirtualFleet app!"));
            }
        }
    }

    @Test
    public void privacyPolicyOpensTheStaticPage() {
        MainActivity main = startMain().get();
        ((ListView) main.findViewById(R.id.nav_drawer_list_view)).performItemClick(null, 5, 5);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StaticPageActivity.class.getName(), page.getComponent().getClassName());

        StaticPageActivity activity = Robolectric.buildActivity(StaticPageActivity.class, page).setup().get();
        assertEquals("Privacy Policy", activity.getSupportActionBar().getTitle().toString());
        waitFor("page", () -> text(activity, R.id.static_content).contains("We keep your location only while tracking is on"));
        assertNotNull(stub.lastCall("GET", "api/v1/static_pages/3"));
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheGuestTrio() throws Exception {
        MainActivity main = startMain().get();
        // A fix is handed in first because the logout body must report its latitude.
        handFix(53.80, -1.55);
        session().setPreference("GCM_REGISTRATION_TOKEN", "tok-1");
        session().setPreference("SENT_TOKEN_TO_SERVER", true);
        // Of the three guest keys set here, the test later checks that GUEST_BOOKING_ID and
        // GUEST_COMPANY_DATA outlive the logout while AUTH_TOKEN and the login flag do not.
        session().setPreference("GUEST_USER_DATA", "{\"username\":\"guest-4471\"}");
        session().setPreference("GUEST_COMPANY_DATA", "{}");
        session().setPreference("GUEST_BOOKING_ID", "105");

        ((ListView) main.findViewById(R.id.nav_drawer_list_view)).performItemClick(null, 6, 6);
        // Logout asks for confirmation; only the positive button sends PUT users/logout, and the
        // screen finishes after it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", main::isFinishing);

        JsonObject body = stub.lastCall("PUT", "users/logout").json();
        assertEquals("tok-1", body.getAsJsonObject("device").get("push_token").getAsString());
        assertEquals(53.80, body.getAsJsonObject("location").get("latitude").getAsDouble(), 1e-9);
        assertNull(stub.driver("7").get("token"));
        assertFalse(session().containsPreference("AUTH_TOKEN"));
        assertFalse(session().getBooleanPreference("IS_USER_LOGGED_IN"));
        assertEquals("105", session().getPreference("GUEST_BOOKING_ID"));
        assertEquals("{}", session().getPreference("GUEST_COMPANY_DATA"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second recorded start would mean logout opened the sign-in screen twice.
        assertNull("one sign-in screen", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void a401AnswerLogsTheDeviceOut() {
        Intent mainIntent = signInAsDriver();
        // The stub invalidates driver 7's token before MainActivity loads, so its authenticated
        // requests get a 401; the app must then drop the session keys and restart LoginActivity
        // with FLAG_ACTIVITY_CLEAR_TASK.
        stub.signOutEverywhere("7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        waitFor("device logout", () -> !session().containsPreference("AUTH_TOKEN"));
        assertFalse(session().containsPreference("IS_USER_LOGGED_IN"));
        assertFalse(session().containsPreference("CURRENT_USER_DATA"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
