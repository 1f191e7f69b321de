/*
 * Shows a paged list of past bookings in a RecyclerView, fetching twenty per request from
 * BookingService and appending each accepted page to one list that the adapter reads. The fields
 * pageNum, loading and hasNext coordinate the paging. A reset to page 1 (on creation, swipe, menu
 * refresh or doRefresh) clears the list only when that page's response arrives, and reaching the
 * bottom of the list asks for the next page. Row buttons open NotesActivity, a POD upload dialog
 * leading to PodActivity, or the contact details dialog. Results that come back through
 * onActivityResult update the matching booking in place and redraw its row.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.activities.NotesActivity;
import com.wellenia.myvirtualfleet.activities.PodActivity;
import com.wellenia.myvirtualfleet.adapters.MyBookingsRecyclerAdapter;
import com.wellenia.myvirtualfleet.constants.ExtraIntent;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.BookingStatus;
import com.wellenia.myvirtualfleet.webservice.BookingService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's row click listener. The three via stop callbacks are left empty, so those
 * buttons do nothing in this screen.
 */
public class BookingHistoryFragment extends MyVirtualFleetFragment implements
        MyBookingsRecyclerAdapter.OnBookingListClickListener {

    private static final String TAG = "HistoricBookingFragment";

    /**
     * Request code that lets onActivityResult tell PodActivity results apart from
     * ExtraIntent.NOTES_FORM results.
     */
    private static final int POD_CODE = 343;

    private MyBookingsRecyclerAdapter mBookingHistoryAdapter;
    private RecyclerView mBookingHistoryRV;
    private TextView mEmptyListTV;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Booking mBooking;
    /**
     * The adapter is built with this instance, so pages are added and cleared in place; after
     * onCreateView the field is never reassigned.
     */
    private ArrayList<Booking> mBookingHistoryList;

    /**
     * Set true only when a scroll triggers a page load. Every response path, the error path and
     * the offline early return set it back to false.
     */
    private boolean loading = false;
    /**
     * Becomes false once an accepted page comes back empty. Only a later non-empty page sets it
     * back to true.
     */
    private boolean hasNext = true;
    /**
     * Number of the next page to request. Each accepted page advances it: after page 1 is shown it
     * is 2, so the next scroll asks for page 2.
     */
    protected int pageNum = 1;



    private int mLastClickedPosition;
    Dialog dialog, fileDialog;

    @Override
    public void onViaStop1ButtonClick(int position) {

    }

    @Override
    public void onViaStop2ButtonClick(int position) {

    }

    @Override
    public void onViaStop3ButtonClick(int position) {

    }

    /**
     * Without setHasOptionsMenu the framework would not call onCreateOptionsMenu or
     * onOptionsItemSelected for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_booking_history, container, false);
        bindView(view);
        // The list must exist before initView, because the adapter is constructed around it there.
        mBookingHistoryList = new ArrayList<>();
        initView();
        return view;
    }

    private void initView() {
        // The fetch starts before the adapter exists. That works only because the response arrives
        // asynchronously, after the adapter is set up below. A new list starts from page 1.
        pageNum = 1;
        getBookingsHistoryList(true, pageNum);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mBookingHistoryAdapter = new MyBookingsRecyclerAdapter(getActivity(), this, mBookingHistoryList);
        mBookingHistoryRV.setLayoutManager(llm);
        mBookingHistoryRV.setAdapter(mBookingHistoryAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false for showProgress because the swipe layout already shows its own
                // spinner.
                pageNum = 1;
                getBookingsHistoryList(false, pageNum);
            }
        });
        mBookingHistoryRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll events keep arriving while a page is in flight; this guard keeps them
                // from sending duplicate requests for the same page.
                if (loading)
                    return;

                // canScrollVertically(1) is false once the list cannot move further down,
                // including when it is too short to scroll at all.
                if(!mBookingHistoryRV.canScrollVertically(1)){
                    if(hasNext) {
                        loading = true;
                        getBookingsHistoryList(true, pageNum);
                    }else {
                        // Shown again on every scroll event at the bottom for as long as hasNext
                        // stays false.
                        showSnackbar("No more bookings to show!");
                    }
                }
            }
        });
    }

    @Override
    public void onNotesButtonClick(int position) {
        mLastClickedPosition= position;
        Intent addNotes = new Intent(getActivity(), NotesActivity.class);
        // The booking travels as a string from Booking.getBookingData, with its index, so the
        // result can be matched back to the row.
        addNotes.putExtra("BOOKING_DATA", Booking.getBookingData(mBookingHistoryList.get(position)));
        addNotes.putExtra("POSITION", position);
        startActivityForResult(addNotes, ExtraIntent.NOTES_FORM);
    }

    @Override
    public void onViewContactDetailsClick(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ContactDetailsDialogFragment contactDetailsDialog = new ContactDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMPANY_DATA", Booking.getBookingData(mBookingHistoryList.get(position)));
        bundle.putInt("POSITION", position);
        contactDetailsDialog.setArguments(bundle);
        // The child fragment manager ties the dialog to this fragment rather than to the host
        // activity.
        contactDetailsDialog.show(fragmentManager, "Duress");
    }

    @Override
    public void onAcceptButtonClick(int position) {
        showPodPopup(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing POSITION extra reads as -1 and is refused, as is any index past the end, for
        // example 25 after a refresh has left 20 rows.
        if(requestCode == POD_CODE && resultCode == Activity.RESULT_OK){

            if(data != null) {
                int pos = data.getIntExtra("POSITION", -1);
                if (pos != -1 && pos < mBookingHistoryList.size()) {
                    // The row is redrawn even when the booking or its status is null and nothing
                    // was stored.
                    if(mBookingHistoryList.get(pos) != null && mBookingHistoryList.get(pos).getBookingStatus() != null){
                        mBookingHistoryList.get(pos).getBookingStatus().setPod(data.getStringArrayListExtra("POD_LIST"));
                    }
                    mBookingHistoryAdapter.notifyItemChanged(pos);
                }else {
                    showSnackbar("Not able to update");
                }
            }
            else {
                showSnackbar("Not able to update");
            }
        }
        else if(requestCode == ExtraIntent.NOTES_FORM && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Here a missing POSITION extra defaults to 0 rather than -1, so it passes to
                // updateNotesInBookingStatus as the first row.
                updateNotesInBookingStatus(data.getStringExtra("BOOKING_DATA"), data.getIntExtra("POSITION", 0));
            }
        }
    }

    /**
     * Each call builds a new Dialog and overwrites the shared field, and both click listeners
     * dismiss through that field. The final position is captured for the attach click.
     */
    private void showPodPopup(final int position) {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_upload_pod);
        dialog.setTitle("Upload POD");
        TextView attachTextView = dialog.findViewById(R.id.attach_pod);
        TextView cancelTextView = dialog.findViewById(R.id.cancel_pod);
        attachTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent podIntent = new Intent(getActivity(), PodActivity.class);
                // PodActivity receives the booking's load id as POD_ID, plus the row index that
                // comes back in its result.
                podIntent.putExtra("POD_ID", mBookingHistoryList.get(position).getLoadId());
                podIntent.putExtra("POSITION",position);
                startActivityForResult(podIntent, POD_CODE);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * The pageNum parameter shadows the field, so only the request uses it. The response handling
     * reads the field instead, and drops a page that is no longer the one expected. Without a
     * connection this returns early, and loading and the refresh spinner are reset.
     */
    public void getBookingsHistoryList(boolean showProgress, int pageNum){
        // Offline, no request is made, and both the scroll guard and the swipe spinner are reset
        // so the user can try again.
        if (!MyVirtualFleetRequestService.checkForConnection(getActivity())) {
            showSnackbar(getString(R.string.no_internet));
            mSwipeRefreshLayout.setRefreshing(false);
            loading = false;
            return;
        }
        if(showProgress)
            showProgressDialog("Fetching Your Booking History ", "Please Wait");

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("page",String.valueOf(pageNum));
        // The page size is fixed at 20. The end of paging is detected by an empty page, not by a
        // short one.
        requestParams.put("size","20");



        BookingService.historyBookings(getActivity(), requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyVirtualFleetLog.w("Historic Booking Response - ", response.toString());
                try {

                    if(response.getString("success").equalsIgnoreCase("true")) {
                        String bookings = response.getString("historic_bookings");
                        // Drops stale pages. If a scroll request for page 3 is in flight and a
                        // refresh sets the field to 1, the page 3 response compares 3 with 1 and
                        // is ignored.
                        if (pageNum == BookingHistoryFragment.this.pageNum) {
                            addBookingsHistoryToList(bookings);
                        }
                    }
                    else {
                        // An error code of 401 logs the device out through the host activity, but
                        // only when the host is a MyVirtualFleetAppCompatActivity.
                        if(response.getJSONObject("error").getInt("code") == 401){
                            dismissProgressDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                            if(getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity){
                                ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                            }
                        }
                        else {
                            showSnackbar(getString(R.string.booking_list_loading_error));
                            dismissProgressDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    // Reached after both the success branch and the error branch, so a failed page
                    // also allows the next scroll load.
                    loading = false;

                } catch (JSONException e) {
                    showSnackbar(getString(R.string.booking_list_loading_error));
                    dismissProgressDialog();
                    mSwipeRefreshLayout.setRefreshing(false);
                    loading = false;

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSnackbar(getString(R.string.booking_list_loading_error));
                dismissProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                loading = false;

                error.printStackTrace();
            }
        });
    }

    private void addBookingsHistoryToList(String bookingList) {
        // The list is cleared only when page 1 is accepted, so old rows stay on screen until the
        // refreshed data arrives.
        if(pageNum == 1){
            mBookingHistoryList.clear();
        }

        // Advanced before parsing, so the next scroll requests the following page, even if this
        // one turns out to be empty.
        pageNum++;
        Booking[] bookings = new GsonBuilder().serializeNulls().create().fromJson(bookingList, Booking[].class);

        // With 45 bookings, pages 1 to 3 return 20, 20 and 5 rows, each keeping hasNext true; page
        // 4 returns 0 and sets it false.
        hasNext = bookings.length > 0;

        mBookingHistoryList.addAll(Arrays.asList(bookings));
        // A full data set change is signalled because a page 1 load both clears and adds rows.
        mBookingHistoryAdapter.notifyDataSetChanged();
        dismissProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        // The empty label follows the whole list, not just the last page, so it shows only when no
        // bookings remain at all.
        if (mBookingHistoryList.size() == 0) mEmptyListTV.setVisibility(View.VISIBLE);
        else mEmptyListTV.setVisibility(View.GONE);

    }

    private void updateNotesInBookingStatus(String notesData, int position) {
        // The returned notes are parsed as a complete BookingStatus, which replaces the booking's
        // whole status object.
        BookingStatus notes = new GsonBuilder().serializeNulls().create().fromJson(notesData, BookingStatus.class);
        // position comes from the returned intent; one past the end of a reloaded list is refused,
        // as for POD results.
        if (position >= mBookingHistoryList.size()) {
            showSnackbar("Not able to update");
            return;
        }
        mBooking=mBookingHistoryList.get(position);
        mBookingHistoryList.get(position).setBookingStatus(notes);
        mBookingHistoryAdapter.notifyItemChanged(position);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added to the menu before this call, leaving only menu_home's
        // items.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A refresh is ignored while a scroll-triggered page is still loading. The super result is
        // returned either way.
        if (item.getItemId() == R.id.action_refresh && !loading) {
            pageNum = 1;
            getBookingsHistoryList(true, pageNum);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public entry point for reloading from page 1 with the progress dialog shown.
     */
    public void doRefresh(){
        pageNum = 1;
        getBookingsHistoryList(true, pageNum);
    }

    /**
     * Must run before initView, which attaches the adapter and listeners to these views.
     */
    private void bindView(View view){
        mBookingHistoryRV = view.findViewById(R.id.booking_history_list);
        mEmptyListTV = view.findViewById(R.id.empty_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
    }

    public void refreshClicked() {

    }
}
