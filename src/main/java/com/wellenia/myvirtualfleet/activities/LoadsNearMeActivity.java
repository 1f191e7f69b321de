/*
 * Lets a driver view and change the settings used to tell them about nearby loads: a search place
 * with coordinates, a notification radius, an optional email, a maximum weight and a minimum and
 * maximum vehicle size. On start it chains three steps: getGeoFence fetches and stores the user,
 * then getVehicleType fills both spinners, then updateGeoFenceData copies the saved values into
 * the fields. Picking a place through the Places autocomplete marks the address as edited and
 * keeps the new location. Pressing update builds a JSON body from the fields and spinner
 * selections, sends it, and closes the screen shortly after a success.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.google.android.libraries.places.widget.BasicPlaceAutocompleteActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.MaxVehicleSpinnerAdapter;
import com.wellenia.myvirtualfleet.adapters.SpinnerAdapter;
import com.wellenia.myvirtualfleet.constants.MyVirtualFleetConstants;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.models.User;
import com.wellenia.myvirtualfleet.models.Vehicle;
import com.wellenia.myvirtualfleet.webservice.LoadsNearService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadsNearMeActivity extends MyVirtualFleetAppCompatActivity {

    /**
     * Holds the raw vehicle_types string as one element per successful fetch; only element 0 is
     * ever parsed.
     */
    private final ArrayList<String> mVehicleArrayList = new ArrayList<>();
    /**
     * Name and id pairs in the server's order; the spinners show these names, and updateGeoFence
     * maps the selected names back to ids.
     */
    private final ArrayList<Vehicle> mVehicleList = new ArrayList<>();
    /**
     * Names copied in the same order as mVehicleList, so spinner positions line up with list
     * positions.
     */
    private final ArrayList<String> mVehicleNameList = new ArrayList<>();
    private final HashMap<String,Integer> vehicleMap = new HashMap<>();
    private EditText mRadiusET;
    private EditText mWeightET;
    private EditText mEmailET;
    private TextView mCityTV;
    private TextView mEmailTV;
    private Button mUpdateBtn;
    /**
     * Set to true only when an autocomplete place comes back; it decides whether the update sends
     * geoFence coordinates or the user's stored coordinates.
     */
    private boolean isAddressEdited = false;
    /**
     * False for the total_access_driver category; when false, notification_email is left out of
     * the update body.
     */
    private boolean isMailEnable;
    /**
     * Assigned only in onActivityResult, and read only when isAddressEdited is true, so it is set
     * whenever it is used.
     */
    private GeocodeData geoFence;
    private User mUser; //current user
    /**
     * Matched in onActivityResult to tell this autocomplete result apart from others.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 14;
    private Toolbar mToolbar;
    /**
     * Built with serializeNulls; it parses the user and error objects from server responses.
     */
    private Gson gson;
    private Spinner mMaxSpinner;
    private Spinner mMinSpinner;
    /**
     * Read from the IS_GUEST_USER extra, defaulting to false, and passed to the update service
     * call.
     */
    private boolean isGuestUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loads_near_me);
        // Must run before setSupportActionBar, because mToolbar and the other views are null until
        // bindView assigns them.
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Loads Near Me");
        }

        // Built before initViews, because the requests that initViews starts parse their responses
        // with it.
        gson = new GsonBuilder().serializeNulls().create();
        initViews();
    }

    private void initViews() {
        //Initializing SpinnerAdapter
        mMinSpinner.setAdapter(new SpinnerAdapter(this, R.layout.item_spinner_row, getResources().getStringArray(R.array.empty_array), getString(R.string.vehicle_min_size), true));
        // Both spinners start from the empty array with only the label text; getVehicleType later
        // replaces both adapters with the real vehicle names.
        mMaxSpinner.setAdapter(new MaxVehicleSpinnerAdapter(this, R.layout.item_spinner_row, getResources().getStringArray(R.array.empty_array), getString(R.string.vehicle_max_size), true));

        //Places initializing
        Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), MyVirtualFleetConstants.getSplitedDecodedApiKey());
        // Places is initialised on the line above before any autocomplete intent can be launched
        // from the city field.
        Places.createClient(this);

        // The guest flag is read only when the extra is present; otherwise it keeps its default of
        // false.
        if (getIntent() != null && getIntent().hasExtra("IS_GUEST_USER")) {
            isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        }
        // The stored user is loaded first because the category check below runs at once, while
        // getGeoFence answers later and then replaces mUser.
        mUser = getSessionData().getJsonObjectPreference("CURRENT_USER_DATA", User.class);

        // Asynchronous; the email enable or disable below uses the stored user, not the fetched
        // one.
        getGeoFence();
        //Disables Email
        if (mUser.getDriverCategory() == null) {
            // A user with no driver category is logged out: session keys are cleared and the login
            // screen opens in a fresh task.
            doDeviceLogout();
        } else if (mUser.getDriverCategory().equals("total_access_driver")) {
            // Total access drivers get a greyed, disabled email field, and their email is not sent
            // on update.
            isMailEnable = false;
            mEmailTV.setTextColor(ContextCompat.getColor(LoadsNearMeActivity.this, R.color.grey_dark));
            mEmailET.setBackground(ContextCompat.getDrawable(LoadsNearMeActivity.this, R.drawable.selector_my_booking_bg));
            mEmailET.setEnabled(false);

        } else {
            //Enables Email
            isMailEnable = true;
            mEmailTV.setTextColor(ContextCompat.getColor(LoadsNearMeActivity.this, R.color.black));
            mEmailET.setBackground(ContextCompat.getDrawable(LoadsNearMeActivity.this, R.drawable.selector_edit_text_bg));
            mEmailET.setEnabled(true);

        }

        // The city field is not typed into; tapping it opens the place search.
        mCityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch();
            }
        });

        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // to hide virtual keyboard
                hideKeyboard();
                // Only the email is trimmed; radius and weight are read as typed.
                String email = mEmailET.getText().toString().trim();

                if (isMailEnable) {
                    // When a place was picked, its GeocodeData coordinates are sent; otherwise the
                    // coordinates already saved on the user's geofence are sent. The city text
                    // goes as the zip in both cases.
                    if (isAddressEdited) {
                        updateGeoFence(mCityTV.getText().toString(), String.valueOf(geoFence.getLat()), String.valueOf(geoFence.getLon()), mRadiusET.getText().toString(), email, mWeightET.getText().toString());
                    } else {
                        updateGeoFence(mCityTV.getText().toString(), String.valueOf(mUser.getGeoFence().getLatitude()), String.valueOf(mUser.getGeoFence().getLongitude()), mRadiusET.getText().toString(), email, mWeightET.getText().toString());
                    }

                } else {
                    if (isAddressEdited) {
                        updateGeoFence(mCityTV.getText().toString(), String.valueOf(geoFence.getLat()), String.valueOf(geoFence.getLon()), mRadiusET.getText().toString(), email, mWeightET.getText().toString());
                    } else {
                        updateGeoFence(mCityTV.getText().toString(), String.valueOf(mUser.getGeoFence().getLatitude()), String.valueOf(mUser.getGeoFence().getLongitude()), mRadiusET.getText().toString(), email, mWeightET.getText().toString());
                    }
                }
            }
        });

    }

    /**
     * Recursively expands nested Object arrays into one flat stream; for example {1, {2, {3}}}
     * yields 1, 2, 3 in order.
     */
    private static Stream<Object> flatten(Object[] array) {
        return Arrays.stream(array)
                .flatMap(o -> o instanceof Object[]? flatten((Object[])o): Stream.of(o));
    }

    private void getVehicleType(){


        // The progress dialog is hidden in both the success and the error callback.
        showProgressDialog("Fetching your GeoFence","Please Wait");
        LoadsNearService.fetchVehicleType(LoadsNearMeActivity.this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgress();

                        MyVirtualFleetLog.d(TAG, response.toString());

                        // Without a vehicle_types key nothing happens: the spinners keep their
                        // placeholders and updateGeoFenceData is not called.
                        if (response.has("vehicle_types")) {
                            try {

                                // The value is taken as a string and parsed again as a JSONArray
                                // below. It is read as an array of [name, id] pairs, e.g.
                                // [["Van",1],["Truck",2]] gives Vehicle("Van",1) and
                                // Vehicle("Truck",2).
                                String vehicle_Types = response.getString("vehicle_types");

                                // Appends the whole string as a single element, so after a second
                                // fetch index 0 still holds the first response.
                                mVehicleArrayList.addAll(Arrays.asList(vehicle_Types));

                                MyVirtualFleetLog.d("mVehicleArrayList size",String.valueOf(mVehicleArrayList.size()));

                                JSONArray jsonArray = new JSONArray(mVehicleArrayList.get(0));

                                for(int element=0;element<=jsonArray.length()-1;element++){

                                    String vehicleName = jsonArray.getJSONArray(element).get(0).toString();
                                    String vehicleId = jsonArray.getJSONArray(element).get(1).toString();

                                    mVehicleList.add(new Vehicle(vehicleName,Integer.valueOf(vehicleId)));

                                }

                                MyVirtualFleetLog.d("mVehicleList",mVehicleList.toString());

                                for (int j=0; j<=mVehicleList.size()-1; j++){
                                    mVehicleNameList.add(mVehicleList.get(j).getVehicleName());
                                }

                                String minVehicleName ="";
                                String maxVehicleName="";

                                // Finds the names for the user's saved size ids; if no id matches,
                                // the name stays empty. For example, min 1 and max 2 with the list
                                // above give Van and Truck.
                                for (int k=0;k<=mVehicleList.size()-1; k++){
                                    // Min and max are checked apart, so a vehicle whose id equals
                                    // both sizes sets both names.
                                    if(mVehicleList.get(k).getVehicleId()==mUser.getVehicleType().getVehicleMinSize()){

                                       minVehicleName = mVehicleList.get(k).getVehicleName();

                                    }
                                    if(mVehicleList.get(k).getVehicleId()==mUser.getVehicleType().getVehicleMaxSize()){

                                        maxVehicleName = mVehicleList.get(k).getVehicleName();
                                    }
                                }

                                // Arrays are sized to the name list so toArray fills these arrays
                                // instead of allocating new ones.
                                String[] minArray = new String[mVehicleNameList.size()];
                                String[] maxArray = new String[mVehicleNameList.size()];

                                // Each adapter gets every name plus the user's current size name,
                                // now with the flag set to false instead of the true used for the
                                // placeholders.
                                mMaxSpinner.setAdapter(new MaxVehicleSpinnerAdapter(LoadsNearMeActivity.this, R.layout.item_spinner_row, mVehicleNameList.toArray(maxArray), maxVehicleName, false));
                                mMinSpinner.setAdapter(new SpinnerAdapter(LoadsNearMeActivity.this, R.layout.item_spinner_row, mVehicleNameList.toArray(minArray), minVehicleName, false));

                                // The fields are filled only after the vehicle types parse, using
                                // the mUser that getGeoFence stored.
                                updateGeoFenceData();

                            } catch (JSONException e) {
                                // A parse failure only prints the stack trace; no message is shown
                                // and the fields stay unfilled.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hideProgress();

                        showSnackbar("Not able to fetch details.");
                    }
                });

    }

    @Override
    public SessionData getSessionData() {
        // Session data is fetched through the SessionData singleton each time rather than kept in
        // a field.
        return SessionData.getInstance(LoadsNearMeActivity.this);
    }

    @Override
    public void doDeviceLogout() {
        // Clears the auth token, login flags, stored user and company, availability, tracking and
        // push token keys.
        getSessionData().removePreference("AUTH_TOKEN");
        getSessionData().removePreference("IS_USER_LOGGED_IN");
        getSessionData().removePreference("CURRENT_LOGGED_IN_EMAIL_ID");
        getSessionData().removePreference("CURRENT_LOGGED_IN_USERNAME");
        getSessionData().removePreference("CURRENT_USER_DATA");
        getSessionData().removePreference("COMPANY_DATA");
        getSessionData().removePreference("AVAILABILITY_STATUS");
        getSessionData().removePreference("IS_TRACKING_ON");
        getSessionData().removePreference("GCM_REGISTRATION_TOKEN");
        getSessionData().removePreference("SENT_TOKEN_TO_SERVER");

        Toast.makeText(this, "Password has been changed. Please login again!", Toast.LENGTH_LONG).show();
        Intent openLoginPage = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from login cannot
        // return to this screen.
        openLoginPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(openLoginPage);
    }
    private void getGeoFence(){


        showProgressDialog("Fetching your GeoFence","Please Wait");
        LoadsNearService.fetchGeofence(LoadsNearMeActivity.this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgress();

                        MyVirtualFleetLog.d(TAG, response.toString());
                        try{
                            // Three outcomes: a user object is stored and the chain goes on, an
                            // error object shows its message, and anything else shows a generic
                            // message.
                            if (response.has("user")){
                                String user = response.getString("user");
                                mUser = gson.fromJson(user, User.class);
                                // Stored before getVehicleType runs, since that method and later
                                // screens read this refreshed user.
                                getSessionData().setJsonObjectPreference("CURRENT_USER_DATA", mUser);
                                // Vehicle types are fetched only after a good user arrives,
                                // because the size lookup reads mUser's vehicle type.
                                getVehicleType();
                            }else if (response.has("error")){
                                ErrorModel errorModel = gson.fromJson(response.getString("error"), ErrorModel.class);
                                showSnackbar(errorModel.getMessage());
                            }else {
                                showSnackbar("Not able to fetch details.");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A malformed user or error value ends the chain here with the generic
                            // message.
                            showSnackbar("Not able to fetch details.");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hideProgress();

                        showSnackbar("Not able to fetch details.");


                    }
                });

    }
    /**
     * Builds the update body and sends it for the current user. With no network connection it does
     * nothing and shows no message.
     */
    public void updateGeoFence(String zip, String latitude, String longitude, String radius, String email, String minWeight) {

        if (hasNetworkConnection()){

            showProgressDialog("Updating to Sever", "please wait");

            JSONObject json = new JSONObject();
            try {
                JSONObject geo_fence = new JSONObject();

                // The city text, which can be a full formatted address after autocomplete, is sent
                // under the zip key.
                geo_fence.put("zip",zip);
                geo_fence.put("latitude",latitude);
                geo_fence.put("longitude",longitude);

                json.put("geo_fence", geo_fence);

                // An empty radius or weight is left out of the body rather than sent as an empty
                // string. The email is included whenever email is enabled, even if it is empty.
                if (!radius.equals(""))
                    json.put("notification_radius",radius);

                if (isMailEnable)
                    json.put("notification_email",email);

                // The weight field is sent under the maximum_weight key.
                if (!minWeight.equals(""))
                    json.put("maximum_weight",minWeight);

                JSONObject jsonObject = new JSONObject();
                // Ids stay 0 when no vehicle name matches a spinner selection, e.g. before the
                // vehicle types load the list is empty and both sizes go as 0.
                int minIndex = 0 , maxIndex = 0;
                for (int i=0; i<=mVehicleList.size()-1; i++){

                    if(mVehicleList.get(i).getVehicleName() == mMinSpinner.getSelectedItem()){
                        minIndex = mVehicleList.get(i).getVehicleId();
                    }
                    if(mVehicleList.get(i).getVehicleName() == mMaxSpinner.getSelectedItem()){
                        maxIndex = mVehicleList.get(i).getVehicleId();
                    }

                }
                jsonObject.put("vehicle_min_size",minIndex);
                jsonObject.put("vehicle_max_size",maxIndex);

                json.put("vehicle_types",jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyVirtualFleetLog.d(TAG, "Update Json: "+ json);

            // The user id string is parsed to an int here; a non-numeric id throws
            // NumberFormatException before any request is made.
            LoadsNearService.updateGeoFence(LoadsNearMeActivity.this, Integer.parseInt(mUser.getUserId()), isGuestUser, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            MyVirtualFleetLog.d(TAG, "Response: " + response.toString());
                            try {
                                // The progress dialog is hidden before success is checked, so it
                                // closes on every server reply.
                                hideProgress();
                                // After a success the screen closes 900 ms later, so the
                                // snackbar shows first.
                                int delay = 900;
                                // getString turns a boolean true into "true", so a boolean or a
                                // string of any case matches. A missing success key throws and
                                // falls into the catch below.
                                if (response.getString("success").equalsIgnoreCase("true")) {

                                    showSnackbar("Updated Successfully!");
                                    dismissProgressDialog();

                                    // Posted on the main looper so finish runs on the UI thread
                                    // after the delay.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, delay);
                                }else {
                                    if (response.has("error")){
                                        ErrorModel errorModel = gson.fromJson(response.getString("error"), ErrorModel.class);
                                        dismissProgressDialog();
                                        // A 401 error logs the device out and opens login, and the
                                        // error message is still shown afterwards.
                                        if (errorModel.getCode() == 401)
                                            doDeviceLogout();
                                        showSnackbar(errorModel.getMessage());
                                    }else {
                                        showSnackbar("Could not update to server");
                                        dismissProgressDialog();
                                    }
                                }

                            } catch (JSONException e) {
                                // A reply without a success key ends here with the generic failure
                                // message.
                                e.printStackTrace();
                                dismissProgressDialog();
                                showSnackbar("Could not update to server");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgressDialog();
                            showSnackbar("Could not update to server");
                        }
                    }
            );
        }
    }

    /**
     * Copies the saved zip, radius, email and weight from the user's geofence into the form; it
     * runs only after getVehicleType parses the vehicle types.
     */
    private void updateGeoFenceData() {
        mCityTV.setText(mUser.getGeoFence().getZip());
        mRadiusET.setText(mUser.getGeoFence().getNotification_radius());
        mEmailET.setText(mUser.getGeoFence().getNotification_email());
        mWeightET.setText(mUser.getGeoFence().getMaximumWeight());
    }

    /**
     * Google Places autocomplete search
     **/
    private void launchSearch() {
        // The basic autocomplete returns the place's id, name, address and location.
        // Start the autocomplete intent.
        Intent intent = new BasicPlaceAutocomplete.IntentBuilder().build(this);
        // The chosen place comes back through onActivityResult, which matches this request code.
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A place has been received; use requestCode to track the request.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            try {
                if (resultCode == RESULT_OK) {
                    // The place is read from the result intent; its formatted address and location
                    // drive the fields set below.
                    Place place = BasicPlaceAutocomplete.getPlaceFromIntent(data);
                    Log.i(TAG, "Place: " + place.getDisplayName());
                    // Set before geoFence is stored so the next update uses the picked place's
                    // coordinates instead of the saved ones.
                    isAddressEdited = true;
                    mCityTV.setText(place.getFormattedAddress());
                    // Wraps the picked location; the update click reads getLat and getLon from it.
                    geoFence = new GeocodeData(LoadsNearMeActivity.this, place.getLocation());
                    mCityTV.setText(place.getFormattedAddress());
                } else if (resultCode == BasicPlaceAutocompleteActivity.RESULT_ERROR) {
                    // On error only the status message is logged; the city field and coordinates
                    // keep their earlier values. A cancelled search is ignored.
                    Status status = BasicPlaceAutocomplete.getResultStatusFromIntent(data);
                    Log.i(TAG, status.getStatusMessage());
                }
            } catch (Exception e) {
                // Any exception while reading the result is printed and swallowed, leaving the
                // previous place in use.
                e.printStackTrace();
            }
        }
    }

    /**
     * ACTION BAR HANDLING
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like the back button; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view by id from the decor view; it must run before any field is touched.
     */
    private void bindView(View rootView) {
        mToolbar = rootView.findViewById(R.id.toolbar);
        mCityTV = rootView.findViewById(R.id.city_et);
        mRadiusET = rootView.findViewById(R.id.radius_et);
        mEmailET = rootView.findViewById(R.id.email_et);
        mWeightET = rootView.findViewById(R.id.weight_et);
        mUpdateBtn = rootView.findViewById(R.id.update_btn);
        mEmailTV = rootView.findViewById(R.id.emailTV);
        mMaxSpinner = rootView.findViewById(R.id.max_spinner);
        mMinSpinner = rootView.findViewById(R.id.min_spinner);
    }

}
