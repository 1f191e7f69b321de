/*
 * Shows the signed-in driver's active bookings in a paged RecyclerView, 20 per page from
 * BookingService.activeBookings, or, when built with a booking id, just that one booking from
 * BookingService.fetchBooking. The adapter reports row taps back here, and onAcceptButtonClick
 * moves the booking one step forward: a server update for accept, pickup or delivery, a form
 * activity for load or delivered, or the POD popup. Status objects returned by the server or the
 * forms are written into the shared list through updateBookingStatus. Each step also starts a
 * 10-second undo banner whose link sends the reverse flag for mBooking. Paging relies on the
 * shared fields pageNum, loading and hasNext, and undo relies on mBooking and
 * mLastClickedPosition.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.DeliveredFormActivity;
import com.wellenia.myvirtualfleet.activities.LoadFormActivity;
import com.wellenia.myvirtualfleet.activities.MyBookingsActivity;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.activities.NotesActivity;
import com.wellenia.myvirtualfleet.activities.PodActivity;
import com.wellenia.myvirtualfleet.activities.ViaFormActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.adapters.MyBookingsRecyclerAdapter;
import com.wellenia.myvirtualfleet.constants.ExtraIntent;
import com.wellenia.myvirtualfleet.customui.DividerItemDecorator;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.BookingStatus;
import com.wellenia.myvirtualfleet.models.Company;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.BookingService;
import com.wellenia.myvirtualfleet.webservice.DriverService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Active booking fragment.
 */
public class ActiveBookingFragment extends MyVirtualFleetFragment implements MyBookingsRecyclerAdapter.OnBookingListClickListener, Animation.AnimationListener {
    /**
     * Log tag passed to MyVirtualFleetLog.
     */
    private static final String TAG = "ActiveBookingFragment";
    /**
     * Request code for PodActivity, matched in onActivityResult to attach the returned POD list to
     * a row.
     */
    private static final int POD_CODE = 345;
    private RecyclerView mActiveBookingRV;
    private RelativeLayout mUndoLayout;
    private ImageView mUndoIcon;
    private TextView mUndoTV, mUndoCountTV, mEmptyListTV;
    /**
     * Backing list handed to MyBookingsRecyclerAdapter. Every position passed to the click
     * handlers and returned by the forms indexes into it, so any change to it must be followed by
     * an adapter notify call.
     */
    private ArrayList<Booking> mActiveBookingList;

    /**
     * Reference ids read from the REFERENCE_ID_LIST preference. An id is removed, and the
     * preference rewritten, as soon as a loaded booking with that ref id has been flagged as
     * revised.
     */
    private ArrayList<String> mRevisedBookingList;
    /**
     * Set in onAttach only when the host is MyBookingsActivity; otherwise it stays null and the
     * "nothing to upload" callback is skipped.
     */
    private ActiveBookingInterface mInterface;
    private MyBookingsRecyclerAdapter mActiveBookingAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Row of the last tap. Each click handler writes it, and the undo response uses it to choose
     * which row gets the reverted status.
     */
    private int mLastClickedPosition;
    /**
     * Booking whose status was replaced most recently, by updateBookingStatus or
     * updateBookingList; undoAction reads its status and load id.
     */
    private Booking mBooking;
    /**
     * POD popup dialog, created again on every showPodPopup call.
     */
    private Dialog dialog;
    /**
     * Created in onCreate with serializeNulls, so it must exist before initView parses the stored
     * reference ids.
     */
    private Gson gson;
    Animation animRotate;
    /**
     * Copy of the AVAILABILITY_STATUS preference, replaced by the driver response in
     * updateTrackingAndAvailability.
     */
    String availabilityStatus;
    /**
     * Copy of the IS_TRACKING_ON preference, updated together with availabilityStatus.
     */
    private boolean isTrackingOn;
    /**
     * countDownTimer hides the undo banner after 10 s and undoCountCountDownTimer counts the
     * seconds shown in it. Both are null until the first undo banner is started.
     */
    CountDownTimer countDownTimer, undoCountCountDownTimer;
    /**
     * Seconds left, as shown in the undo banner. It starts at 10 and goes back to 10 when the
     * countdown finishes, when undo is tapped or when a new row action cancels the timers.
     */
    int count = 10;
    /**
     * True while a scroll-triggered page request is in flight, so further scroll events and the
     * refresh menu item do not start another one. Each response path clears it again.
     */
    private boolean loading = false;
    /**
     * Cleared once a page comes back with no bookings, which stops scroll paging until a refresh
     * loads a non-empty page.
     */
    private boolean hasNext = true;
    /**
     * Next page to request. Refreshes reset it to 1, and addActiveBookingsToList increments it
     * after each accepted page.
     */
    protected int pageNum = 1;
    /**
     * Booking id from the fragment arguments. When it is non-null and non-empty, the fragment
     * shows only that booking and disables paging and pull-to-refresh.
     */
    private String bookingID;


    /**
     * Instantiates a new Active booking fragment.
     */

