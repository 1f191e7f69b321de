/*
 * Robolectric tests that drive the guest flow against the stub API server: the guest-id screen,
 * sign-in, the booking shown on the guest screen, its status button advancing the booking, manual
 * and periodic location reports, and a booking cancelled by the dispatcher. The booking tests take
 * the Intent returned by signInAsGuest, build GuestBookingActivity from it, and wait for the
 * single booking row before acting. The private helpers lay out the booking RecyclerView so its
 * rows exist, read the label of the first row's status button, and count GET fetches of booking
 * 105 in the stub's call log.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellenia.myvirtualfleet.activities.LoadFormActivity;
import com.wellenia.myvirtualfleet.activities.LoginActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestDetailActivity;
import com.wellenia.myvirtualfleet.gcm.RegistrationIntentService;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.services.FusedLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubApiServer;

/** Guest sign-in and the guest's one booking. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest extends AppTestBase {

    /**
     * Looks up the fragment in guest_frame and its booking list, then measures and lays the list
     * out at a fixed 1080 by 8000 pixels. Without this pass Robolectric binds no view holders, so
     * findViewHolderForAdapterPosition(0) would return null. Because it runs again on every call,
     * each poll of a waitFor sees the adapter's current rows.
     */
    private RecyclerView bookingList(GuestBookingActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.guest_frame);
        RecyclerView rv = fragment.getView().findViewById(R.id.active_booking_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    /**
     * Reads the status button's text in row 0, which the tests use to follow the booking's stages:
     * "Onsite at Pickup" after the first press, then "Loaded" after the second.
     */
    private String acceptLabel(GuestBookingActivity activity) {
        return ((android.widget.TextView) bookingList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn)).getText().toString();
    }

    /**
     * Counts only GETs of booking 105. In the refresh test the count is expected to reach 2 after
     * the scroll and 3 after the menu refresh, one fetch for each.
     */
    private long bookingFetches() {
        return stub.calls().stream().filter(c -> c.method.equals("GET") && c.path.equals("api/v1/bookings/105")).count();
    }

    @Test
    public void theOneBookingShownStillRefreshesFromTheMenu() throws Exception {
        GuestBookingActivity guest = Robolectric.buildActivity(GuestBookingActivity.class, signInAsGuest()).setup().get();
        waitFor("booking", () -> bookingList(guest).getAdapter().getItemCount() == 1);
        // RecyclerView reports a layout whose rows changed as a scroll; the one row cannot scroll on
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        // dispatchOnScrolled is not public, so reflection makes it callable. Invoking it with dx
        // and dy of 0 gives the single row the same scroll callback a relayout sends.
        scrolled.setAccessible(true);
        scrolled.invoke(bookingList(guest), 0, 0);
        // Waiting for no progress indicator as well as the count lets the scroll's fetch finish
        // before the menu is clicked, so the third fetch can only come from the menu.
        waitFor("fetched on the scroll", () -> bookingFetches() == 2 && progressShowing() == 0);
        shadowOf(guest).clickMenuItem(R.id.action_refresh);
        waitFor("fetched from the menu", () -> bookingFetches() == 3 && progressShowing() == 0);
    }

    @Test
    public void guestIdIsRequiredAndAnUnknownOneShowsTheServersMessage() {
        // Built without extras, the detail screen starts with an empty guest id. The first submit
        // must be refused locally, which the empty call log confirms.
        GuestDetailActivity detail = Robolectric.buildActivity(GuestDetailActivity.class).setup().get();
        click(detail, R.id.guest_submit_btn);
        waitFor("required", () -> "Please enter your guest id".equals(snackbarText(detail)));
        assertTrue(stub.calls().isEmpty());
        type(detail, R.id.guest_id, "G-0000");
        // Lets the "required" snackbar go away before the second submit, so the wait below reads
        // the server's message.
        letSnackbarRunOut();
        click(detail, R.id.guest_submit_btn);
        waitFor("refused", () -> "This guest id is not valid".equals(snackbarText(detail)));
        // A refused id must leave no guest user stored in the session.
        assertFalse(session().containsPreference("GUEST_USER_DATA"));
    }

    @Test
    public void guestSignsInAndWorksTheBookingWithGuestHeaders() throws Exception {
        // The returned Intent must target the booking screen for booking 105. The guest user
        // stored by sign-in must be guest-4471, and the driver details PUT must carry that user's
        // token in x-user-token.
        Intent bookingIntent = signInAsGuest();
        assertEquals(GuestBookingActivity.class.getName(), bookingIntent.getComponent().getClassName());
        assertEquals("105", bookingIntent.getStringExtra("BOOKING_ID"));
        assertEquals("guest-4471", User.getGuestUser(app).getUserName());
        StubApiServer.Call details = stub.lastCall("PUT", "api/v1/drivers");
        assertEquals("Sam", details.json().getAsJsonObject("driver").get("first_name").getAsString());
        assertEquals(User.getGuestUser(app).getAuthToken(), details.headers.get("x-user-token"));
        Intent registration = startedService(RegistrationIntentService.class);
        // The registration service is run by hand from the Intent the app started, because
        // Robolectric only records the startService. The device PUT must then carry the guest's
        // username header.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitFor("guest token", () -> session().getBooleanPreference("GUEST_TOKEN_SENT_TO_SERVER"));
        assertEquals("guest-4471", stub.lastCall("PUT", "api/v1/devices").headers.get("x-user-username"));

        // a relaunch goes straight back to the booking (the launcher finishes in onCreate)
        ActivityController<LoginActivity> relaunch = Robolectric.buildActivity(LoginActivity.class).create();
        // Only create() is run on the launcher: it should already have started the booking screen,
        // since a stored guest session sends it straight there.
        assertEquals(GuestBookingActivity.class.getName(), shadowOf(relaunch.get()).getNextStartedActivity().getComponent().getClassName());
        relaunch.destroy();

        ActivityController<GuestBookingActivity> controller = Robolectric.buildActivity(GuestBookingActivity.class, bookingIntent).setup();
        GuestBookingActivity guest = controller.get();
        // The guest screen counts as visible once it is resumed; pausing it at the end of the test
        // must clear this.
        assertTrue(MyVisibilityManager.isGuestScreenVisible());
        waitFor("booking", () -> bookingList(guest).getAdapter().getItemCount() == 1);
        assertTrue(guest.findViewById(R.id.manual_location_btn).isEnabled());
        // Guest sign-in leaves a 5-minute update interval in the session.
        assertEquals(5, session().getIntPreference("UPDATE_INTERVAL_MIN"));

        // Each press on row 0's button advances the booking and relabels it, and the booking PUT
        // goes out under the guest's username.
        bookingList(guest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        waitFor("accepted", () -> acceptLabel(guest).equals("Onsite at Pickup"));
        assertEquals("guest-4471", stub.lastCall("PUT", "api/v1/bookings/105").headers.get("x-user-username"));
        bookingList(guest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        waitFor("picked up", () -> acceptLabel(guest).equals("Loaded"));

        // handFix provides the location that the manual button sends. The request is found by its
        // manual flag, and its address latitude must equal 53.56.
        handFix(53.56, -0.08);
        click(guest, R.id.manual_location_btn);
        waitFor("manual", () -> stub.calls().stream().anyMatch(c -> c.path.equals("api/v1/drivers") && c.body.contains("\"manual\":true")));
        StubApiServer.Call manual = stub.lastCall("PUT", "api/v1/drivers");
        assertEquals(53.56, manual.json().getAsJsonObject("driver").getAsJsonObject("address").get("latitude").getAsDouble(), 1e-9);
        assertEquals("guest-4471", manual.headers.get("x-user-username"));

        // the dispatcher cancels: the booking is cleared and the location service stopped
        stub.cancelBooking("105");
        // After the stub cancels booking 105, a menu refresh must drop GUEST_BOOKING_ID, empty the
        // list, disable the manual button, turn tracking off and stop FusedLocationService.
        shadowOf(guest).clickMenuItem(R.id.action_refresh);
        waitFor("cleared", () -> !session().containsPreference("GUEST_BOOKING_ID"));
        assertEquals(0, bookingList(guest).getAdapter().getItemCount());
        assertFalse(guest.findViewById(R.id.manual_location_btn).isEnabled());
        assertFalse(session().getBooleanPreference("IS_TRACKING_ON"));
        // Robolectric records stopped services, so the next stopped one shows which service the
        // cancellation stopped.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FusedLocationService.class.getName(), stopped.getComponent().getClassName());
        controller.pause();
        assertFalse(MyVisibilityManager.isGuestScreenVisible());
    }

    @Test
    public void afterAStatusFormTheGuestsLocationStillGoesOutAsTheGuests() throws Exception {
        ActivityController<GuestBookingActivity> screen = Robolectric.buildActivity(GuestBookingActivity.class, signInAsGuest()).setup();
        GuestBookingActivity guest = screen.get();
        waitFor("booking", () -> bookingList(guest).getAdapter().getItemCount() == 1);
        bookingList(guest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        waitFor("accepted", () -> acceptLabel(guest).equals("Onsite at Pickup"));
        bookingList(guest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        waitFor("picked up", () -> acceptLabel(guest).equals("Loaded"));

        // the load form opens over the guest screen, which Android pauses and stops until it returns
        handFix(53.56, -0.08);
        // The third press opens the load form for a result. The test then plays the lifecycle by
        // hand: pause the guest screen, set up the form, stop the guest screen, fill and save the
        // form, then restart the guest screen, deliver the result and resume it.
        bookingList(guest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        Intent formIntent = shadowOf(guest).getNextStartedActivityForResult().intent;
        // The form must be told it serves a guest, so that later requests still use the guest's
        // headers.
        assertTrue(formIntent.getBooleanExtra("IS_GUEST_USER", false));
        screen.pause();
        ActivityController<LoadFormActivity> form = Robolectric.buildActivity(LoadFormActivity.class, formIntent).setup();
        screen.stop();
        type(form.get(), R.id.no_of_items, "2");
        click(form.get(), R.id.delivery_eta);
        // The delivery ETA is set three hours ahead through the date-time picker.
        pickDateTime(inHours(3));
        click(form.get(), R.id.save_btn);
        waitFor("loaded", () -> form.get().isFinishing());
        form.pause();
        screen.restart();
        // Passes the form's result code and data to the guest screen as onActivityResult would.
        shadowOf(guest).receiveResult(formIntent, shadowOf(form.get()).getResultCode(), shadowOf(form.get()).getResultIntent());
        screen.resume();
        form.stop().destroy();

        // Clears the form's snackbar so the wait below reads the answer to the manual update.
        letSnackbarRunOut();
        click(guest, R.id.manual_location_btn);
        waitFor("manual", () -> stub.calls().stream().anyMatch(c -> c.path.equals("api/v1/drivers") && c.body.contains("\"manual\":true")));
        assertEquals("guest-4471", stub.lastCall("PUT", "api/v1/drivers").headers.get("x-user-username"));
        waitFor("answered", () -> "Location updated to server".equals(snackbarText(guest)));
        // The manual update must also turn tracking on, so a later fix is reported without a tap.
        assertTrue(session().getBooleanPreference("IS_TRACKING_ON"));
        handFix(53.57, -0.09);
        // A fix at 53.57 must go out as a periodic report that still carries the guest's username
        // and an address.
        waitFor("report", () -> stub.lastCall("PUT", "api/v1/drivers").body.contains("53.57"));
        StubApiServer.Call report = stub.lastCall("PUT", "api/v1/drivers");
        assertEquals("guest-4471", report.headers.get("x-user-username"));
        assertTrue(report.json().getAsJsonObject("driver").has("address"));
    }
}
