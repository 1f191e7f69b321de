/*
 * Runs the proof-of-delivery flow end to end: from a booking card's popup to PodActivity,
 * answering its file picker with temporary files, checking the list, thumbnails and removal, then
 * uploading to the stub. The uploaded bytes, the name list handed back to My Bookings and the
 * card's state after that result are checked against each other. A second test opens PodActivity
 * directly with the guest flag and checks the guest's headers. Lists are measured and laid out by
 * hand so that findViewHolderForAdapterPosition has holders to return.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.activities.MyBookingsActivity;
import com.wellenia.myvirtualfleet.activities.PodActivity;
import com.wellenia.myvirtualfleet.fragments.BookingHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Picking, listing, removing and uploading proof-of-delivery files. */
@RunWith(RobolectricTestRunner.class)
public class PodTest extends AppTestBase {

    /** A real PNG: the app's launcher icon. */
    private static final byte[] PNG = readPng();

    /**
     * Read once at class load, relative to the working directory; a missing file stops the class
     * from loading, failing every test in it.
     */
    private static byte[] readPng() {
        try {
            return Files.readAllBytes(new File("src/main/res/mipmap/ic_launcher.png").toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each file gets a fresh temp directory, so equal names never collide.
     */
    private File document(String name, byte[] bytes) throws Exception {
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Answers the file picker PodActivity opened with this file. */
    private void pick(PodActivity pod, File file) {
        // The add button must have started a picker for a result before it can be answered with
        // RESULT_OK and a file URI.
        click(pod, R.id.add_file_btn);
        Intent picker = shadowOf(pod).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(pod).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private RecyclerView podList(PodActivity pod) {
        RecyclerView rv = pod.findViewById(R.id.pod_list);
        // Fixed 1080 by 4000 bounds; each call lays out again, so rows removed since the last call
        // are reflected.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    @Test
    public void filesArePickedListedRemovedAndUploadedToTheBooking() throws Exception {
        MainActivity main = startMain().get();
        click(main, R.id.my_bookings_layout);
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BookingHistoryFragment history = null;
        // If no BookingHistoryFragment is held, history stays null and the next line throws.
        for (Fragment f : bookings.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingHistoryFragment) history = (BookingHistoryFragment) f;
        }
        RecyclerView cards = history.getView().findViewById(R.id.booking_history_list);
        // The history must hold exactly one card; the uploads from it are later looked for under
        // booking 103.
        waitFor("history", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 8000);
        // Accepting the card opens a popup whose attach entry starts PodActivity for a result,
        // which is fed back to My Bookings at the end.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.attach_pod).performClick();
        Intent podIntent = shadowOf(bookings).getNextStartedActivityForResult().intent;
        PodActivity pod = Robolectric.buildActivity(PodActivity.class, podIntent).setup().get();

        click(pod, R.id.upload_btn);
        waitFor("nothing chosen", () -> "Please add a file to upload".equals(snackbarText(pod)));
        assertNull(stub.lastCall("POST", "api/v1/bookings/103/pods"));

        pick(pod, document("signed-pod.png", PNG));
        // Position 0 must be the PNG with a decoded thumbnail and position 1 the PDF showing
        // white_folder, so rows keep pick order.
        pick(pod, document("delivery-note.pdf", "%PDF-1.4 note".getBytes()));
        RecyclerView rv = podList(pod);
        assertEquals(2, rv.getAdapter().getItemCount());
        ImageView folder = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pod_image);
        ImageView thumbnail = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pod_image);
        waitFor("images", () -> folder.getDrawable() != null && thumbnail.getDrawable() != null);
        assertEquals(R.drawable.white_folder, shadowOf(folder.getDrawable()).getCreatedFromResId());

        // Clearing row 1 drops the PDF, leaving only the PNG to upload.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clear).performClick();
        assertEquals(1, podList(pod).getAdapter().getItemCount());

        click(pod, R.id.upload_btn);
        waitFor("uploaded", pod::isFinishing);
        // The result lists one stored name per uploaded file; the stub's stored bytes must equal
        // the PNG exactly.
        ArrayList<String> returned = shadowOf(pod).getResultIntent().getStringArrayListExtra("POD_LIST");
        assertEquals(1, returned.size());
        assertArrayEquals(PNG, stub.podFile(returned.get(0)));
        assertEquals(session().getPreference("AUTH_TOKEN"), stub.lastCall("POST", "api/v1/bookings/103/pods").headers.get("x-user-token"));

        shadowOf(bookings).receiveResult(podIntent, shadowOf(pod).getResultCode(), shadowOf(pod).getResultIntent());
        waitFor("card", () -> true);
        // Laid out again so the card shows the result delivered above: marked Completed, accept
        // button gone.
        cards.layout(0, 0, 1080, 8000);
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Completed", ((android.widget.TextView) card.findViewById(R.id.completed)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.accept_btn).getVisibility());
    }

    @Test
    public void theGuestFlagSendsTheGuestsHeaders() throws Exception {
        signInAsGuest();
        // Opened directly with POD_ID 105, POSITION 0 and the guest flag, without any booking
        // screen.
        Intent intent = new Intent(app, PodActivity.class).putExtra("POD_ID", "105").putExtra("POSITION", 0).putExtra("IS_GUEST_USER", true);
        PodActivity pod = Robolectric.buildActivity(PodActivity.class, intent).setup().get();
        pick(pod, document("gate.jpg", PNG));
        click(pod, R.id.upload_btn);
        waitFor("uploaded", pod::isFinishing);
        // The upload must carry the guest's user name, and the guest driver path must have been
        // called exactly once.
        assertEquals("guest-4471", stub.lastCall("POST", "api/v1/bookings/105/pods").headers.get("x-user-username"));
        assertEquals(stub.calls().stream().filter(c -> c.path.equals("api/v1/drivers/G-4471/guest")).count(), 1);
    }
}
