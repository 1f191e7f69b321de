/*
 * Exercises the driver app's trip and form screens under Robolectric, checking both what each
 * screen shows and what reaches the inherited `stub` server. `pickPlace` stands in for the place
 * search: it clicks a field, answers the search intent that click started with a built `Place`,
 * and steps the screen through the lifecycle Android would. `CoordinateGeocoder` is installed only
 * for the dead-heading test through `@Config`. `UpgradeHost` gives the upgrade dialog a listener
 * whose click count the last test reads.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonObject;
import com.wellenia.myvirtualfleet.activities.AvailabilityStatusFormActivity;
import com.wellenia.myvirtualfleet.activities.DeadHeadingActivity;
import com.wellenia.myvirtualfleet.activities.LoadsNearMeActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.fragments.SupportFragment;
import com.wellenia.myvirtualfleet.fragments.UpgradeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Dead heading, loads near me, availability form, support and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class TripsAndFormsTest extends AppTestBase {

    /**
     * Answers the place search the screen opened, as the autocomplete screen returns a place. As
     * Android does, the screen beneath is paused, and stopped (then restarted before the result)
     * only when the search's declared theme is not translucent.
     */
    private void pickPlace(ActivityController<? extends Activity> screen, int fieldId, String name, double lat, double lng) throws Exception {
        Activity activity = screen.get();
        click(activity, fieldId);
        // The result must be sent back against this same started intent, so that `receiveResult`
        // can match it to the request code the screen used.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Resolves the theme declared for the search's component. If that theme never sets
        // `windowIsTranslucent`, the `false` default makes it count as opaque.
        Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(app.getPackageManager().getActivityInfo(search.getComponent(), 0).getThemeResource(), true);
        TypedArray window = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean opaque = !window.getBoolean(0, false);
        window.recycle();
        // The screen is always paused. It is stopped and then restarted only when the search
        // covers it fully.
        screen.pause();
        if (opaque) {
            screen.stop().restart();
        }
        // The name drives every field. For example, "Bradford" gives id "place-Bradford" and
        // address "Bradford, UK", which the dead-heading test later expects in the From field and
        // in the stored trip.
        Place place = Place.builder().setId("place-" + name).setDisplayName(name)
                .setFormattedAddress(name + ", UK").setLocation(new LatLng(lat, lng)).build();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("places/selected_place", place));
        // Resuming only after `receiveResult` keeps the order Android uses, where the result
        // arrives before `onResume`.
        screen.resume();
    }

    /** The device's geocoder: one address that names the coordinates asked for. */
    @Implements(Geocoder.class)
    public static class CoordinateGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // `maxResults` is ignored, so there is exactly one address. For 53.6833, -1.4977 its
            // first line reads "53.6833, -1.4977".
            Address address = new Address(Locale.UK);
            address.setCountryName("United Kingdom");
            address.setAddressLine(0, latitude + ", " + longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CoordinateGeocoder.class)
    public void deadHeadingTripIsStoredAndAShortEtaIsRefused() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.dead_heading_layout);
        // The screen is built from the intent `MainActivity` actually started, so it gets the same
        // extras a real tap would pass.
        ActivityController<DeadHeadingActivity> screen = Robolectric.buildActivity(DeadHeadingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DeadHeadingActivity trip = screen.get();

        // Submitting with nothing picked must be refused on the From field first.
        click(trip, R.id.submit_btn);
        waitFor("from required", () -> "Invalid from address".equals(snackbarText(trip)));

        // a current fix elsewhere (Wakefield) does not replace the From picked first
        handFix(53.6833, -1.4977);
        pickPlace(screen, R.id.from_add, "Bradford", 53.7960, -1.7594);
        pickPlace(screen, R.id.to_add, "Manchester", 53.4808, -2.2426);
        pickPlace(screen, R.id.via_add, "Huddersfield", 53.6458, -1.7850);
        // nor does a trip to another app and back
        screen.pause().stop().restart().resume();
        // Checked after both the fix and the lifecycle round trip.
        assertEquals("Bradford, UK", text(trip, R.id.from_add));
        // The start is two hours ahead and the ETA 20 minutes after it, so the ETA falls short of
        // the half-hour span the refusal message asks for.
        Calendar start = inHours(2);
        click(trip, R.id.start_date);
        pickDateTime(start);
        Calendar shortEta = (Calendar) start.clone();
        shortEta.add(Calendar.MINUTE, 20);
        click(trip, R.id.eta);
        pickDateTime(shortEta);
        // Lets the earlier snackbar go, so the wait below can only match text produced by this
        // submit.
        letSnackbarRunOut();
        click(trip, R.id.submit_btn);
        waitFor("refused", () -> "Eta for this journey should have a time span difference of at least half an hour ".equals(snackbarText(trip)));
        // A refused trip must never reach the server.
        assertTrue(stub.deadheadings().isEmpty());

        // With an ETA two hours after the start (for example 14:00 to 16:00), the span passes the
        // half-hour rule.
        Calendar eta = (Calendar) start.clone();
        eta.add(Calendar.HOUR_OF_DAY, 2);
        click(trip, R.id.eta);
        pickDateTime(eta);
        click(trip, R.id.submit_btn);
        waitFor("stored", () -> stub.deadheadings().size() == 1);
        JsonObject stored = stub.deadheadings().get(0);
        // These coordinates are the ones `pickPlace` put into each `Place`. They arrive under
        // "from", "to" and "via1", compared with a 1e-9 tolerance.
        assertEquals(53.7960, stored.getAsJsonObject("from").get("latitude").getAsDouble(), 1e-9);
        assertEquals("Bradford, UK", stored.getAsJsonObject("from").get("location").getAsString());
        assertEquals(-2.2426, stored.getAsJsonObject("to").get("longitude").getAsDouble(), 1e-9);
        assertEquals(53.6458, stored.getAsJsonObject("via1").get("latitude").getAsDouble(), 1e-9);
        // Expected even though the test never sets any capacity on the screen.
        assertEquals("Empty Vehicle", stored.get("capacity_status").getAsString());
        // The ETA must carry seconds of "00" and milliseconds of ".000", whatever zone suffix
        // follows.
        assertTrue(stored.get("estimated_time").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00\\.000.*"));
        // The message view is null-checked before the cast, since the latest dialog might not have
        // one yet.
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Dead Heading is submited successfully".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void loadsNearMeEditsSurviveAReload() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.loads_near_me_layout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoadsNearMeActivity loads = Robolectric.buildActivity(LoadsNearMeActivity.class, intent).setup().get();
        // The radius field only shows "25" once the screen's load of the geofence from the stub
        // has finished.
        waitFor("geofence", () -> text(loads, R.id.radius_et).equals("25"));
        assertEquals("Small Van", ((Spinner) loads.findViewById(R.id.min_spinner)).getSelectedItem());
        assertEquals("7.5t Lorry", ((Spinner) loads.findViewById(R.id.max_spinner)).getSelectedItem());

        type(loads, R.id.radius_et, "40");
        type(loads, R.id.weight_et, "1500");
        click(loads, R.id.update_btn);
        waitFor("saved", loads::isFinishing);
        // `lastCall` gives the most recent POST to driver 7's geofence path.
        JsonObject sent = stub.lastCall("POST", "api/v1/drivers/7/geo_fence_update").json();
        // The spinner picks go out as sizes: "Small Van" as 1 and "7.5t Lorry" as 3.
        assertEquals(1, sent.getAsJsonObject("vehicle_types").get("vehicle_min_size").getAsInt());
        assertEquals(3, sent.getAsJsonObject("vehicle_types").get("vehicle_max_size").getAsInt());

        // A second screen is built from the same intent, so every value it shows has to come back
        // from the stub rather than from the first screen.
        LoadsNearMeActivity again = Robolectric.buildActivity(LoadsNearMeActivity.class, intent).setup().get();
        waitFor("reloaded", () -> text(again, R.id.radius_et).equals("40"));
        assertEquals("1500", text(again, R.id.weight_et));
        // The city was never edited, so it must keep its loaded value.
        assertEquals("Leeds", text(again, R.id.city_et));

        // the same vehicle as smallest and largest goes out as both sizes
        ((Spinner) again.findViewById(R.id.min_spinner)).setSelection(2);
        ((Spinner) again.findViewById(R.id.max_spinner)).setSelection(2);
        click(again, R.id.update_btn);
        waitFor("saved again", again::isFinishing);
        sent = stub.lastCall("POST", "api/v1/drivers/7/geo_fence_update").json();
        // Position 2 in both spinners is sent as size 3 for both minimum and maximum.
        assertEquals(3, sent.getAsJsonObject("vehicle_types").get("vehicle_min_size").getAsInt());
        assertEquals(3, sent.getAsJsonObject("vehicle_types").get("vehicle_max_size").getAsInt());
    }

    @Test
    public void availabilityFormReturnsItsChoicesOrAsksForThem() {
        // Built without an intent, as the form needs no extras.
        AvailabilityStatusFormActivity form = Robolectric.buildActivity(AvailabilityStatusFormActivity.class).setup().get();
        // Every spinner is still on its first entry, which the form treats as an unfilled
        // placeholder. It refuses and stays open.
        click(form, R.id.save_btn);
        waitFor("placeholder refused", () -> "Fill in all the details".equals(snackbarText(form)));
        assertFalse(form.isFinishing());

        // Position 1 on each of the four spinners is the first real choice.
        for (int id : new int[]{R.id.status_spinner, R.id.messages_spinner, R.id.spinner, R.id.advertise_spinner}) {
            ((Spinner) form.findViewById(id)).setSelection(1);
        }
        click(form, R.id.save_btn);
        // Saving with every choice made finishes the form at once, with `RESULT_OK` and one extra
        // per spinner.
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Unavailable", result.getStringExtra("AVAILABILITY_STATUS"));
        assertEquals("On my way home", result.getStringExtra("AVAILABILITY_MESSAGE"));
        assertEquals("2 hours", result.getStringExtra("AVAILABILITY_HOME"));
        assertEquals("2 hours", result.getStringExtra("AVAILABILITY_ADVERTISE_HOUR"));
    }

    @Test
    public void supportFormNamesTheFirstWrongFieldOrSends() {
        MainActivity main = startMain().get();
        // `commitNow` attaches the fragment synchronously, so its fields can be found through
        // `main` straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new SupportFragment()).commitNow();
        // Subject and comments are valid, so the email is the only field that can be named.
        type(main, R.id.email, "not-an-email");
        type(main, R.id.subject, "Tyres");
        type(main, R.id.comments, "Front left is soft");
        click(main, R.id.submit_btn);
        waitFor("wrong email", () -> "Please enter valid email address".equals(snackbarText(main)));
        type(main, R.id.email, "jamie.driver@northway.example");
        // Clears the error snackbar, so the success text can only come from the second submit.
        letSnackbarRunOut();
        click(main, R.id.submit_btn);
        waitFor("sent", () -> "Your message has sent successfully".equals(snackbarText(main)));
    }

    /** A host screen for the upgrade dialog, as the program that shows it would be. */
    public static class UpgradeHost extends AppCompatActivity implements UpgradeDialogFragment.OnUpgradeButtonsClickListener {
        /**
         * Counts the calls the dialog makes to `onUpgradeBtnClick`.
         */
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app's theme is set before `super.onCreate`, so everything this host and its
            // dialog inflate uses it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onUpgradeBtnClick() {
            clicks++;
        }
    }

    @Test
    public void upgradeButtonReachesTheHostAndClosesTheDialog() {
        UpgradeHost host = Robolectric.buildActivity(UpgradeHost.class).setup().get();
        UpgradeDialogFragment dialog = new UpgradeDialogFragment();
        // `show` only schedules the fragment transaction. Executing it makes `getDialog` return
        // the shown dialog.
        dialog.show(host.getSupportFragmentManager(), "upgrade");
        host.getSupportFragmentManager().executePendingTransactions();
        dialog.getDialog().findViewById(R.id.upgrade_now_btn).performClick();
        assertEquals(1, host.clicks);
        // Passes whether the dialog was dismissed (`getDialog` then null) or is merely no longer
        // showing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
