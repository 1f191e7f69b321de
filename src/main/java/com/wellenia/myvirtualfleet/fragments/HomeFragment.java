/*
 * Home screen for a driver, with two toggles (tracking and availability), a one-off location push,
 * and entries to bookings, dead heading and nearby loads. Both toggle states are read from
 * SessionData preferences at start. Each tap sends the opposite value through
 * DriverService.updateTracking, then takes the server's reply as the new state and writes it back
 * to the same preferences. Every toggle or push carries the host activity's last known location,
 * reverse-geocoded into address fields. The active bookings count is fetched on start, on menu
 * refresh and on return from the bookings screen.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.DeadHeadingActivity;
import com.wellenia.myvirtualfleet.activities.LoadsNearMeActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;
import com.wellenia.myvirtualfleet.activities.MyBookingsActivity;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.constants.ExtraIntent;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.webservice.DriverService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by a MyVirtualFleetAppCompatActivity: the branches taken when no location is available
 * cast getActivity() to that type without checking it first.
 */
public class HomeFragment extends MyVirtualFleetFragment {

    protected static final String TAG = "HomeFragment";
    private RelativeLayout mStartTracking, mMyBookings, mLoadsNearMe;
    private RelativeLayout mServerUpdate;
    private TextView mManualUpdateTV;
    private RelativeLayout mAvailability;
    private RelativeLayout mDeadHeading;
    private TextView mTrackingLabelTV, mAvailabilityLabelTV;
    private ImageView mAvailableIcon;
    private TextView mBookingsTV;
    /**
     * Last count string returned by the server, used only to build the bookings label text.
     */
    private String activeBookingCount;
    /**
     * Local copy of the IS_TRACKING_ON preference. It is reloaded in initViews and
     * onActivityResult and overwritten after each successful tracking or availability reply.
     */
    private boolean isTrackingOn;


    /**
     * Local copy of the AVAILABILITY_STATUS preference. Only the exact value "available" counts as
     * available; any other value is shown as Not Available, and the next toggle requests
     * "available".
     */
    String availabilityStatus;


    /**
     * The arguments bundle is empty and nothing in this class reads it, so every instance starts
     * the same way.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the refresh action would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // bindView has to run first, because initViews sets text and listeners on the fields it
        // assigns.
        bindView(rootView);
        initViews();

        return rootView;
    }

    private void initViews() {
        // The current user is read from a JSON preference. A null result ends setup early: no
        // count is fetched, no labels are set and no click listeners are attached, so every entry
        // on the screen stays inert.
        User currentUser = getSessionData().getJsonObjectPreference("CURRENT_USER_DATA", User.class);
        if(currentUser == null){
            showSnackbar("Please logout and login current user data not available");
            return;
        }else if(currentUser.getDriverCategory() != null && currentUser.getDriverCategory().equals("regular")){
            mLoadsNearMe.setVisibility(View.GONE);
        }else{
            mLoadsNearMe.setVisibility(View.VISIBLE);
        }

        // The count request is asynchronous, so the bookings label changes later, in its listener,
        // not before the following lines run.
        getActiveBookingsCount();
        updateTrackingViews();
        // Both toggle states come from the last stored preferences, so the labels show them before
        // any request is made in this session.
        availabilityStatus = getSessionData().getPreference("AVAILABILITY_STATUS");
        isTrackingOn = getSessionData().getBooleanPreference("IS_TRACKING_ON");
        updateAvailabilityViews();
        updateTrackingViews();
        // Tapping toggles tracking, and needs a last known location from the host activity.
        // Without one it asks the activity to check that location is on, and the user has to tap
        // again once a fix exists.
        mStartTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity && ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation() != null) {
                    Location lastLocation = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                    updateTrackingStatus(isTrackingOn, lastLocation);
                } else {
                    ((MyVirtualFleetAppCompatActivity) getActivity()).checkLocationOn();
                    showSnackbar("Fetching location! Try again in some time");
                }

            }
        });

        // Pushes the current location once as a manual update. If tracking is off, it also sends a
        // tracking request; passing false there asks the server to turn tracking on, so a manual
        // push also starts tracking.
        mServerUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity && ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation() != null) {
                    Location lastLocation = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                    updateLocationToServer(lastLocation, true);
                    if (!isTrackingOn) {
                        updateTrackingStatus(isTrackingOn, lastLocation);
                    }
                } else {
                    ((MyVirtualFleetAppCompatActivity) getActivity()).checkLocationOn();
                    showSnackbar("Fetching location! Try again in some time");
                }
            }
        });

        // Passes the current status, and updateAvailabilityStatus sends the opposite, so each tap
        // toggles availability.
        mAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity && ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation() != null) {
                    Location lastLocation = ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation();
                    updateAvailabilityStatus(availabilityStatus, lastLocation);
                } else {
                    ((MyVirtualFleetAppCompatActivity) getActivity()).checkLocationOn();
                    showSnackbar("Fetching location! Try again in some time");
                }
            }
        });

        mDeadHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeadHeadingActivity.class);
                startActivity(intent);
            }
        });
        mMyBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyBookingsActivity.class);
                // BOOKINGS_COUNT marks a return from the bookings screen. onActivityResult then
                // reloads the count and both cached states, which that screen may have changed.
                startActivityForResult(intent, ExtraIntent.BOOKINGS_COUNT);
            }
        });
        mLoadsNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoadsNearMeActivity.class);
                // The loads screen is told whether the host is the guest booking activity, the
                // same test the server calls in this class use.
                intent.putExtra("IS_GUEST_USER",getActivity() instanceof GuestBookingActivity);
                startActivity(intent);
            }
        });
    }

    /**
     * The label names the action a tap will take: "Stop Tracking" while tracking is on, "Start
     * Tracking" while it is off.
     */
    private void updateTrackingViews(){
        if(isTrackingOn){
            mTrackingLabelTV.setText("Stop Tracking");
        }else{
            mTrackingLabelTV.setText("Start Tracking");
        }
    }