    public static ActiveBookingFragment newInstance(String bookingID) {
        // The id is stored under BOOKING_ID, the key that onCreate reads back; a null id leaves
        // the fragment in list mode.
        ActiveBookingFragment fragment = new ActiveBookingFragment();
        Bundle args = new Bundle();
        args.putString("BOOKING_ID", bookingID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the refresh action appears.
        setHasOptionsMenu(true);
        // Built here rather than in onCreateView, so one instance is kept across view recreation.
        gson = new GsonBuilder().serializeNulls().create();
        // Arguments survive process recreation, so single-booking mode is restored along with the
        // fragment.
        if (getArguments() != null && getArguments().containsKey("BOOKING_ID")) {
            bookingID = getArguments().getString("BOOKING_ID");
        }

    }


    /**
     * On create view view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_booking, container, false);
        // Views are bound before initView, because initView configures the undo text, RecyclerView
        // and refresh layout.
        bindView(view);

        // Lists are recreated with each view, so initView loads them from page 1 again; hasNext
        // and loading are fields and survive view recreation.
        mActiveBookingList = new ArrayList<>();
        mRevisedBookingList = new ArrayList<>();
        // Reads session state, starts the first page request and wires the list, undo link and
        // listeners.
        initView();
        return view;
    }

    private void initView() {

        // The revised ids have to be loaded before the first page arrives, so that
        // addActiveBookingsToList can match them. A missing or empty preference leaves the list
        // empty.
        if (getSessionData().getPreference("REFERENCE_ID_LIST") != null) {
            String jsonList = getSessionData().getPreference("REFERENCE_ID_LIST");
            // A JSON value of null makes Gson return null, which the next check skips.
            if (!jsonList.equals("")) {
                String[] referenceIds = gson.fromJson(jsonList, String[].class);
                if (referenceIds != null) {
                    mRevisedBookingList.clear();
                    mRevisedBookingList.addAll(Arrays.asList(referenceIds));
                }
            }
        }

        // The request is sent before the adapter is attached below; the response only touches the
        // list and adapter later on the main thread.
        pageNum = 1;
        getActiveBookingList(pageNum);

        // Cached so later status changes can be compared with, and written back to, the session.
        availabilityStatus = getSessionData().getPreference("AVAILABILITY_STATUS");
        isTrackingOn = getSessionData().getBooleanPreference("IS_TRACKING_ON");

        String undo = getResources().getString(R.string.undo_text);

        SpannableString ss = new SpannableString(undo);
        // Only part of the undo text is clickable. A tap sends the revert request, hides the
        // banner and stops both timers. The banner only becomes visible through
        // startUndoAnimation, and every caller of that also calls showUndo, so both timers exist
        // by the time this link can be tapped.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyVirtualFleetLog.d(TAG, "Undo clicked");
                undoAction();
                mUndoLayout.setVisibility(View.GONE);
                countDownTimer.cancel();
                undoCountCountDownTimer.cancel();
                // Reset so the next banner counts down from 10 again.
                count = 10;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link underlined whatever the default link style of the TextView is.
                ds.setUnderlineText(true);
            }
        };
        // Both spans run from character 20 to the end of undo_text, so that string resource must
        // be at least 20 characters long or setSpan throws.
        ss.setSpan(clickableSpan, 20, undo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blue)), 20, undo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUndoTV.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mUndoTV.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter holds the same list object, so later clear and addAll calls on
        // mActiveBookingList show up after a notify call without setting a new adapter.
        mActiveBookingAdapter = new MyBookingsRecyclerAdapter(getActivity(), this, mActiveBookingList);
        mActiveBookingRV.setLayoutManager(linearLayoutManager);
        mActiveBookingRV.addItemDecoration(new DividerItemDecorator(getActivity(), null));
        mActiveBookingRV.setAdapter(mActiveBookingAdapter);
        // Pull-to-refresh restarts from page 1. addActiveBookingsToList then clears the list
        // before adding the new page, and any older page response still in flight is dropped.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getActiveBookingList(pageNum);
            }
        });

        // Loads the next page when the list can no longer scroll down, which means the user has
        // reached the bottom.
        mActiveBookingRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // loading is set before the request so the many onScrolled calls during one fling
                // send one request, not several.
                if (!loading && !mActiveBookingRV.canScrollVertically(1)) {
                    if (hasNext) {
                        loading = true;
                        getActiveBookingList(pageNum);
                    } else {
                        // In single-booking mode hasNext keeps its initial value, so this branch
                        // with its snackbar is only reached in list mode after an empty page.
                        if (bookingID == null || bookingID.isEmpty()) {
                            showSnackbar("No more active bookings!");
                        }
                    }
                }
            }
        });

        // There is nothing to page or refresh in single-booking mode, so the gesture is turned off
        // there.
        mSwipeRefreshLayout.setEnabled(bookingID == null || bookingID.isEmpty());
    }

    /**
     * The interface ActiveBookingInterface.
     */
    public interface ActiveBookingInterface {
        /**
         * Nothing to upload clicked.
         */
        void nothingToUploadClicked();
    }


    /**
     * On notes button click.
     *
     * @param position the position
     */
    @Override
    public void onNotesButtonClick(int position) {
        // The notes screen receives the booking as JSON plus its row. It returns both on
        // RESULT_OK, and the returned status is applied to that row.
        mLastClickedPosition = position;
        Intent notesActivity = new Intent(getActivity(), NotesActivity.class);
        notesActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
        notesActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
        notesActivity.putExtra("POSITION", position);
        startActivityForResult(notesActivity, ExtraIntent.NOTES_FORM);
    }

    /**
     * On via stop 1 button click.
     *
     * @param position the position
     */
    @Override
    public void onViaStop1ButtonClick(int position) {
        // The three via-stop handlers differ only in VIA_BUTTON ("stop1", "stop2" or "stop3"),
        // which tells ViaFormActivity which stop to record. The result is applied on RESULT_OK.
        mLastClickedPosition = position;
        Intent viaActivity = new Intent(getActivity(), ViaFormActivity.class);
        viaActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
        viaActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
        viaActivity.putExtra("POSITION", position);
        // Identifies the first via stop to the form.
        viaActivity.putExtra("VIA_BUTTON", "stop1");
        startActivityForResult(viaActivity, ExtraIntent.VIA_FORM);
    }

    /**
     * On via stop 2 button click.
     *
     * @param position the position
     */
    @Override
    public void onViaStop2ButtonClick(int position) {
        // Same flow as stop 1, with VIA_BUTTON set to "stop2".
        mLastClickedPosition = position;
        Intent viaActivity = new Intent(getActivity(), ViaFormActivity.class);
        viaActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
        viaActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
        viaActivity.putExtra("POSITION", position);
        viaActivity.putExtra("VIA_BUTTON", "stop2");
        startActivityForResult(viaActivity, ExtraIntent.VIA_FORM);
    }

    /**
     * On via stop 3 button click.
     *
     * @param position the position
     */
    @Override
    public void onViaStop3ButtonClick(int position) {
        // Same flow as stop 1, with VIA_BUTTON set to "stop3".
        mLastClickedPosition = position;
        Intent viaActivity = new Intent(getActivity(), ViaFormActivity.class);
        viaActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
        viaActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
        viaActivity.putExtra("POSITION", position);
        viaActivity.putExtra("VIA_BUTTON", "stop3");
        startActivityForResult(viaActivity, ExtraIntent.VIA_FORM);
    }

    /**
     * On view contact details click.
     *
     * @param position the position
     */
    @Override
    public void onViewContactDetailsClick(int position) {
        mLastClickedPosition = position;


        // The child fragment manager ties the dialog to this fragment's lifecycle. The whole
        // booking JSON is passed under COMPANY_DATA.
        FragmentManager fm = getChildFragmentManager();
        ContactDetailsDialogFragment fragment = new ContactDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putString("COMPANY_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        fragment.show(fm, "Duress");

    }

    /**
     * On accept button click.
     *
     * @param position the position
     */
    @Override
    public void onAcceptButtonClick(int position) {
        mLastClickedPosition = position;
        // A new step cancels any running undo countdown, so the earlier action's banner timer no
        // longer hides the banner.
        if (countDownTimer != null && undoCountCountDownTimer != null) {
            countDownTimer.cancel();
            undoCountCountDownTimer.cancel();
            count = 10;
        }

        // Stages are checked from the furthest back to the earliest, and the first flag that is
        // set chooses the next step: delivered opens the POD popup, delivery opens the delivered
        // form, loaded sends the delivery update, pickup opens the load form, accepted sends the
        // pickup update, and otherwise the booking is accepted. Example: accepted and pick_up true
        // but loaded false takes the isPickup branch and opens LoadFormActivity.
        if (mActiveBookingList.get(position).getBookingStatus() != null) {

            // A delivered booking has no further status step, so the undo banner is hidden and the
            // only thing left to do is POD upload.
            if (mActiveBookingList.get(position).getBookingStatus().isDelivered()) {

                mUndoLayout.setVisibility(View.GONE);
                if (countDownTimer != null && undoCountCountDownTimer != null) {
                    countDownTimer.cancel();
                    undoCountCountDownTimer.cancel();
                }
                showPodPopup(position);

            } else if (mActiveBookingList.get(position).getBookingStatus().isDelivery()) {
                Intent deliveredFormActivity = new Intent(getActivity(), DeliveredFormActivity.class);
                deliveredFormActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
                deliveredFormActivity.putExtra("POSITION", position);
                deliveredFormActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
                startActivityForResult(deliveredFormActivity, ExtraIntent.DELIVERED_FORM);

            } else if (mActiveBookingList.get(position).getBookingStatus().isLoaded()) {

                // When via stops exist, only the last defined stop counts. With stops 1 and 2
                // defined, delivery is sent only if isStop2Left is true; otherwise the tap does
                // nothing, even if stop 1 has been left.
                if (mActiveBookingList.get(position).getViaInfo() != null) {

                    if (mActiveBookingList.get(position).getViaInfo().getStop3Info() != null) {
                        if (mActiveBookingList.get(position).getBookingStatus().isStop3Left()) {

                            // The location comes from the host activity and may be null, in which
                            // case deliveryUpdate sends an empty location object. A host of
                            // another type sends nothing at all.
                            if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                                deliveryUpdate(position, location);
                            }
                        }
                    } else if (mActiveBookingList.get(position).getViaInfo().getStop2Info() != null) {

                        if (mActiveBookingList.get(position).getBookingStatus().isStop2Left()) {

                            if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                                deliveryUpdate(position, location);
                            }
                        }

                    } else if (mActiveBookingList.get(position).getViaInfo().getStop1Info() != null) {

                        if (mActiveBookingList.get(position).getBookingStatus().isStop1Left()) {
                            if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                                deliveryUpdate(position, location);
                            }
                        }
                    }
                } else {
                    // A loaded booking without via info goes straight to the delivery update.
                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                        Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                        deliveryUpdate(position, location);
                    }
                }
            } else if (mActiveBookingList.get(position).getBookingStatus().isPickup()) {
                Intent loadFormActivity = new Intent(getActivity(), LoadFormActivity.class);
                loadFormActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
                loadFormActivity.putExtra("BOOKING_DATA", Booking.getBookingData(mActiveBookingList.get(position)));
                loadFormActivity.putExtra("POSITION", position);
                startActivityForResult(loadFormActivity, ExtraIntent.LOAD_FORM);

            } else if (mActiveBookingList.get(position).getBookingStatus().isAccepted()) {
                // Accepted but not picked up: sends the pickup status with the current location.
                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                    Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                    pickupUpdate(position, location);
                }
            } else {
                // No stage flag is set yet, so the booking is accepted.
                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                    Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                    acceptBooking(position, location);
                }
            }

        } else {
            // A booking without a status object at all is treated as new and accepted.
            if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                Location location = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                acceptBooking(position, location);
            }
        }

    }

    private void showPodPopup(int position) {
        // A new dialog is built on every call, and the position is captured by both button
        // listeners.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_upload_pod);
        dialog.setTitle("Upload POD");
        TextView attachPod = dialog.findViewById(R.id.attach_pod);
        TextView cancelPod = dialog.findViewById(R.id.cancel_pod);

        // Attach closes the popup and opens PodActivity with the booking's load id. The row comes
        // back through POSITION under POD_CODE.
        attachPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent podActivity = new Intent(getActivity(), PodActivity.class);
                podActivity.putExtra("IS_GUEST_USER", getActivity() instanceof GuestBookingActivity);
                podActivity.putExtra("POD_ID", mActiveBookingList.get(position).getLoadId());
                podActivity.putExtra("POSITION", position);
                startActivityForResult(podActivity, POD_CODE);
            }
        });

        // Cancel removes the row only from the local list, without a server call, and tells a
        // MyBookingsActivity host through nothingToUploadClicked. Rows after it shift up by one.
        cancelPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUndoLayout.setVisibility(View.GONE);
                if (countDownTimer != null && undoCountCountDownTimer != null) {
                    countDownTimer.cancel();
                    undoCountCountDownTimer.cancel();
                }
                dialog.dismiss();
                // notifyItemRemoved must follow the removal so the adapter's item count matches
                // the list.
                mActiveBookingList.remove(position);
                mActiveBookingAdapter.notifyItemRemoved(position);

                checkEmpty();

                // Null unless the host is MyBookingsActivity.
                if (mInterface != null) {
                    mInterface.nothingToUploadClicked();
                }

            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The load and delivered forms apply the result whatever the resultCode, while the via
        // form, notes and POD need RESULT_OK.
        if (requestCode == ExtraIntent.LOAD_FORM) {
            // With BOOKING_DATA, the returned status is applied and the undo banner starts.
            // Without it, a single-booking screen fetches the booking again from the server.
            if (data != null) {
                if (data.hasExtra("BOOKING_DATA")) {
                    updateBookingStatus(data.getStringExtra("BOOKING_DATA"), data.getIntExtra("POSITION", 0));
                    startUndoAnimation();
                    showUndo();
                } else if (bookingID != null) {
                    getCurrentBooking();
                }
            }
        } else if (requestCode == ExtraIntent.DELIVERED_FORM) {
            if (data != null) {
                // No hasExtra check here: a missing BOOKING_DATA reaches updateBookingStatus as a
                // null string.
                updateBookingStatus(data.getStringExtra("BOOKING_DATA"), data.getIntExtra("POSITION", 0));
                startUndoAnimation();
                showUndo();
            }
        } else if (requestCode == ExtraIntent.VIA_FORM) {
            // Via, notes and POD results are ignored unless the activity finished with RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    updateBookingStatus(data.getStringExtra("BOOKING_DATA"), data.getIntExtra("POSITION", 0));
                }
            }
        } else if (requestCode == ExtraIntent.NOTES_FORM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    updateBookingStatus(data.getStringExtra("BOOKING_DATA"), data.getIntExtra("POSITION", 0));
                }
            }
        } else if (requestCode == POD_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // -1 is the default and marks a missing position. The upper bound check covers
                    // a list that shrank or was reloaded while PodActivity was open.
                    int bookingPosition = data.getIntExtra("POSITION", -1);
                    if (bookingPosition != -1 && bookingPosition < mActiveBookingList.size()) {
                        // Only the POD list on the existing status object is replaced; the other
                        // status flags stay as they are.
                        mActiveBookingList.get(bookingPosition).getBookingStatus().setPod(data.getStringArrayListExtra("POD_LIST"));
                        mActiveBookingAdapter.notifyItemChanged(bookingPosition);
                    } else {
                        showSnackbar("Not able to update");
                    }
                } else {
                    showSnackbar("Not able to update");
                }
            }
        }
    }

    private void getActiveBookingList(int pageNum) {
        // Offline, the spinner is stopped and loading cleared, so a later scroll can try again.
        if (!MyVirtualFleetRequestService.checkForConnection(getActivity())) {
            showSnackbar(this.getString(R.string.no_internet));
            mSwipeRefreshLayout.setRefreshing(false);
            loading = false;
        } else {

            // In single-booking mode every page request, whether from a scroll, refresh or menu,
            // becomes a fetch of that booking.
            if (bookingID != null && !bookingID.isEmpty()) {
                getCurrentBooking();
            } else {
                showProgressDialog("Fetching Your Booking list", "Please Wait");
                // The page size is fixed at 20. The server answers with a success string and, on
                // success, an active_bookings array.
                final HashMap<String, String> parameters = new HashMap<>();
                parameters.put("page", String.valueOf(pageNum));
                parameters.put("size", "20");

                // The lambda-free listeners capture the method parameter pageNum, the page that
                // was requested, and compare it with the field when the response arrives.
                BookingService.activeBookings(getActivity(), parameters, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        MyVirtualFleetLog.w("Active Booking Response - ", jsonObject.toString());

                        try {
                            // success is read as a string and compared case-insensitively, so
                            // "true" and "TRUE" both count as success.
                            if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                String activeBookingsListJSON = jsonObject.getString("active_bookings");
                                // A page that is no longer the one expected (a refresh or a
                                // repeated request came in between) is dropped.
                                if (pageNum == ActiveBookingFragment.this.pageNum) {
                                    addActiveBookingsToList(activeBookingsListJSON);
                                }
                            } else {
                                // An error code of 401 logs the device out through the host
                                // activity; any other code shows the generic loading error.
                                if (jsonObject.getJSONObject("error").getInt("code") == 401) {
                                    dismissProgressDialog();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                        ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                } else {
                                    showSnackbar(getString(R.string.booking_list_loading_error));
                                    dismissProgressDialog();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            // Reached after both the success and the error branch, so paging can
                            // continue whatever the server answered.
                            loading = false;
                        } catch (JSONException e) {
                            showSnackbar(getString(R.string.booking_list_loading_error));
                            dismissProgressDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                            e.printStackTrace();
                            loading = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // UI calls only run while the fragment is attached, since getString and
                        // the snackbar need a context.
                        if (getContext() != null) {
                            showSnackbar(getString(R.string.booking_list_loading_error));
                            dismissProgressDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                            volleyError.printStackTrace();
                            loading = false;
                        }
                    }
                });
            }

        }
    }

    private void getCurrentBooking() {
        showProgressDialog("Fetching Your Booking", "Please Wait");
        // Single-booking fetch. On success it replaces the whole list with the booking and updates
        // the tracking preferences; on error it may end the guest booking.
        BookingService.fetchBooking(getActivity(), bookingID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Spinner, progress and loading are cleared before parsing, so they are reset even
                // when parsing fails.
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgress();
                loading = false;

                MyVirtualFleetLog.d(TAG, response.toString());
                try {

                    // The list is cleared first, so it never holds more than this one booking.
                    if (response.has("booking")) {
                        mActiveBookingList.clear();
                        String bookingJson = response.getString("booking");
                        Booking booking = gson.fromJson(bookingJson, Booking.class);
                        mActiveBookingList.add(booking);
                        mActiveBookingAdapter.notifyDataSetChanged();
                        checkEmpty();
                        // A local Gson without serializeNulls shadows the field; it is only used
                        // to read the company stored under GUEST_COMPANY_DATA.
                        Gson gson = new GsonBuilder().create();
                        String jsonSaved = getSessionData().getPreference("GUEST_COMPANY_DATA");
                        Company mCompany = gson.fromJson(jsonSaved, Company.class);


                        // A positive update interval turns tracking on, stores the interval in the
                        // session and asks the host to reconnect its API client, which picks up
                        // the new interval.
                        if (mCompany.getUpdateIntervalMin() > 0) {
                            getSessionData().setPreference("IS_TRACKING_ON", true);
                            //get company Details and set minimum update interval in session
                            getSessionData().setPreference("UPDATE_INTERVAL_MIN", mCompany.getUpdateIntervalMin());

                            if (getActivity() != null & getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                ((MyVirtualFleetAppCompatActivity) getActivity()).reconnectApiClient();
                            }
                        }

                        // A cancelled booking turns tracking off even if the company interval just
                        // turned it on.
                        if (booking.isCancelled()) {
                            getSessionData().setPreference("IS_TRACKING_ON", false);
                        }

                        // Manual location entry on the guest screen stays enabled only while the
                        // booking is not cancelled.
                        if (getActivity() != null && getActivity() instanceof GuestBookingActivity) {
                            ((GuestBookingActivity) getActivity()).enableDisableManualLocation(!booking.isCancelled());
                        }
                    } else if (response.has("error")) {
                        ErrorModel error = gson.fromJson(response.getString("error"), ErrorModel.class);

                        // Error codes 701 and 708 end the guest session's booking: the list is
                        // emptied, GUEST_BOOKING_ID removed, tracking turned off and the guest
                        // screen's location service closed.
                        if (error.getCode() == 701 || error.getCode() == 708) {
                            mActiveBookingList.clear();
                            mActiveBookingAdapter.notifyDataSetChanged();
                            getSessionData().removePreference("GUEST_BOOKING_ID");
                            getSessionData().setPreference("IS_TRACKING_ON", false);
                            if (getActivity() != null && getActivity() instanceof GuestBookingActivity) {
                                ((GuestBookingActivity) getActivity()).enableDisableManualLocation(false);
                                ((GuestBookingActivity) getActivity()).closeLocationService();
                            }
                        }
                        // For every error answer the empty view shows the server's message in
                        // place of its default text.
                        checkEmpty();
                        mEmptyListTV.setText(error.getMessage());
                    } else {
                        showSnackbar("Not able to fetch booking details.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar("Not able to fetch booking details.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                loading = false;
                showSnackbar("Not able to fetch booking details.");
            }
        });
    }

    private void addActiveBookingsToList(String activeBookings) {
        if (pageNum == 1) {
            mActiveBookingList.clear();
        }

        // pageNum is advanced before the response is parsed, so the next scroll to the bottom asks
        // for the page after this one. Pull-to-refresh and updateNotif put it back to 1 first.
        pageNum = pageNum + 1;
        // The field is still the requested page here, because onResponse only calls this method
        // when the two match, so page 1 clears the list and later pages append to it.
        Booking[] activeBookingTempList = gson.fromJson(activeBookings, Booking[].class);
        // A page that is shorter than 20 still leaves hasNext true, so only an empty page ends
        // paging. Example: with 45 bookings, pages 1 to 3 return 20, 20 and 5. Page 4 returns 0,
        // which sets hasNext to false, and the next bottom scroll shows "No more active
        // bookings!".
        hasNext = activeBookingTempList.length > 0;
        mActiveBookingList.addAll(Arrays.asList(activeBookingTempList));
        // The whole list is scanned, not only the new page, against every stored revised id.
        for (int i = 0; i < mActiveBookingList.size(); i++) {
            for (int j = 0; j < mRevisedBookingList.size(); j++) {
                // A matched id is removed and the preference saved straight away, so each stored
                // id flags one loaded booking once. After a refresh the newly parsed booking
                // objects are no longer flagged.
                if (mActiveBookingList.get(i).getRefId().equals(mRevisedBookingList.get(j))) {
                    mActiveBookingList.get(i).setTransientIsRevised(true);
                    mRevisedBookingList.remove(j);
                    getSessionData().setPreference("REFERENCE_ID_LIST", gson.toJson(mRevisedBookingList));
                }
            }
        }
        mActiveBookingAdapter.notifyDataSetChanged();
        dismissProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);

        // An empty list after a page gives both an alert and the empty-list view. In practice this
        // means page 1 returned nothing, because later pages only append.
        if (mActiveBookingList.size() == 0 && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You do not have any active bookings");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            mEmptyListTV.setVisibility(View.VISIBLE);
        } else {
            mEmptyListTV.setVisibility(View.GONE);
        }
    }

    private void checkEmpty() {
        // Null-safe, so it can run even before onCreateView has created the list.
        if (mActiveBookingList != null && mActiveBookingList.size() > 0) {
            mEmptyListTV.setVisibility(View.GONE);
        } else {
            mEmptyListTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accept booking.
     *
     * @param position the position
     * @param location the location
     */
    public void acceptBooking(final int position, Location location) {
        // Without a connection the tap does nothing. The body is
        // {"booking_status":{"accepted":true,"accepted_at":now},"location":{...}}, sent for the
        // load id of the row at position.
        if (hasNetworkConnection()) {
            JSONObject jsonMain = new JSONObject();

            GeocodeData geocodeData = null;
            try {
                JSONObject jsonBookingStatus = new JSONObject();
                String currentAddress = null;
                JSONObject mainJsonObj = new JSONObject();
                // A null location leaves the location object empty. Otherwise the geocoded
                // country, city, state, zip and full address are added when known, plus the
                // latitude and longitude.
                if (location != null) {
                    geocodeData = new GeocodeData(getActivity(), location.getLatitude(), location.getLongitude());
                    if (geocodeData.getCountryName() != null)
                        mainJsonObj.put("country", geocodeData.getCountryName());
                    if (geocodeData.getCityName() != null)
                        mainJsonObj.put("city", geocodeData.getCityName());
                    if (geocodeData.getStateName() != null)
                        mainJsonObj.put("state", geocodeData.getStateName());
                    if (geocodeData.getZipCode() != null)
                        mainJsonObj.put("zip", geocodeData.getZipCode());
                    if (geocodeData.getFullAddress() != null) {
                        currentAddress = geocodeData.getFullAddress();
                    }

                    if (currentAddress != null)
                        mainJsonObj.put("formatted_address", currentAddress);
                    mainJsonObj.put("latitude", location.getLatitude());
                    mainJsonObj.put("longitude", location.getLongitude());
                }

                // The time comes from DateHelper in the timezone format the server receives in
                // every status update.
                jsonBookingStatus.put("accepted", true);
                jsonBookingStatus.put("accepted_at", DateHelper.getCurrentDateInTzFormat());
                jsonMain.put("booking_status", jsonBookingStatus);
                jsonMain.put("location", mainJsonObj);
            } catch (JSONException e) {
                // A JSON error is only logged, and the request is still sent with whatever was
                // built before it.
                e.printStackTrace();
            }
            // The guest flag tells BookingService whether the host is the guest screen.
            showProgressDialog("Updating accept Status to Sever", "please wait");
            BookingService.statusUpdate(getActivity(), mActiveBookingList.get(position).getLoadId(), getActivity() instanceof GuestBookingActivity, jsonMain, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try {
                        hideProgress();
                        // After a successful accept, the driver is first marked unavailable with
                        // tracking on, then the undo banner starts, and then the returned
                        // booking_status replaces the row's status.
                        if (response.getString("success").equalsIgnoreCase("true")) {

                            updateTrackingAndAvailability(location);
                            startUndoAnimation();
                            showUndo();
                            updateBookingStatus(response.getString("booking_status"), position);
                            dismissProgressDialog();
                        } else {
                            if (response.has("error")) {
                                ErrorModel error = gson.fromJson(response.getString("error"), ErrorModel.class);
                                dismissProgressDialog();
                                // A 401 also logs the device out, but the server message is shown
                                // in every error case.
                                if (error.getCode() == 401 && getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                    ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                showSnackbar(error.getMessage());
                            } else {
                                showSnackbar("Could not update status to server");
                                dismissProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        showSnackbar("Could not update status to server");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });

        }
    }

    private void updateTrackingAndAvailability(Location location) {
        if (hasNetworkConnection()) {
            // Marks the driver unavailable with tracking on. The body is
            // {"driver":{"status":"unavailable","tracking":true,"locations":[loc]}}, where loc is
            // the geocoded point stamped with updated_at, or an empty object when there is no
            // location.
            JSONObject bodyJSONObj = new JSONObject();

            GeocodeData geocodeData = null;
            try {
                JSONObject mainJsonObj = new JSONObject();
                JSONObject driverJSON = new JSONObject();

                // Fixed values: accepting a booking always sets these two driver fields.
                driverJSON.put("status", "unavailable");
                driverJSON.put("tracking", true);

                String currentAddress = null;
                // The locations array always holds exactly one object, even when the location is
                // null.
                if (location != null) {


                    geocodeData = new GeocodeData(getActivity(), location.getLatitude(), location.getLongitude());

                    if (geocodeData.getCountryName() != null)
                        mainJsonObj.put("country", geocodeData.getCountryName());
                    if (geocodeData.getCityName() != null)
                        mainJsonObj.put("city", geocodeData.getCityName());
                    if (geocodeData.getStateName() != null)
                        mainJsonObj.put("state", geocodeData.getStateName());
                    if (geocodeData.getZipCode() != null)
                        mainJsonObj.put("zip", geocodeData.getZipCode());
                    if (geocodeData.getFullAddress() != null) {
                        currentAddress = geocodeData.getFullAddress();
                    }

                    if (currentAddress != null)
                        mainJsonObj.put("formatted_address", currentAddress);

                    mainJsonObj.put("latitude", location.getLatitude());
                    mainJsonObj.put("longitude", location.getLongitude());
                    mainJsonObj.put("updated_at", DateHelper.getCurrentDateInTzFormat());
                }

                // The object is added after it has been filled in, so the array carries the
                // geocoded fields built above.
                JSONArray locationsArray = new JSONArray();
                locationsArray.put(mainJsonObj);
                driverJSON.put("locations", locationsArray);
                bodyJSONObj.put("driver", driverJSON);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            showRandomProgressDialog();
            DriverService.updateTracking(getActivity(), getActivity() instanceof GuestBookingActivity, bodyJSONObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    MyVirtualFleetLog.w(TAG, "Response: " + jsonObject.toString());
                    try {
                        dismissProgressDialog();
                        // The server's user object is the source of truth: its status and tracking
                        // are stored in the fields and the session, not the values that were sent.
                        if (jsonObject.getString("success").equals("true")) {

                            JSONObject userJSON = jsonObject.getJSONObject("user");
                            availabilityStatus = userJSON.getString("status");
                            isTrackingOn = userJSON.getBoolean("tracking");
                            getSessionData().setPreference("AVAILABILITY_STATUS", availabilityStatus);
                            getSessionData().setPreference("IS_TRACKING_ON", isTrackingOn);

                        } else {
                            // getJSONObject throws when "error" is missing, so that case goes to
                            // the catch below, which dismisses the dialog.
                            JSONObject errorJSON = jsonObject.getJSONObject("error");
                            if (errorJSON != null) {
                                if (errorJSON.getInt("code") == 401) {
                                    dismissProgressDialog();
                                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                        ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                } else {
                                    String message = errorJSON.getString("message");
                                    if (message != null) {
                                        showSnackbar(message);
                                    }
                                }
                                dismissProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                }
            });


        }
    }

    /**
     * Pickup update.
     *
     * @param position the position
     * @param location the location
     */
    public void pickupUpdate(final int position, Location location) {
        // Same request shape as acceptBooking, but with pick_up and pick_up_at. It does not touch
        // driver tracking.
        if (hasNetworkConnection()) {
            JSONObject jsonMain = new JSONObject();

            GeocodeData geocodeData = null;
            try {
                JSONObject jsonBookingStatus = new JSONObject();
                String currentAddress = null;
                JSONObject mainJsonObj = new JSONObject();
                if (location != null) {
                    geocodeData = new GeocodeData(getActivity(), location.getLatitude(), location.getLongitude());
                    if (geocodeData.getCountryName() != null)
                        mainJsonObj.put("country", geocodeData.getCountryName());
                    if (geocodeData.getCityName() != null)
                        mainJsonObj.put("city", geocodeData.getCityName());
                    if (geocodeData.getStateName() != null)
                        mainJsonObj.put("state", geocodeData.getStateName());
                    if (geocodeData.getZipCode() != null)
                        mainJsonObj.put("zip", geocodeData.getZipCode());
                    if (geocodeData.getFullAddress() != null) {
                        currentAddress = geocodeData.getFullAddress();
                    }

                    if (currentAddress != null)
                        mainJsonObj.put("formatted_address", currentAddress);
                    mainJsonObj.put("latitude", location.getLatitude());
                    mainJsonObj.put("longitude", location.getLongitude());
                }

                // Only the pickup flag and its time are sent; the server returns the full status
                // that is then applied.
                jsonBookingStatus.put("pick_up", true);
                jsonBookingStatus.put("pick_up_at", DateHelper.getCurrentDateInTzFormat());
                jsonMain.put("booking_status", jsonBookingStatus);
                jsonMain.put("location", mainJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Progress text shown while the pickup status is sent.
            showProgressDialog("Updating pickup Status to Sever", "please wait");
            BookingService.statusUpdate(getActivity(), mActiveBookingList.get(position).getLoadId(), getActivity() instanceof GuestBookingActivity, jsonMain, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try {
                        hideProgress();
                        // On success the undo banner starts before the returned status is written
                        // to the row.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            startUndoAnimation();
                            showUndo();
                            updateBookingStatus(response.getString("booking_status"), position);
                            dismissProgressDialog();
                        } else {
                            if (response.has("error")) {
                                ErrorModel error = gson.fromJson(response.getString("error"), ErrorModel.class);
                                dismissProgressDialog();
                                if (error.getCode() == 401 && getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                    ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                showSnackbar(error.getMessage());
                            } else {
                                showSnackbar("Could not update status to server");
                                dismissProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");

                }
            });

        }
    }

    /**
     * Delivery update.
     *
     * @param position the position
     * @param location the location
     */
    public void deliveryUpdate(final int position, Location location) {
        // Same request shape as acceptBooking, but with delivery and delivery_at. It is reached
        // from a loaded booking once any last via stop has been left.
        if (hasNetworkConnection()) {
            JSONObject jsonMain = new JSONObject();

            GeocodeData geocodeData = null;
            try {
                JSONObject jsonBookingStatus = new JSONObject();
                String currentAddress = null;
                JSONObject mainJsonObj = new JSONObject();
                if (location != null) {
                    geocodeData = new GeocodeData(getActivity(), location.getLatitude(), location.getLongitude());
                    if (geocodeData.getCountryName() != null)
                        mainJsonObj.put("country", geocodeData.getCountryName());
                    if (geocodeData.getCityName() != null)
                        mainJsonObj.put("city", geocodeData.getCityName());
                    if (geocodeData.getStateName() != null)
                        mainJsonObj.put("state", geocodeData.getStateName());
                    if (geocodeData.getZipCode() != null)
                        mainJsonObj.put("zip", geocodeData.getZipCode());
                    if (geocodeData.getFullAddress() != null) {
                        currentAddress = geocodeData.getFullAddress();
                    }
                    if (currentAddress != null)
                        mainJsonObj.put("formatted_address", currentAddress);
                    mainJsonObj.put("latitude", location.getLatitude());
                    mainJsonObj.put("longitude", location.getLongitude());
                }
                // Marks the booking as out for delivery; the delivered step itself is recorded
                // later by DeliveredFormActivity.
                jsonBookingStatus.put("delivery", true);
                jsonBookingStatus.put("delivery_at", DateHelper.getCurrentDateInTzFormat());
                jsonMain.put("booking_status", jsonBookingStatus);
                jsonMain.put("location", mainJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("Updating delivery Status to Server", "please wait");
            BookingService.statusUpdate(getActivity(), mActiveBookingList.get(position).getLoadId(), getActivity() instanceof GuestBookingActivity, jsonMain, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try {
                        hideProgress();
                        // On success only hideProgress runs here, while the error paths call
                        // dismissProgressDialog.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            startUndoAnimation();
                            showUndo();
                            updateBookingStatus(response.getString("booking_status"), position);

                        } else {
                            if (response.has("error")) {
                                ErrorModel error = gson.fromJson(response.getString("error"), ErrorModel.class);
                                dismissProgressDialog();
                                if (error.getCode() == 401 && getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                    ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                showSnackbar(error.getMessage());
                            } else {
                                showSnackbar("Could not update status to server");
                                dismissProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");

                }
            });

        }
    }

    /**
     * Parses the server's status JSON and puts it on the row at position, leaving the other
     * booking fields as they are. The booking is stored in mBooking so the undo link reverts this
     * booking.
     */
    private void updateBookingStatus(String bookingStatus, int position) {

        // An empty list skips the update; the position itself is not checked against the size.
        if (mActiveBookingList.size() > 0) {
            BookingStatus status = gson.fromJson(bookingStatus, BookingStatus.class);
            // mBooking points to the same object as the list entry, so it sees the new status set
            // on the next line.
            mBooking = mActiveBookingList.get(position);
            mActiveBookingList.get(position).setBookingStatus(status);
            mActiveBookingAdapter.notifyItemChanged(position);
            if (getActivity() != null && getActivity() instanceof GuestBookingActivity) {
                ((GuestBookingActivity) getActivity()).enableDisableManualLocation(!mBooking.isCancelled());
            }
        }
    }


    /**
     * Undo action.
     */
    public void undoAction() {
        // Reverts the furthest stage set in mBooking's status by sending that flag as false.
        // Example: accepted and pick_up true with loaded false gives
        // {"booking_status":{"pick_up":false}}. If no flag is set, an empty booking_status object
        // is sent.
        if (hasNetworkConnection()) {
            JSONObject jsonMain = new JSONObject();
            try {
                JSONObject jsonBookingStatus = new JSONObject();
                // The order matches onAcceptButtonClick, so the stage reverted is the one the last
                // step set.
                if (mBooking.getBookingStatus().isDelivered()) {
                    jsonBookingStatus.put("delivered", false);
                } else if (mBooking.getBookingStatus().isDelivery()) {
                    jsonBookingStatus.put("delivery", false);
                } else if (mBooking.getBookingStatus().isLoaded()) {
                    jsonBookingStatus.put("loaded", false);
                } else if (mBooking.getBookingStatus().isPickup()) {
                    jsonBookingStatus.put("pick_up", false);
                } else if (mBooking.getBookingStatus().isAccepted()) {
                    jsonBookingStatus.put("accepted", false);
                }

                // No location is sent with an undo.
                jsonMain.put("booking_status", jsonBookingStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("Updating delivered Status to Server", "please wait");
            // The load id comes from mBooking rather than from a list position.
            BookingService.statusUpdate(getActivity(), mBooking.getLoadId(), getActivity() instanceof GuestBookingActivity, jsonMain, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                    try {
                        hideProgress();
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            // The reverted status is applied to mLastClickedPosition, the row of
                            // the last tap.
                            updateBookingList(response.getString("booking_status"), mLastClickedPosition);
                            showSnackbar("Your action has been undone.");

                        } else {
                            // getJSONObject throws if the error object is missing, and the catch
                            // then shows the generic message.
                            if (response.getJSONObject("error").getInt("code") == 401) {
                                dismissProgressDialog();
                                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity)
                                    ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                            } else {
                                showSnackbar("Could not update status to server");
                                dismissProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        showSnackbar("Could not update status to server");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");

                }
            });

        }
    }

    private void updateBookingList(String bookingStatus, int position) {
        Log.d("POSTION", String.valueOf(position));
        // Like updateBookingStatus, but with no empty-list guard and no guest location toggle.
        // mBooking is moved to the updated row as well.
        BookingStatus status = gson.fromJson(bookingStatus, BookingStatus.class);
        Booking booking = mActiveBookingList.get(position);
        // Same object as booking, so mBooking also carries the reverted status.
        mBooking = mActiveBookingList.get(position);
        booking.setBookingStatus(status);
        mActiveBookingAdapter.notifyItemChanged(position);
    }

    private void showUndo() {
        // Only the finish callback does anything: it hides the banner 10 s after the step, unless
        // the undo tap or a new row action has cancelled it first.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Hidden without resetting count; decreaseUndoCount's own onFinish resets it.
                mUndoLayout.setVisibility(View.GONE);
            }

        }.start();
    }

    /**
     * AnimationListener callbacks are empty. This fragment is registered as the listener in
     * startUndoAnimation.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    private void startUndoAnimation() {

        // The banner is shown here; showUndo and decreaseUndoCount are what hide it again.
        mUndoLayout.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            // The animation is loaded only while attached, because loading resources needs the
            // activity context.
            animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
            animRotate.setAnimationListener(this);
            mUndoIcon.setAnimation(animRotate);
            animRotate.cancel();
        }
        // The countdown starts even when no activity is attached.
        decreaseUndoCount();
    }

    private void decreaseUndoCount() {
        // Counts the visible seconds down over the same 10-second window as showUndo. Each tick
        // lowers count and shows it unless it reaches 0; onFinish hides the banner and sets count
        // back to 10.
        undoCountCountDownTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onFinish() {
                mUndoLayout.setVisibility(View.GONE);
                count = 10;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // count is a field, so the countdown continues from whatever value a cancelled
                // timer left behind unless a cancel path reset it.
                count--;
                if (count != 0)
                    mUndoCountTV.setText(String.valueOf(count));
            }
        }.start();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first means the host's menu items are replaced by menu_home, not added to.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The refresh action is ignored while a scroll page load is in flight. Otherwise it
        // restarts from page 1 through updateNotif.
        if (item.getItemId() == R.id.action_refresh && !loading) {
            updateNotif();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MyBookingsActivity host is cast to ActiveBookingInterface, so that activity has
        // to implement it.
        if (context instanceof MyBookingsActivity) {
            mInterface = (ActiveBookingInterface) context;
        }
    }


    /**
     * Update notif.
     */
    public void updateNotif() {
        // Public entry point for reloading from page 1, used by the refresh menu item. In
        // single-booking mode it fetches the booking again.
        pageNum = 1;
        getActiveBookingList(pageNum);
    }

    private void bindView(View container) {
        // All views come from fragment_active_booking; the ids must exist there or the fields stay
        // null.
        mActiveBookingRV = container.findViewById(R.id.active_booking_list);
        mUndoLayout = container.findViewById(R.id.undo_layout);
        mUndoTV = container.findViewById(R.id.undo);
        mUndoIcon = container.findViewById(R.id.undo_icon);
        mUndoCountTV = container.findViewById(R.id.undo_count);
        mEmptyListTV = container.findViewById(R.id.empty_list);
        mSwipeRefreshLayout = container.findViewById(R.id.swipe_container);
    }


}
