/*
 * Drives My Bookings through its real screens against the stub server. Each test signs the driver
 * in, opens the bookings activity from the intent the main screen recorded, and works the active
 * and history tabs. Robolectric only records starts, so the tests build every started activity
 * themselves and hand a form's result back with receiveResult. The lists have no window here, so
 * the helpers measure and lay them out at fixed sizes to get cards bound, and the checks read the
 * stub's stored booking_status to see what the app sent.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellenia.myvirtualfleet.adapters.MyBookingsRecyclerAdapter;
import com.wellenia.myvirtualfleet.activities.DeliveredFormActivity;
import com.wellenia.myvirtualfleet.activities.LoadFormActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.activities.MyBookingsActivity;
import com.wellenia.myvirtualfleet.activities.NotesActivity;
import com.wellenia.myvirtualfleet.activities.PodActivity;
import com.wellenia.myvirtualfleet.activities.ViaFormActivity;
import com.wellenia.myvirtualfleet.fragments.ActiveBookingFragment;
import com.wellenia.myvirtualfleet.fragments.BookingHistoryFragment;
import com.wellenia.myvirtualfleet.models.Booking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** My Bookings' two tabs, the status flow and its forms. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends AppTestBase {

    /**
     * Set by openBookings, activePageOne or the revised-booking test; fragment, openForm and
     * returnResult all read it.
     */
    private MyBookingsActivity bookings;

    /**
     * A location fix reaches the service before the My Bookings tile is tapped. The tap only
     * records an intent, which then builds the bookings activity.
     */
    private MyBookingsActivity openBookings() throws Exception {
        MainActivity main = startMain().get();
        handFix(53.80, -1.55);
        click(main, R.id.my_bookings_layout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        bookings = Robolectric.buildActivity(MyBookingsActivity.class, intent).setup().get();
        return bookings;
    }

    /**
     * Searches the bookings activity's own fragment manager and returns the first fragment of that
     * type; when none is attached, the test fails.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : bookings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not attached");
    }

    /**
     * Measures and lays out at 1080 by 20000 pixels so that a long run of cards gets bound. Called
     * again inside a waitFor condition, it keeps the layout in step with newly arrived items.
     */
    private RecyclerView list(Fragment fragment, int id) {
        RecyclerView rv = fragment.getView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /**
     * scrollToPosition only takes effect at the next layout, hence the second layout call. A
     * position that is still unbound gives a null holder, and the call fails.
     */
    private View card(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String label(RecyclerView rv, int position, int id) {
        return ((TextView) card(rv, position).findViewById(id)).getText().toString();
    }

    /**
     * The stub's stored record for the booking id, whose booking_status shows what the app's
     * requests changed.
     */
    private JsonObject status(String id) {
        return stub.booking(id).getAsJsonObject("booking_status");
    }

    /** Hands the finished form's result back to the bookings screen. */
    private void returnResult(Activity form) {
        // Waits for the form to finish after its save, then delivers its result code and data to
        // the bookings screen. receiveResult finds the request code by the request intent, so that
        // intent has to be the one openForm recorded.
        waitFor(form.getClass().getSimpleName() + " done", form::isFinishing);
        shadowOf(bookings).receiveResult(lastFormIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The condition holds at once, so this only idles the main looper, running what the result
        // handling posted.
        waitFor("result", () -> true);
    }

    private Intent lastFormIntent;

    /** A pull on the list, as the gesture ends: the spinner shows and the refresh listener runs. */
    private static SwipeRefreshLayout pullToRefresh(Fragment fragment) throws Exception {
        // setRefreshing(true) shows the spinner but does not call the listener. The private
        // mListener is therefore fetched and called by reflection, as a finished pull gesture
        // would call it.
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    /** Waits, without running the main thread, until the stub has answered more calls for this
     * page than were seen; the answer then waits in the main thread's queue behind any earlier one. */
    private void answerHeld(String page, long seen) throws InterruptedException {
        // The main looper is not run here, so Volley's answer is posted but not delivered. The
        // loop waits up to 15 seconds for the page's call count to pass seen. The final second
        // lets the network thread parse the answer and post it.
        long end = System.currentTimeMillis() + 15000;
        while (pageCalls(page) == seen) {
            assertTrue("no call for " + page, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Thread.sleep(1000);
    }

    /**
     * Counts the active-tab calls whose query contains the given page text, for example page=2.
     */
    private long pageCalls(String page) {
        return stub.calls().stream().filter(c -> c.query.contains("type=active") && c.query.contains(page)).count();
    }

    /**
     * Returns the view so that it can be laid out and read inside one waitFor condition.
     */
    private static RecyclerView layOutAsScreen(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Opens My Bookings and waits for page 1 of the active list, laid out at a screen's height:
     * page 1 then leaves room to scroll, so page 2 waits for a scroll. */
    private ActiveBookingFragment activePageOne() throws Exception {
        openBookings();
        ActiveBookingFragment active = fragment(ActiveBookingFragment.class);
        waitFor("page 1", () -> layOutAsScreen(active.getView().findViewById(R.id.active_booking_list)).getAdapter().getItemCount() == 20);
        return active;
    }

    /**
     * Detaching and then attaching, each committed at once, destroys and recreates the fragment's
     * view while the fragment object stays, so its view set-up runs again.
     */
    private void rebuildView(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** Taps a card's button and starts the form it asks for. */
    private <A extends Activity> A openForm(RecyclerView rv, int position, int buttonId, Class<A> type) {
        // The card starts the form for result from the bookings activity, so the intent is read
        // there. The component check fails early if the tap asked for a different screen.
        card(rv, position).findViewById(buttonId).performClick();
        lastFormIntent = shadowOf(bookings).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), lastFormIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, lastFormIntent).setup().get();
    }

    @Test
    public void activeTabPagesAndABookingWalksToDelivered() throws Exception {
        openBookings();
        ActiveBookingFragment active = fragment(ActiveBookingFragment.class);
        waitFor("page 1", () -> list(active, R.id.active_booking_list).getAdapter().getItemCount() == 20);
        RecyclerView rv = list(active, R.id.active_booking_list);
        // Scrolling far past the end reaches the last card, which asks for page 2; that page adds
        // 3 cards, for 23 in all.
        rv.scrollBy(0, 100000);
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 23);
        assertTrue(stub.calls().stream().anyMatch(c -> c.query.contains("type=active") && c.query.contains("page=2")));

        // accept, undo within the window, accept again
        assertEquals("Accept booking", label(rv, 0, R.id.accept_btn));
        // The first tap accepts booking 101 in the stub, and the button then offers the next step.
        card(rv, 0).findViewById(R.id.accept_btn).performClick();
        waitFor("accepted", () -> label(rv, 0, R.id.accept_btn).equals("Onsite at Pickup"));
        assertTrue(status("101").get("accepted").getAsBoolean());
        View undoBar = active.getView().findViewById(R.id.undo_layout);
        assertEquals(View.VISIBLE, undoBar.getVisibility());
        TextView undo = active.getView().findViewById(R.id.undo);
        ((Spannable) undo.getText()).getSpans(0, undo.length(), ClickableSpan.class)[0].onClick(undo);
        waitFor("undone", () -> label(rv, 0, R.id.accept_btn).equals("Accept booking"));
        assertFalse(status("101").get("accepted").getAsBoolean());
        card(rv, 0).findViewById(R.id.accept_btn).performClick();
        waitFor("accepted again", () -> label(rv, 0, R.id.accept_btn).equals("Onsite at Pickup"));
        // After the second acceptance the stub's driver 7 is unavailable and tracking.
        assertEquals("unavailable", stub.driver("7").get("status").getAsString());
        assertTrue(stub.driver("7").get("tracking").getAsBoolean());

        // Notes save through their own form, and their result comes back before the status moves
        // on.
        NotesActivity notes = openForm(rv, 0, R.id.notes_btn, NotesActivity.class);
        type(notes, R.id.notes, "Call on arrival");
        click(notes, R.id.save_btn);
        returnResult(notes);
        assertEquals("Call on arrival", status("101").get("driver_notes").getAsString());

        // The next tap moves the booking on, and the button then reads Loaded, the step that opens
        // the load form.
        card(rv, 0).findViewById(R.id.accept_btn).performClick();
        waitFor("picked up", () -> label(rv, 0, R.id.accept_btn).equals("Loaded"));

        // load form: an empty ETA and a past ETA are refused, a picked ETA is sent
        LoadFormActivity load = openForm(rv, 0, R.id.accept_btn, LoadFormActivity.class);
        // Counted before the two refused saves, so the equality check below shows that neither of
        // them sent a request.
        long callsBefore = stub.calls().size();
        // The earlier snackbar runs out first, so the next message is not queued behind it.
        letSnackbarRunOut();
        click(load, R.id.save_btn);
        waitFor("eta message", () -> "Please enter ETA for this delivery".equals(snackbarText(load)));
        letSnackbarRunOut();
        click(load, R.id.delivery_eta);
        // An ETA two hours in the past is refused and leaves the field empty.
        pickDateTime(inHours(-2));
        waitFor("past eta", () -> "Please select a valid Date & time".equals(snackbarText(load)));
        assertEquals("", text(load, R.id.delivery_eta));
        assertEquals(callsBefore, stub.calls().size());
        type(load, R.id.no_of_items, "4");
        type(load, R.id.weight, "310");
        click(load, R.id.delivery_eta);
        pickDateTime(inHours(3));
        assertFalse(text(load, R.id.delivery_eta).isEmpty());
        click(load, R.id.save_btn);
        returnResult(load);
        assertTrue(status("101").get("loaded").getAsBoolean());
        assertEquals("310", status("101").get("weight").getAsString());
        // The ETA reached the stub in the server's date form, beginning yyyy-MM-ddT.
        assertTrue(status("101").get("eta").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertEquals("Onsite for Delivery", label(rv, 0, R.id.accept_btn));

        // via stop 1: on site, then left
        ViaFormActivity onsite = openForm(rv, 0, R.id.stop1_btn, ViaFormActivity.class);
        // One button serves both via steps: the form's title tells which step it is, and the
        // second opening asks for a leaving ETA.
        assertEquals("Onsite Stop 1", onsite.getSupportActionBar().getTitle().toString());
        click(onsite, R.id.save_btn);
        returnResult(onsite);
        assertTrue(status("101").get("stop1_onsite_pickup").getAsBoolean());
        ViaFormActivity left = openForm(rv, 0, R.id.stop1_btn, ViaFormActivity.class);
        assertEquals("Left Stop 1", left.getSupportActionBar().getTitle().toString());
        click(left, R.id.via_eta);
        pickDateTime(inHours(4));
        click(left, R.id.save_btn);
        returnResult(left);
        assertTrue(status("101").get("stop1_left").getAsBoolean());
        // Once both via steps are done, the card marks the stop as completed.
        assertEquals(View.VISIBLE, card(rv, 0).findViewById(R.id.stop1_completed).getVisibility());
        assertEquals("Stop completed", label(rv, 0, R.id.stop1_completed));

        // on site for delivery, then the delivered form
        card(rv, 0).findViewById(R.id.accept_btn).performClick();
        // One more tap marks the booking on site for delivery, after which the button opens the
        // delivered form.
        waitFor("delivery", () -> label(rv, 0, R.id.accept_btn).equals("Delivered"));
        DeliveredFormActivity delivered = openForm(rv, 0, R.id.accept_btn, DeliveredFormActivity.class);
        letSnackbarRunOut();
        click(delivered, R.id.save_btn);
        waitFor("received by", () -> "Please fill Received By field".equals(snackbarText(delivered)));
        type(delivered, R.id.received_by, "Cal Moss");
        click(delivered, R.id.save_btn);
        returnResult(delivered);
        assertTrue(status("101").get("delivered").getAsBoolean());
        assertEquals("Cal Moss", status("101").get("received_by").getAsString());
        // The test sets neither field in the form, so these are the values the form sends when
        // left as they are.
        assertEquals("re", status("101").get("left_at").getAsString());
        assertEquals("cd", status("101").get("delivery_status").getAsString());
        assertEquals("Upload POD", label(rv, 0, R.id.accept_btn));

        // the POD popup leads to the upload screen for this booking
        card(rv, 0).findViewById(R.id.accept_btn).performClick();
        // The Upload POD tap opens a dialog rather than a screen. Its attach button starts
        // PodActivity for result, with the booking id as POD_ID.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.attach_pod).performClick();
        Intent pod = shadowOf(bookings).getNextStartedActivityForResult().intent;
        assertEquals(PodActivity.class.getName(), pod.getComponent().getClassName());
        assertEquals("101", pod.getStringExtra("POD_ID"));
    }

    @Test
    public void activeListKeepsItsPagesThroughARefreshAndARebuiltView() throws Exception {
        ActiveBookingFragment active = activePageOne();
        RecyclerView rv = active.getView().findViewById(R.id.active_booking_list);

        // a pull to refresh while page 2 is on its way: the late page 2 is not taken for page 1
        long pageTwo = pageCalls("page=2");
        rv.scrollBy(0, 100000);
        answerHeld("page=2", pageTwo);
        long before = pageCalls("page=1");
        SwipeRefreshLayout swipe = pullToRefresh(active);
        answerHeld("page=1", before);
        waitFor("refreshed", () -> !swipe.isRefreshing());
        // Exactly one more page 1 request than before, the refresh's own.
        assertEquals(before + 1, pageCalls("page=1"));
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("Order No : ORD-101", label(rv, 0, R.id.load_id));

        // after paging on, a rebuilt view loads its new list from page 1
        layOutAsScreen(rv).scrollBy(0, 100000);
        waitFor("page 2", () -> rv.getAdapter().getItemCount() == 23);
        // Index of the first call after the rebuild, which must ask for page 1 instead of carrying
        // on the earlier paging.
        long calls = stub.calls().size();
        rebuildView(active);
        waitFor("rebuilt", () -> layOutAsScreen(active.getView().findViewById(R.id.active_booking_list)).getAdapter().getItemCount() == 20);
        assertTrue(stub.calls().get((int) calls).query.contains("page=1"));
    }

    @Test
    public void aRecycledCardShowsOnlyItsOwnBookingsRows() throws Exception {
        ActiveBookingFragment active = activePageOne();
        RecyclerView rv = active.getView().findViewById(R.id.active_booking_list);
        // The adapter's private list supplies a real booking, which is serialised back to JSON and
        // varied so the test needs no fixture data of its own.
        Field shown = MyBookingsRecyclerAdapter.class.getDeclaredField("mBookingList");
        shown.setAccessible(true);
        String full = Booking.getBookingData(((ArrayList<Booking>) shown.get(rv.getAdapter())).get(0));
        JsonObject bare = JsonParser.parseString(full).getAsJsonObject();
        // A copy without the pickup, delivery, item count and weight rows.
        for (String row : new String[]{"pickup", "delivery", "no_of_items", "gross_weight"}) {
            bare.remove(row);
        }
        JsonObject otherUnit = JsonParser.parseString(full).getAsJsonObject();
        // A copy with a weight of 12 and the pallets unit.
        otherUnit.addProperty("gross_weight", "12");
        otherUnit.addProperty("gross_wight_type", "pallets");
        MyBookingsRecyclerAdapter adapter = new MyBookingsRecyclerAdapter(bookings, active, new ArrayList<>(Arrays.asList(
                Booking.parse(bare.toString()), Booking.parse(full), Booking.parse(otherUnit.toString()), Booking.parse(bare.toString()))));
        // A single holder bound to every position in turn behaves like a recycled card. Rows
        // hidden for a bare booking must come back for a full one, then hide again afterwards.
        MyBookingsRecyclerAdapter.MyBookingsViewHolder holder = adapter.onCreateViewHolder(rv, 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.mFromTV.getVisibility());
        assertEquals(View.VISIBLE, holder.mPickupTimeTV.getVisibility());
        assertEquals(View.VISIBLE, holder.mNoOfItemsTV.getVisibility());
        assertEquals("No of items: 4", holder.mNoOfItemsTV.getText().toString());
        assertEquals(View.VISIBLE, holder.mWeightTV.getVisibility());
        assertEquals("Weight: 320 kg", holder.mWeightTV.getText().toString());
        assertEquals("To : Sheffield", holder.mToTV.getText().toString());
        adapter.onBindViewHolder(holder, 2);
        // With the pallets unit the text is only the number, unlike the kg the full booking shows.
        assertEquals("Weight: 12", holder.mWeightTV.getText().toString());
        adapter.onBindViewHolder(holder, 3);
        // Bound after the full bookings, the bare one hides its destination, delivery time and
        // weight again.
        assertEquals(View.GONE, holder.mToTV.getVisibility());
        assertEquals(View.GONE, holder.mDeliveredTimeTV.getVisibility());
        assertEquals(View.GONE, holder.mWeightTV.getVisibility());
    }

    @Test
    public void revisedBookingsAreFlaggedAndContactDetailsShowTheCompany() throws Exception {
        MainActivity main = startMain().get();
        // Set before the screen opens: REF-102 marks the second card as revised, and showing the
        // list empties the stored list to [].
        session().setPreference("REFERENCE_ID_LIST", "[\"REF-102\"]");
        click(main, R.id.my_bookings_layout);
        bookings = Robolectric.buildActivity(MyBookingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ActiveBookingFragment active = fragment(ActiveBookingFragment.class);
        waitFor("page 1", () -> list(active, R.id.active_booking_list).getAdapter().getItemCount() == 20);
        RecyclerView rv = list(active, R.id.active_booking_list);
        assertEquals(View.VISIBLE, card(rv, 1).findViewById(R.id.revised_booking_tv).getVisibility());
        assertEquals("This booking has been revised", label(rv, 1, R.id.revised_booking_tv));
        assertEquals("Notes : Fragile: keep upright", label(rv, 1, R.id.notes));
        assertEquals(View.VISIBLE, card(rv, 1).findViewById(R.id.notes).getVisibility());
        assertEquals(View.GONE, card(rv, 0).findViewById(R.id.revised_booking_tv).getVisibility());
        assertEquals("[]", session().getPreference("REFERENCE_ID_LIST"));

        card(rv, 0).findViewById(R.id.contact_details).performClick();
        // The details appear as a dialog fragment under the tag Duress in the active fragment's
        // child manager.
        waitFor("dialog", () -> active.getChildFragmentManager().findFragmentByTag("Duress") != null);
        DialogFragment details = (DialogFragment) active.getChildFragmentManager().findFragmentByTag("Duress");
        assertEquals("Quayside Freight Ltd UK", ((TextView) details.getDialog().findViewById(R.id.company_name)).getText().toString());
        assertEquals("Quayside Freight", ((TextView) details.getDialog().findViewById(R.id.contact_name)).getText().toString());
    }

    @Test
    public void historyListsDeliveredBookingsAndNotesSaveFromIt() throws Exception {
        openBookings();
        BookingHistoryFragment history = fragment(BookingHistoryFragment.class);
        waitFor("history", () -> list(history, R.id.booking_history_list).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(history, R.id.booking_history_list);
        assertEquals("Order No : ORD-103", label(rv, 0, R.id.load_id));

        NotesActivity notes = openForm(rv, 0, R.id.notes_btn, NotesActivity.class);
        type(notes, R.id.notes, "Left with the night guard");
        click(notes, R.id.save_btn);
        waitFor("saved", notes::isFinishing);
        assertEquals("Left with the night guard", status("103").get("driver_notes").getAsString());
        // the list was rebuilt meanwhile and is still loading: the notes cannot go on a row
        synchronized (stub) {
            rebuildView(history);
            letSnackbarRunOut();
            returnResult(notes);
            waitFor("refused", () -> "Not able to update".equals(snackbarText(bookings)));
        }
        // After the block, the rebuilt list loads its one delivered booking again.
        waitFor("reloaded", () -> list(history, R.id.booking_history_list).getAdapter().getItemCount() == 1);

        // a pull to refresh with no network stops its spinner
        setOnline(false);
        SwipeRefreshLayout swipe = pullToRefresh(history);
        waitFor("spinner stopped", () -> !swipe.isRefreshing());
    }
}