    private void updateAvailabilityViews(){
        // Exact comparison with "available". For example, "unavailable" or any other string shows
        // "Not Available" with the unavailable icon.
        if(availabilityStatus.equals("available")){
            mAvailabilityLabelTV.setText("Available");
            mAvailableIcon.setImageResource(R.drawable.ic_available);
        }else{
            mAvailabilityLabelTV.setText("Not Available");
            mAvailableIcon.setImageResource(R.drawable.ic_unavailable);
        }
    }

    /**
     * Sends a tracking toggle. The request carries the opposite of the flag passed in, and the
     * field changes only from the server's reply. With no network connection, nothing is sent and
     * no message is shown.
     */
    private void updateTrackingStatus(boolean isTrackingOn, Location lastLocation) {
        if (hasNetworkConnection()) {

            JSONObject locationObject = new JSONObject();
            try {
                JSONObject driverObject = new JSONObject();
                JSONObject locationData = new JSONObject();
                // With a null location, the request still carries a locations array holding one
                // empty object.
                if(lastLocation != null){
                    // Reverse geocoding adds only the address parts it can resolve. Latitude,
                    // longitude and timestamp are added whatever it returns.
                    GeocodeData geocodeData = new GeocodeData(getActivity(), lastLocation.getLatitude(), lastLocation.getLongitude());
                    if (geocodeData != null) {
                        if (geocodeData.getCountryName() != null) {
                            locationData.put("country", geocodeData.getCountryName());
                        }
                        if (geocodeData.getCityName() != null) {
                            locationData.put("city", geocodeData.getCityName());
                        }
                        if (geocodeData.getStateName() != null) {
                            locationData.put("state", geocodeData.getStateName());
                        }
                        if (geocodeData.getZipCode() != null) {
                            locationData.put("zip", geocodeData.getZipCode());
                        }
                        if (geocodeData.getFullAddress() != null) {
                            locationData.put("formatted_address", geocodeData.getFullAddress());
                        }
                    }
                    locationData.put("latitude", lastLocation.getLatitude());
                    locationData.put("longitude", lastLocation.getLongitude());
                    locationData.put("updated_at", DateHelper.getCurrentDateInTzFormat());
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(locationData);
                driverObject.put("locations", jsonArray);
                // Sends the inverse of the flag passed in. For example, isTrackingOn true sends
                // "tracking": false, and false sends "tracking": true.
                driverObject.put("tracking", isTrackingOn == true ? false : true);
                locationObject.put("driver", driverObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The progress dialog stays up for the whole request, and every response path below
            // dismisses it, including the JSON failure path.
            showRandomProgressDialog();

            DriverService.updateTracking(getActivity(), getActivity() instanceof GuestBookingActivity, locationObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseObject) {
                    MyVirtualFleetLog.d(TAG, "Response: " + responseObject.toString());
                    try {
                        dismissProgressDialog();
                        // "success" is read as a string and must equal "true" exactly. A missing
                        // field throws JSONException, which only dismisses the dialog and leaves
                        // the state unchanged.
                        if (responseObject.getString("success").equals("true")) {
                            JSONObject user = responseObject.getJSONObject("user");
                            // The server's value is taken rather than the value requested, so
                            // label, field and preference all match what the server reports.
                            HomeFragment.this.isTrackingOn = user.getBoolean("tracking");

                            getSessionData().setPreference("IS_TRACKING_ON", HomeFragment.this.isTrackingOn);
                            updateTrackingViews();
                        } else {
                            JSONObject error = responseObject.getJSONObject("error");
                            if (error != null) {
                                // A 401 logs the device out through the host activity instead of
                                // showing the server's message.
                                if (error.getInt("code") == 401) {
                                    dismissProgressDialog();
                                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                        ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                    }
                                } else {
                                    String message = error.getString("message");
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
                public void onErrorResponse(VolleyError error) {
                    // Transport or HTTP failures leave the field, the preference and the label
                    // unchanged.
                    dismissProgressDialog();
                    showSnackbar("Could not update to server");
                }
            });
        }
    }

    /**
     * The parameter shadows the field, so the request is built from the value passed in, and the
     * field changes only when the reply arrives.
     */
    private void updateAvailabilityStatus(String availabilityStatus, Location lastLocation) {
        if (hasNetworkConnection()) {
            JSONObject locationObject = new JSONObject();
            try {
                JSONObject driverObject = new JSONObject();
                // "available" requests "unavailable"; any other value, including null-free strings
                // such as "unavailable", requests "available".
                if(availabilityStatus.equals("available")) {
                    driverObject.put("status", "unavailable");
                } else {
                    driverObject.put("status", "available");
                }
                JSONObject locationData = new JSONObject();
                if (lastLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(getActivity(), lastLocation.getLatitude(), lastLocation.getLongitude());
                    if (geocodeData != null) {
                        if (geocodeData.getCountryName() != null) {
                            locationData.put("country", geocodeData.getCountryName());
                        }
                        if (geocodeData.getCityName() != null) {
                            locationData.put("city", geocodeData.getCityName());
                        }
                        if (geocodeData.getStateName() != null) {
                            locationData.put("state", geocodeData.getStateName());
                        }
                        if (geocodeData.getZipCode() != null) {
                            locationData.put("zip", geocodeData.getZipCode());
                        }
                        if (geocodeData.getFullAddress() != null) {
                            locationData.put("formatted_address", geocodeData.getFullAddress());
                        }
                    }
                    locationData.put("latitude", lastLocation.getLatitude());
                    locationData.put("longitude", lastLocation.getLongitude());
                    locationData.put("updated_at", DateHelper.getCurrentDateInTzFormat());
                }

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(locationData);
                driverObject.put("locations", jsonArray);
                locationObject.put("driver", driverObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shown for the whole request; dismissed on every response path, including before any
            // chained tracking request starts its own dialog.
            showRandomProgressDialog();

            DriverService.updateTracking(getActivity(), getActivity() instanceof GuestBookingActivity, locationObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseObject) {
                    MyVirtualFleetLog.w(TAG, "Response: " + responseObject.toString());
                    try {
                        dismissProgressDialog();
                        if (responseObject.getString("success").equals("true")) {
                            JSONObject userData = responseObject.getJSONObject("user");
                            // The status comes from the server reply, not from the value
                            // requested, and is stored to the preference straight away.
                            HomeFragment.this.availabilityStatus = userData.getString("status");
                            SessionData sessionData = getSessionData();
                            sessionData.setPreference("AVAILABILITY_STATUS", HomeFragment.this.availabilityStatus);
                            // When the driver becomes available while the server reports tracking
                            // off, a second request is chained to turn tracking on, because
                            // passing false requests tracking=true. Once the fragment has left its
                            // activity, that request is not made.
                            if(!userData.getBoolean("tracking") && userData.getString("status").equals("available")){
                                isTrackingOn = false;
                                // The preference records the reported off state at once, so it
                                // stays off if the chained request fails.
                                getSessionData().setPreference("IS_TRACKING_ON", isTrackingOn);
                                if (getActivity() != null) {
                                    updateTrackingStatus(isTrackingOn, ((MyVirtualFleetAppCompatActivity) getActivity()).getLastLocation());
                                }
                            }
                            // Runs right after the chained tracking request is started, not after
                            // it finishes; the tracking label is updated later, in that request's
                            // own listener.
                            updateAvailabilityViews();
                        } else {
                            JSONObject error = responseObject.getJSONObject("error");
                            if (error != null) {
                                if (error.getInt("code") == 401) {
                                    dismissProgressDialog();
                                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                        ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                    }
                                } else {
                                    String message = error.getString("message");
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
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update to server");
                }
            });
        }
    }

    /**
     * Pushes a single location fix. Only manual updates show progress and a success snackbar and
     * add "manual": true. When there is no network, no request is made and the progress dialog
     * shown for a manual update is dismissed again.
     */
    private void updateLocationToServer(Location location, final boolean isManualUpdate) {
        if(isManualUpdate) {
            showRandomProgressDialog();
        }
        if (hasNetworkConnection()) {
            JSONObject locationObject = new JSONObject();
            try {
                JSONObject driverObject = new JSONObject();
                JSONObject locationData = new JSONObject();
                // Unlike the toggles, this method has no null check on location; the only caller
                // here passes a location it has already checked.
                GeocodeData geocodeData = new GeocodeData(getActivity(), location.getLatitude(), location.getLongitude());
                if (geocodeData != null) {
                    if (geocodeData.getCountryName() != null) {
                        locationData.put("country", geocodeData.getCountryName());
                    }
                    if (geocodeData.getCityName() != null) {
                        locationData.put("city", geocodeData.getCityName());
                    }
                    if (geocodeData.getStateName() != null) {
                        locationData.put("state", geocodeData.getStateName());
                    }
                    if (geocodeData.getZipCode() != null) {
                        locationData.put("zip", geocodeData.getZipCode());
                    }
                    if (geocodeData.getFullAddress() != null) {
                        locationData.put("formatted_address", geocodeData.getFullAddress());
                    }
                }
                locationData.put("latitude", location.getLatitude());
                locationData.put("longitude", location.getLongitude());
                locationData.put("updated_at", DateHelper.getCurrentDateInTzFormat());

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(locationData);
                driverObject.put("locations", jsonArray);
                // Only manual pushes carry "manual": true; otherwise the request has just the
                // locations array.
                if (isManualUpdate) {
                    driverObject.put("manual", true);
                }
                locationObject.put("driver", driverObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DriverService.updateTracking(getActivity(), getActivity() instanceof GuestBookingActivity, locationObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responseObject) {
                    MyVirtualFleetLog.d(TAG, "Response: " + responseObject.toString());
                    try {
                        if (responseObject.getString("success").equals("true")) {
                            if (isManualUpdate) {
                                showSnackbar("Manual Location Update to Server is Success");
                            }
                            // Any accepted push, manual or not, resets the host activity's error
                            // count.
                            if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                ((MyVirtualFleetAppCompatActivity) getActivity()).resetErrorCount();
                            }
                            dismissProgressDialog();
                        } else {
                            JSONObject error = responseObject.getJSONObject("error");
                            if (error != null) {
                                if (error.getInt("code") == 401) {
                                    dismissProgressDialog();
                                    if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                        ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                    }
                                } else {
                                    String message = error.getString("message");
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
                public void onErrorResponse(VolleyError error) {
                    // A failure only dismisses the dialog, with no snackbar, even for a manual
                    // push.
                    dismissProgressDialog();
                }
            });
        } else if (isManualUpdate) {
            dismissProgressDialog();
        }
    }

    /**
     * Public so it can also be triggered from the menu and on return from bookings. It does
     * nothing without an attached activity. With no connection, it shows a snackbar and leaves the
     * label as it was.
     */
    public void getActiveBookingsCount() {
        if (getActivity() != null) {
            if (!MyVirtualFleetRequestService.checkForConnection(getActivity())) {
                showSnackbar(getString(R.string.no_internet));
                return;
            }
            DriverService.activeBookingsCount(getActivity(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.w("Active Booking count Response - " , response.toString());
                    try {
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            HomeFragment.this.activeBookingCount = response.getString("count");
                            // For example, "3" gives "My Bookings (3)", while "0" gives plain "My
                            // Bookings" with no count.
                            if(activeBookingCount != null && !activeBookingCount.equals("0")){
                                mBookingsTV.setText("My Bookings (" + HomeFragment.this.activeBookingCount + ")");
                            }else {
                                mBookingsTV.setText("My Bookings");
                            }
                        }else {
                            JSONObject error = response.getJSONObject("error");
                            // A missing "error" object throws here and lands in the catch, which
                            // shows the same loading error as other failures.
                            if (error.getInt("code") == 401) {
                                if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
                                    ((MyVirtualFleetAppCompatActivity) getActivity()).doDeviceLogout();
                                }
                            }else if (isAdded()) {
                                showSnackbar(getString(R.string.booking_count_loading_error));
                            }
                        }
                    } catch (JSONException e) {
                        if (isAdded()) showSnackbar(getString(R.string.booking_count_loading_error));
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each path checks isAdded() because getString needs an attached fragment.
                    if (isAdded()) {
                        showSnackbar(getString(R.string.booking_count_loading_error));
                    }
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the refresh, including a cancelled return, and the returned
        // intent is never read.
        if(requestCode == ExtraIntent.BOOKINGS_COUNT){
            getActiveBookingsCount();
            isTrackingOn = getSessionData().getBooleanPreference("IS_TRACKING_ON");
            availabilityStatus = getSessionData().getPreference("AVAILABILITY_STATUS");
            updateTrackingViews();
            updateAvailabilityViews();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu, so only menu_home's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh reloads only the bookings count; the cached tracking and availability states are
        // not re-read.
        if (id == R.id.action_refresh) {
            getActiveBookingsCount();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens bookings filtered by a notification type. It uses request code BOOKINGS_COUNT, so the
     * refresh on return still happens.
     */
    public void openBookings(String type){
        if(getActivity() != null){
            Intent intent = new Intent(getActivity(), MyBookingsActivity.class);
            intent.putExtra("NOTIFICATION_TYPE",type);
            startActivityForResult(intent, ExtraIntent.BOOKINGS_COUNT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume, so it is restored after returning from another
        // screen.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHomeTitle();
        }
    }

    /**
     * Each field is assigned by view ID, and findViewById infers the view type from the field it
     * is assigned to.
     */
    private void bindView(View rootView) {

        mStartTracking = rootView.findViewById(R.id.start_tracking_layout);
        mServerUpdate = rootView.findViewById(R.id.server_update_layout);
        mManualUpdateTV = rootView.findViewById(R.id.manual_update);
        mAvailability = rootView.findViewById(R.id.available_layout);
        mDeadHeading = rootView.findViewById(R.id.dead_heading_layout);
        mMyBookings = rootView.findViewById(R.id.my_bookings_layout);
        mBookingsTV = rootView.findViewById(R.id.my_bookings);
        mTrackingLabelTV = rootView.findViewById(R.id.tracking);
        mAvailabilityLabelTV = rootView.findViewById(R.id.available);
        mAvailableIcon = rootView.findViewById(R.id.available_icon);
        mLoadsNearMe = rootView.findViewById(R.id.loads_near_me_layout);
    }
}
