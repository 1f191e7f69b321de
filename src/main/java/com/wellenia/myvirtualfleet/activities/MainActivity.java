/*
 * Hosts the main screen: a toolbar, a navigation drawer whose list carries a header and a footer,
 * and a frame that shows HomeFragment for a logged-in user. Drawer taps go through loadFragment,
 * which swaps the fragment, opens mail or share choosers, opens a static page or asks to log out.
 * Push payloads reach the screen two ways, as launch or new-intent extras through onNewIntent and
 * as local "BROADCAST_NOTIF" broadcasts through NotifReceiver, and both route by the "t" type key.
 * Logging out posts location and push-token data to LoginService, then wipes the session
 * preferences (keeping a complete guest booking) and returns to LoginActivity. The fragment field
 * is shared state: updateNotif reads it to decide between refreshing the home fragment in place
 * and starting MyBookingsActivity.
 */
package com.wellenia.myvirtualfleet.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.guest.GuestBookingActivity;
import com.wellenia.myvirtualfleet.adapters.NavListAdapter;
import com.wellenia.myvirtualfleet.constants.ExtraIntent;
import com.wellenia.myvirtualfleet.fragments.HomeFragment;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;
import com.wellenia.myvirtualfleet.models.Company;
import com.wellenia.myvirtualfleet.models.NavDrawerItem;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.services.FusedLocationService;
import com.wellenia.myvirtualfleet.webservice.LoginService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyVirtualFleetAppCompatActivity {
    private static final String HOME = "MyVirtualFleet";
    private static final String REPORT = "Report a bug";
    private static final String SUPPORT = "Support";

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mNavDrawerListView;
    NavListAdapter mNavDrawerAdapter;
    ArrayList<NavDrawerItem> navList;
    private TextView mNavHeaderTitleTV, mCompanyNameTV, mVersionTV;
    private ImageView mNavHeaderImage;
    View mNavDrawerHeaderView, mNavDrawerFooterView;
    HomeFragment mHomeFragment;
    int appColor;
    /**
     * Set once the receiver is registered in onCreate and cleared in onDestroy after
     * unregistering, so registration is not repeated while it is true.
     */
    boolean myReceiverIsRegistered;
    NotifReceiver myReceiver;
    private Gson gson;
    /**
     * Starts true; clearBackGround only restores the toolbar colour and removes the drawer
     * background while this is false, then sets it back to true.
     */
    boolean isBackgroundEmpty = true;
    /**
     * In-memory copy of the reference ids kept as a JSON array under "REFERENCE_ID_LIST";
     * addToList reloads it from the preference before each append.
     */
    private ArrayList<String> referenceIdList;
    /**
     * The fragment most recently placed in main_frame by loadFragment or OpenHomeFragment;
     * updateNotif checks it to see whether a HomeFragment is on screen.
     */
    private Fragment fragment;
    private String driverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before bindView, and bindView must run before
        // setSupportActionBar, or mToolbar would still be null.
        setContentView(R.layout.activity_main);
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        referenceIdList = new ArrayList<>();
        gson = new Gson();
        // Read before setUpNavigationDrawer, because OpenHomeFragment and setHomeTitle build the
        // "Welcome ..." title from this value.
        driverName = getSessionData().getPreference("CURRENT_LOGGED_IN_USERNAME");
        myReceiver = new NotifReceiver();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        navList = new ArrayList<>();
        appColor = ContextCompat.getColor(this, R.color.blue);
        // For a logged-in user this also commits HomeFragment, so the fragment field is set before
        // the launch intent is handled on the next call.
        setUpNavigationDrawer(savedInstanceState);
        // Runs the launch intent through the same handling as later intents, so a notification
        // that started the activity is routed too.
        onNewIntent(getIntent());
        MyVisibilityManager.setIsVisible(true);
        if (!myReceiverIsRegistered) {
            // Not exported, so only broadcasts sent from inside this app with the action
            // "BROADCAST_NOTIF" reach NotifReceiver.
            ContextCompat.registerReceiver(this, myReceiver, new IntentFilter("BROADCAST_NOTIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }

    }

    private void setUpNavigationDrawer(Bundle savedInstanceState) {

        //add navigation drawer header

        mNavDrawerHeaderView = getLayoutInflater().inflate(R.layout.nav_drawer_header_layout, mNavDrawerListView, false);
        // Header and footer are added before setAdapter, and the header takes list position 0, so
        // the drawer item at navList index i arrives in loadFragment as position i + 1.
        mNavDrawerListView.addHeaderView(mNavDrawerHeaderView);

        /** Add nav drawer footer  */
        mNavDrawerFooterView = getLayoutInflater().inflate(R.layout.nav_drawer_footer_layout, mNavDrawerListView, false);
        mNavDrawerListView.addFooterView(mNavDrawerFooterView);

        // Needs both the header and the footer inflated above, since it looks up views inside each
        // of them.
        initViews();

        /** Generate nav drawer data  */

        generateNavDrawerData();

        /** Set the adapter   */

        mNavDrawerAdapter = new NavListAdapter(this, 0, navList);
        mNavDrawerListView.setAdapter(mNavDrawerAdapter);

        /** Set List item click listener    */

        mNavDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position includes the header offset; the drawer is closed after the action has
                // been started.
                loadFragment(position);
                mDrawerLayout.closeDrawers();
            }
        });

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Closing the keyboard when the drawer opens keeps it from covering the drawer
                // items.
                hideKeyboard();
                invalidateOptionsMenu();
            }
        };


        //add actionBarDrawerToggle to Drawer Layout
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Synchronize the indicator with the state of the linked DrawerLayout
        // after onRestoreInstanceState has occurred.
        actionBarDrawerToggle.syncState();

        // A guest gets no fragment here; an intent carrying extras can still move the guest to
        // GuestBookingActivity through onNewIntent.
        if (getSessionData().getBooleanPreference("IS_USER_LOGGED_IN")) {
            OpenHomeFragment();
        } else {
            getSessionData().getPreferenceDefNull("GUEST_BOOKING_ID");
        }
    }

    /**
     * Pairs each title with the icon at the same index of a parallel resource array; a missing
     * icon entry gives -1 instead of a resource id.
     */
    private void generateNavDrawerData() {

        String[] navItemTitles = getResources().getStringArray(R.array.nav_items_titles);
        TypedArray navItemIcons = getResources().obtainTypedArray(R.array.nav_items_icons);

        // Emptying first lets this run more than once without doubling the drawer items.
        if (!navList.isEmpty()) {
            navList.clear();
        }
        for (int i = 0; i < navItemTitles.length; i++) {
            navList.add(new NavDrawerItem(navItemTitles[i], navItemIcons.getResourceId(i, -1)));
        }

        // The TypedArray is handed back once all icon ids have been read, since it cannot be used
        // after recycling.
        navItemIcons.recycle();
    }

    private void loadFragment(int position) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // position 0 is the drawer header
        if (position == 0) {
            return;
        }
        // Only logs the last known fix; the chosen action does not depend on it.
        if (getLastLocation() != null) {
            MyVirtualFleetLog.w(TAG, "Last Known location - Lat:" + getLastLocation().getLatitude() + " and Lon:" + getLastLocation().getLongitude());
        }

        switch (position) {
            case 1:
                // A fresh HomeFragment replaces whatever is in main_frame and is stored in
                // fragment so updateNotif can find it.
                fragment = new HomeFragment();
                fragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit();
                setHomeTitle();
                clearBackGround();
                break;

            case 2:
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the body lists
                // the device model and Android release for support.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@fleet-company.example", null));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "MyVirtualFleet app support");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "Environment:" + "\nPhone Model: " + Build.MODEL + "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + "\nApp Version Name: 1.10.46");
                startActivity(Intent.createChooser(mailIntent, "Send email..."));
                break;
            case 3:
                Intent reportBugIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","contact@fleet-company.example", null));
                reportBugIntent.putExtra(Intent.EXTRA_SUBJECT, "MyVirtualFleet app issue");
                reportBugIntent.putExtra(Intent.EXTRA_TEXT, "Environment:" + "\nPhone Model: " + Build.MODEL + "\nAndroid Version: " + Build.VERSION.RELEASE + "\nApp Version Name: 1.10.46");
                startActivity(Intent.createChooser(reportBugIntent, "Send email..."));
                break;
            case 4:
                // A plain-text ACTION_SEND lets the user share the store link through any app that
                // accepts text.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Download MyVirtualFleet app");
                intent.putExtra(Intent.EXTRA_TEXT, "Check out MyVirtualFleet app! https://play.google.com/store/apps/details?id=com.wellenia.myvirtualfleet");
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case 5:
                MyVirtualFleetLog.d(TAG, "Privacy policy Clicked");
                Intent privacyPolicyIntent = new Intent(this, StaticPageActivity.class);
                privacyPolicyIntent.putExtra("STATIC_NAME", "Privacy Policy");
                // The page name and type number are read by StaticPageActivity to choose which
                // static page to show.
                privacyPolicyIntent.putExtra("STATIC_TYPE", 3);
                startActivity(privacyPolicyIntent);
                break;
            case 6:
                showLogoutDialog();
                break;
            // Positions without a case here, such as a footer position, do nothing.
            default:
                break;
        }
    }

    private void clearBackGround() {
        if (!isBackgroundEmpty) {
            mToolbar.setBackgroundColor(appColor);
            mDrawerLayout.setBackgroundResource(0);
            isBackgroundEmpty = true;
        }
    }


    private void initViews() {
        // find all the views here::

        mNavHeaderTitleTV = mNavDrawerHeaderView.findViewById(R.id.nav_header_title);
        mNavHeaderImage = mNavDrawerHeaderView.findViewById(R.id.nav_header_image);
        mCompanyNameTV = mNavDrawerHeaderView.findViewById(R.id.company_name);
        mVersionTV = mNavDrawerFooterView.findViewById(R.id.version_no);
        if (getSessionData().getBooleanPreference("IS_USER_LOGGED_IN")) {
            mNavHeaderTitleTV.setTextColor(ContextCompat.getColor(this, R.color.white));
            mCompanyNameTV.setTextColor(ContextCompat.getColor(this, R.color.white));
            mNavHeaderImage.setVisibility(View.VISIBLE);
            User user = getSessionData().getJsonObjectPreference("CURRENT_USER_DATA", User.class);
            String title = "";
            // Builds the header title in pieces: first name "X", last name "Y" and id 7 give "X Y
            // (7)"; with only a first name the result is "X " and the id is left out.
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                title = user.getFirstName() + " ";
            }
            if (user.getLastName() != null && !user.getLastName().isEmpty()) {
                title = title + user.getLastName() + " (" + user.getUserId() + ")";

            }
            mNavHeaderTitleTV.setText(title);
            // Company name comes from JSON stored in the session; a null or empty name leaves the
            // text view blank.
            Company company = getSessionData().getJsonObjectPreference("COMPANY_DATA", Company.class);
            String companyTitle = "";
            if (company.getCompanyName() != null && !company.getCompanyName().isEmpty()) {
                companyTitle = company.getCompanyName();
            }
            mCompanyNameTV.setText(companyTitle);
        }
        mVersionTV.setText("Version 1.10.46");
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button is treated like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void OpenHomeFragment() {

        if (mHomeFragment == null) {
            mHomeFragment = HomeFragment.newInstance();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A new HomeFragment is committed and stored in fragment on each call.
        fragment = new HomeFragment();
        fragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit();
        if (getSupportActionBar() != null) {
            // Uses driverName read in onCreate, so the title shows the saved username.
            getSupportActionBar().setTitle("Welcome " + driverName);
        }
        clearBackGround();
    }

    /**
     * Logout only proceeds from the positive button; Cancel just closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("LOG OUT?");
        alertDialogBuilder.setMessage("Are you sure you want to log out of MyVirtualFleet?");
        alertDialogBuilder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doLogout();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void clearSharedPreference() {
        // Guest values are read before the wipe because clearPreference removes every session key.
        String guestUserData = getSessionData().getPreferenceDefNull("GUEST_USER_DATA");
        String guestCompanyData = getSessionData().getPreferenceDefNull("GUEST_COMPANY_DATA");
        String guestBookingId = getSessionData().getPreferenceDefNull("GUEST_BOOKING_ID");

        getSessionData().clearPreference();

        // The guest booking is put back only when all three values existed, so a partly saved
        // guest session is dropped.
        if (guestUserData != null && guestCompanyData != null && guestBookingId != null) {
            getSessionData().setPreference("GUEST_USER_DATA", guestUserData);
            getSessionData().setPreference("GUEST_COMPANY_DATA", guestCompanyData);
            getSessionData().setPreference("GUEST_BOOKING_ID", guestBookingId);
        }
        // After the wipe the progress is hidden and LoginActivity replaces this screen; finish
        // removes MainActivity from the back stack.
        hideProgress();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }


    //do logout
    public void doLogout() {

        // Without a connection nothing is sent and the session stays as it is; the user only sees
        // the no-internet snackbar.
        if (!MyVirtualFleetRequestService.checkForConnection(this)) {
            showSnackbar(getResources().getString(R.string.no_internet));
            return;
        }
        showProgress(" ");
        JSONObject data = new JSONObject();
        try {
            // The location object holds latitude and longitude plus whichever of city, state, zip,
            // country and formatted address the GeocodeData lookup produced; a missing field is
            // omitted rather than sent as null.
            if (getLastLocation() != null) {//send last known location to server
                JSONObject geoCodeJSONObject = new JSONObject();
                GeocodeData geocodeData = new GeocodeData(MainActivity.this, getLastLocation().getLatitude(), getLastLocation().getLongitude());
                geoCodeJSONObject.put("latitude", geocodeData.getLat());
                geoCodeJSONObject.put("longitude", geocodeData.getLon());
                if (geocodeData.getCityName() != null) {
                    geoCodeJSONObject.put("city", geocodeData.getCityName());
                }
                if (geocodeData.getStateName() != null) {
                    geoCodeJSONObject.put("state", geocodeData.getStateName());
                }
                if (geocodeData.getZipCode() != null) {
                    geoCodeJSONObject.put("zip", geocodeData.getZipCode());
                }
                if (geocodeData.getCountryName() != null) {
                    geoCodeJSONObject.put("country", geocodeData.getCountryName());
                }
                if (geocodeData.getFullAddress() != null) {
                    geoCodeJSONObject.put("formatted_address", geocodeData.getFullAddress());
                }
                data.put("location", geoCodeJSONObject);
            }

            /** build device object and add push-token  */
            String token = getSessionData().getPreference("GCM_REGISTRATION_TOKEN");
            // The push token is sent only if it was marked as delivered to the server earlier and
            // is non-empty.
            if (getSessionData().getBooleanPreference("SENT_TOKEN_TO_SERVER") && token != null && !token.isEmpty()) {//send tokens
                JSONObject deviceJSONObject = new JSONObject();
                deviceJSONObject.put("push_token", token);
                data.put("device", deviceJSONObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyVirtualFleetLog.w("Logout json object", data.toString());
        LoginService.logout(this, data.toString().isEmpty() ? null : data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyVirtualFleetLog.w("Logout Response", response.toString());
                try {
                    // The "success" value is compared as text, case-insensitively, so only "true"
                    // counts as a successful logout.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        clearSharedPreference();
                        showSnackbar("logged out successfully");
                        // Returning here skips the shared wipe at the end, since
                        // clearSharedPreference has already run.
                        return;
                    } else {
                        JSONObject errorObject = response.getJSONObject("error");
                        if (errorObject != null) {
                            // A 401 code closes the dialog and starts doDeviceLogout; other codes
                            // show the server's message text.
                            if (errorObject.getInt("code") == 401) {
                                dismissProgressDialog();
                                doDeviceLogout();

                            } else {//display message
                                String message = errorObject.getString("message");
                                if (message != null) {
                                    showSnackbar(message);
                                }
                            }
                            dismissProgressDialog();
                        }
                    }

                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }

                // This runs after an error body and after a JSONException, so those also clear
                // the session and move to LoginActivity; success has already done both above.
                hideProgress();
                clearSharedPreference();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure still logs the user out locally, so the user is
                // never left stuck in the session.
                MyVirtualFleetLog.w("Logout Response", error.toString());
                hideProgress();
                clearSharedPreference();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked visible again on return from another screen (My Bookings clears the flag in its
        // onPause), so MyGcmListenerService broadcasts new messages to this screen.
        MyVisibilityManager.setIsVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyVirtualFleetLog.w(TAG, "onDestroy called");
        // Clears the flag so messages are no longer routed to this screen once it is gone.
        MyVisibilityManager.setIsVisible(false);
        unregisterReceiver(myReceiver);
        myReceiverIsRegistered = false;
        // The location service is stopped together with the main screen.
        stopService(new Intent(getApplicationContext(), FusedLocationService.class));//stop location service.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyVirtualFleetLog.w("On New Intent", "called");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Push extras are handled only for a logged-in user; a guest with a saved booking id
            // is moved to GuestBookingActivity on a fresh task that clears this one.
            if (getSessionData().getBooleanPreference("IS_USER_LOGGED_IN")) {
                String type = extras.getString("t");
                String refId = extras.getString("r_id");
                if (type != null) {
                    MyVirtualFleetLog.w("On New Intent", "type is - " + type + " and all data is " + extras);
                    // "lu" asks for a new location, "br" opens bookings and stores the reference
                    // id, "mu" is ignored, and any other type opens bookings without storing an
                    // id.
                    if (type.equals("lu")) {
                        MyVirtualFleetLog.w("On New Intent", "restart service and send location");
                        resendLocation();
                    } else if (type.equals("br")) {
                        updateNotif(type, true);
                        addToList(refId);
                    } else if (!type.equals("mu")) {
                        updateNotif(type, true);
                    }
                }
            } else {// if user logged is not logged in check for guest booking details
                if (getSessionData().getPreferenceDefNull("GUEST_BOOKING_ID") != null) {
                    Intent intentGuestActivity = new Intent(this, GuestBookingActivity.class);
                    intentGuestActivity.putExtra("BOOKING_ID", getSessionData().getPreference("GUEST_BOOKING_ID"));
                    intentGuestActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentGuestActivity);
                }
            }
        }

    }

    private void resendLocation() {
        MyVirtualFleetLog.w(TAG, "resend location called");
        reconnectApiClient();
        // reconnectApiClient keeps an unchanged interval as it is, so the last fix is sent here.
        if (getLocationService() != null) {
            getLocationService().updateLocation(false);
        }
    }

    /**
     * If the home fragment is currently attached, it refreshes its count and opens bookings in
     * place. Otherwise MyBookingsActivity is started with request code BOOKINGS_COUNT.
     */
    private void updateNotif(String type, boolean gotoBookings) {
        // Acts in place only if the stored fragment is a HomeFragment still attached to the
        // activity; otherwise the bookings screen is launched with the type.
        if (fragment != null && fragment.isAdded() && fragment instanceof HomeFragment) {//check if home frag is opened
            ((HomeFragment) fragment).getActiveBookingsCount();
            if (gotoBookings) {
                ((HomeFragment) fragment).openBookings(type);
            }
        } else {//open the activity
            Intent activeBookingIntent = new Intent(this, MyBookingsActivity.class);
            activeBookingIntent.putExtra("NOTIFICATION_TYPE", type);
            // Started for a result under BOOKINGS_COUNT, so the result can be matched to this
            // request.
            startActivityForResult(activeBookingIntent, ExtraIntent.BOOKINGS_COUNT);

        }
    }

    private void bindView(View rootView) {
        mToolbar = rootView.findViewById(R.id.toolbar);
        mNavDrawerListView = rootView.findViewById(R.id.nav_drawer_list_view);
        mDrawerLayout = rootView.findViewById(R.id.coordinator_layout);
    }

    /**
     * Keeps a persistent list of notification reference ids: the stored JSON array is loaded, the
     * new id is appended and the whole list is saved back, so stored ["a","b"] plus "c" becomes
     * ["a","b","c"]. A repeated id is appended again, not merged.
     */
    private void addToList(String refId) {
        String[] storedIds;
        if (getSessionData().getPreference("REFERENCE_ID_LIST") != null) {
            String jsonString = getSessionData().getPreference("REFERENCE_ID_LIST");
            // An empty stored string or a JSON null skips loading, and the in-memory list is kept
            // as it is.
            if (!jsonString.equals("")) {
                storedIds = gson.fromJson(jsonString, String[].class);
                if (storedIds != null) {
                    referenceIdList.clear();
                    referenceIdList.addAll(Arrays.asList(storedIds));
                }
            }
        }

        referenceIdList.add(refId);
        getSessionData().setPreference("REFERENCE_ID_LIST", gson.toJson(referenceIdList));
    }

    public void setHomeTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Welcome " + driverName);
        }
    }

    /**
     * Inner class, so it calls this activity's methods directly; it routes types like onNewIntent,
     * except that "br" opens bookings without storing the reference id.
     */
    public class NotifReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            MyVirtualFleetLog.w(TAG, "broadcast received");
            String type = extras.getString("t");
            extras.getString("r_id");
            // Broadcasts without a "t" value are only logged and ignored.
            if (type != null) {
                MyVirtualFleetLog.w("Notif receiver", "type is - " + type + " and all data is " + extras);
                if (type.equals("lu")) {
                    MyVirtualFleetLog.w("Notif receiver", "resendLocation");
                    resendLocation();
                } else if (type.equals("br")) {
                    updateNotif(type, true);
                } else if (!type.equals("mu")) {
                    updateNotif(type, true);
                }

            }
        }
    }
}
