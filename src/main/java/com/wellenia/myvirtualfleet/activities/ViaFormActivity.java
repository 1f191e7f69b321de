/*
 * Lets the user mark one stop of a booking (stop 1, 2 or 3) as reached on site or as left, and
 * sends that status change to the server. The caller passes the booking JSON, a list position and
 * which stop button was pressed. onCreate parses these and uses the booking's current stop status
 * to decide whether the screen records arrival or departure, showing an ETA field only for
 * departure. Save validates the ETA in the departure case, then sendViaForm routes to one of six
 * request builders. Each builder assembles a JSON body of geocoded location, timestamp, notes and
 * optional ETA and posts it through BookingService.statusUpdate. On a successful reply the
 * server's booking status goes back to the caller with the same position and the screen closes; on
 * failure the screen stays open and shows a snackbar.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.customui.DateTimePickerDialog;
import com.wellenia.myvirtualfleet.customui.SimpleDateTimePicker;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.models.Booking;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.webservice.BookingService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is passed to SimpleDateTimePicker.make as its listener, so a chosen ETA comes back
 * through DateTimeSet.
 */
public class ViaFormActivity extends MyVirtualFleetAppCompatActivity implements DateTimePickerDialog.OnDateTimeSetListener {

    /**
     * Raw booking JSON from the BOOKING_DATA extra; it is parsed once into mBooking.
     */
    protected String bookingData;
    /**
     * Set by validFormData and shown by the Save handler when validation fails; it is reset to
     * empty on every validation.
     */
    protected String errorMsg;
    /**
     * Which stop this screen acts on, from the VIA_BUTTON extra. Only "stop1", "stop2" and "stop3"
     * select a title and a request; any other value leaves the title unset and makes Save send
     * nothing.
     */
    protected String viaButton;
    /**
     * Last ETA accepted by DateTimeSet; until a pick is accepted it holds the moment the activity
     * was created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * True only when the screen records leaving a stop; it gates both ETA visibility and ETA
     * validation on Save.
     */
    private Boolean isEtaVisible = false;
    /**
     * ETA input, shown only for departure and filled from the picker through DateTimeSet.
     */
    private EditText mEtaET;
    private EditText mNotesET;
    private Button mSaveBtn;
    private Button mCancelBtn;
    /**
     * List position from the caller, returned unchanged in the result so the caller can tell which
     * booking was updated; it defaults to 0 when the extra is absent.
     */
    private int position;
    /**
     * Parsed booking. Its status decides arrival versus departure, and its load id addresses the
     * update request.
     */
    private Booking mBooking;
    /**
     * Forwarded to every statusUpdate call; false unless the caller set IS_GUEST_USER to true.
     */
    private boolean isGuestUser;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_via_form);
        // Views must be bound before anything below touches mToolbar or mEtaET, because
        // getBookingData writes to mEtaET.
        bindView(getWindow().getDecorView());
        // Installing the toolbar as the support action bar is what getSupportActionBar relies on
        // here and in getBookingData.
        setSupportActionBar(mToolbar);
        // A missing extra leaves isGuestUser at its default false, the same value getBooleanExtra
        // would fall back to.
        if (getIntent() != null && getIntent().hasExtra("IS_GUEST_USER")) {
            isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);
        }
        // Guarded because getSupportActionBar can return null; the same guard wraps every setTitle
        // in getBookingData.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A blank placeholder title; getBookingData runs next and sets the stop-specific title on
        // the action bar for the three known stops.
        mToolbar.setTitle(" ");
        // Runs last because it needs the bound views and the installed action bar; it also
        // attaches the click listeners through initViews.
        getBookingData();
    }

    /**
     * Reads the launch extras, parses the booking and sets the screen up for arrival or departure
     * at the chosen stop. If the status already shows on-site at that stop, the screen records
     * leaving: the title is "Left Stop N" and the ETA field is visible. Otherwise it records
     * arrival: the title is "Onsite Stop N" and the ETA field is hidden. Example: viaButton
     * "stop2" with isStop2OnsitePickup() true gives "Left Stop 2" and isEtaVisible true.
     */
    private void getBookingData() {
        this.bookingData = getIntent().getStringExtra("BOOKING_DATA");
        this.position = getIntent().getIntExtra("POSITION", 0);
        this.viaButton = getIntent().getStringExtra("VIA_BUTTON");
        // mBooking is read again by sendViaForm and is not changed in between, so both switches
        // see the same status.
        mBooking = Booking.parse(bookingData);

        // Each case asks a different status flag, one per stop; the three cases differ only in
        // that flag and the stop number in the title.
        switch (viaButton) {
            case "stop1": {
                if (mBooking.getBookingStatus().isStop1OnsitePickup()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Left Stop 1");
                    }
                    // Shown only for departure; isEtaVisible mirrors this so Save knows whether to
                    // validate.
                    mEtaET.setVisibility(View.VISIBLE);
                    isEtaVisible = true;
                } else {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Onsite Stop 1");
                    }
                    // Hidden for arrival, so Save skips validation and the onsite builders never
                    // send an eta key.
                    mEtaET.setVisibility(View.GONE);
                    isEtaVisible = false;
                }
                break;
            }
            case "stop2": {
                if (mBooking.getBookingStatus().isStop2OnsitePickup()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Left Stop 2");
                    }
                    mEtaET.setVisibility(View.VISIBLE);
                    isEtaVisible = true;
                } else {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Onsite Stop 2");
                    }
                    mEtaET.setVisibility(View.GONE);
                    isEtaVisible = false;
                }
                break;
            }
            case "stop3": {
                if (mBooking.getBookingStatus().isStop3OnsitePickup()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Left Stop 3");
                    }
                    mEtaET.setVisibility(View.VISIBLE);
                    isEtaVisible = true;
                } else {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Onsite Stop 3");
                    }
                    mEtaET.setVisibility(View.GONE);
                    isEtaVisible = false;
                }
                break;
            }
        }
        // Listeners are attached only after the mode is chosen, so a Save tap always sees the
        // final isEtaVisible.
        initViews();
    }

    private void initViews() {
        mEtaET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field stays disabled until DateTimeSet runs, which re-enables it on every
                // path; repeated taps therefore cannot open several pickers.
                mEtaET.setEnabled(false);
                // The picker reports the chosen date and time back to this activity through
                // DateTimeSet.
                SimpleDateTimePicker.make(ViaFormActivity.this, getSupportFragmentManager()).show();
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Departure needs a valid ETA before anything is sent; arrival sends straight
                // away.
                if (isEtaVisible) {
                    if (validFormData()) {
                        sendViaForm();
                    } else {
                        // errorMsg was filled by the validFormData call just above.
                        showSnackbar(errorMsg);
                    }
                } else {
                    sendViaForm();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves without calling setResult, so the caller gets the default
                // cancelled result and no booking data.
                onBackPressed();
            }
        });
    }

    /**
     * Repeats the mode decision from getBookingData on the same mBooking, so Save sends the
     * request that matches the title shown. Each branch passes getLastLocation() to a builder; the
     * builders accept null and then leave the location object out.
     */
    private void sendViaForm() {
        // An unrecognised viaButton matches no case, so Save does nothing.
        switch (viaButton) {
            case "stop1": {
                if (mBooking.getBookingStatus().isStop1OnsitePickup()) {
                    stop1LeftAt(getLastLocation());
                } else
                    stop1OnsitePickup(getLastLocation());
                break;
            }
            case "stop2": {
                if (mBooking.getBookingStatus().isStop2OnsitePickup()) {
                    stop2LeftAt(getLastLocation());
                } else {
                    stop2OnsitePickup(getLastLocation());
                }
                break;
            }
            case "stop3": {
                if (mBooking.getBookingStatus().isStop3OnsitePickup()) {
                    stop3LeftAt(getLastLocation());
                } else {
                    stop3OnsitePickup(getLastLocation());
                }
                break;
            }
        }
    }

    /*
     * peform validation of form
     * return true if form is valid
     * */
    private boolean validFormData() {
        boolean isValid = true;
        // Trimmed before checking, so leading and trailing spaces are not part of what
        // requiredField sees.
        String mEta = mEtaET.getText().toString().trim();
        // Cleared on every call so a message from an earlier failed attempt is not reused.
        errorMsg = "";
        // The ETA check is the only rule; a false result from FormValidator.requiredField makes
        // the whole form invalid.
        if (!FormValidator.requiredField(mEta, 3)) {
            String message = "Please enter ETA for this delivery";
            errorMsg = message;
            isValid = false;
        }
        return isValid;
    }

    /**
     * Builds and posts the "left stop 1" update, and sends nothing when hasNetworkConnection() is
     * false. The body holds an optional location object and a booking_status object with the
     * stop1_left flag, the current time, optional notes and an optional ETA. The server's reply
     * decides whether the screen closes with a result or stays open with a message.
     */
    private void stop1LeftAt(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                // Notes and ETA are read as raw text here and filtered further down.
                String newNotes = mNotesET.getText().toString();
                String eta = mEtaET.getText().toString();

                JSONObject locationData = new JSONObject();
                // Without a location the whole location key is left out rather than sent empty.
                if (currentLocation != null) {
                    // GeocodeData is built from the coordinates. Each address part is added only
                    // when non-null, so the server may get any subset of country, city, state, zip
                    // and formatted_address.
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());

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

                    // Coordinates are always included when a location exists, even if every
                    // address part came back null.
                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                bookingStatus.put("stop1_left", true);
                // The timestamp comes from the device clock at the moment Save is handled.
                bookingStatus.put("stop1_left_at", DateHelper.getCurrentDateInTzFormat());

                // Only the exact strings "" and " " count as no notes; any other text, including
                // two spaces, is sent as stop_notes.
                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }

                if (!eta.equals("") && !eta.equals(" ")) {
                    // The field holds the text DateTimeSet wrote with DateHelper.getReadableDate;
                    // getDateInTzFormat receives that text and produces the value sent as eta.
                    bookingStatus.put("eta", DateHelper.getDateInTzFormat(eta));
                }

                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop1LeftAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every reply branch below closes this dialog, by hideProgress on success or
            // dismissProgressDialog otherwise.
            showProgressDialog("Updating Status to Server", "please wait");
            // The update targets the booking's load id; isGuestUser is passed to BookingService
            // unchanged.
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Stop1 Left at Response: " + response.toString());
                    try {
                        // Progress is hidden before parsing, so it also goes away when a missing
                        // key sends control into the catch below.
                        hideProgress();
                        // getString coerces the value to text, so both a JSON boolean true and the
                        // string "true" match, in any letter case. A missing success key throws
                        // into the catch.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            // The caller receives the server's booking_status text as its new
                            // BOOKING_DATA, not the locally parsed booking.
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            // RESULT_OK together with the original position lets the caller update
                            // the booking at that list index.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            // The error value is read as text and mapped by Gson onto ErrorModel
                            // for its code and message.
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            // A 401 code triggers doDeviceLogout, and the error message is still
                            // shown afterwards.
                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            // Reached when the reply has neither success true nor an error object.
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley transport or HTTP failure; the screen stays open so Save can be tried
                    // again.
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });
        }
    }

    /**
     * Same request shape as stop1LeftAt but marks arrival. stop1_onsite_pickup and stop1_onsite_at
     * replace the left keys, and no eta is ever sent, matching the hidden ETA field.
     */
    private void stop1OnsitePickup(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                JSONObject locationData = new JSONObject();
                if (currentLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());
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

                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                String newNotes = mNotesET.getText().toString();
                bookingStatus.put("stop1_onsite_pickup", true);
                // Arrival time is taken from the device clock when Save is handled.
                bookingStatus.put("stop1_onsite_at", DateHelper.getCurrentDateInTzFormat());
                // Notes follow the same rule as in stop1LeftAt: only "" and " " are skipped.
                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }
                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop1OnsiteAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("Updating Status to Server", "please wait");
            // Reply handling matches stop1LeftAt: success returns the server's booking_status with
            // the position and finishes, and a 401 error logs the device out.
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "stop1 onsite pickup Response: " + response.toString());
                    try {
                        hideProgress();
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update your notes to server");
                }
            });
        }
    }

    /**
     * Departure from stop 2, built like stop1LeftAt with stop2_left and stop2_left_at as the
     * status keys.
     */
    private void stop2LeftAt(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                JSONObject locationData = new JSONObject();
                if (currentLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());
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

                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                String newNotes = mNotesET.getText().toString();
                bookingStatus.put("stop2_left", true);
                bookingStatus.put("stop2_left_at", DateHelper.getCurrentDateInTzFormat());

                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }

                // ETA is read after the notes here, and it is still added only when it is not
                // exactly "" or " ".
                String eta = mEtaET.getText().toString();
                if (!eta.equals("") && !eta.equals(" ")) {
                    bookingStatus.put("eta", DateHelper.getDateInTzFormat(eta));
                }

                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop2LeftAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("Updating Status to Server", "please wait");
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Stop2 Left at Response: " + response.toString());
                    try {
                        hideProgress();
                        // Success is tested the same way as in stop1LeftAt, so a missing success
                        // key ends in the catch and its snackbar.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            // As in the other builders, a 401 logs the device out before the
                            // server's message is shown.
                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });
        }
    }

    /**
     * Arrival at stop 2: sends stop2_onsite_pickup and stop2_onsite_at, with optional notes and
     * never an ETA.
     */
    private void stop2OnsitePickup(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                JSONObject locationData = new JSONObject();
                if (currentLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());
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

                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                String newNotes = mNotesET.getText().toString();
                bookingStatus.put("stop2_onsite_pickup", true);
                // Timestamp from the device clock at Save, as in the other builders.
                bookingStatus.put("stop2_onsite_at", DateHelper.getCurrentDateInTzFormat());
                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }
                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop2OnsiteAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("Updating Status to Server", "please wait");
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "stop2 onsite pickup Response: " + response.toString());
                    try {
                        hideProgress();
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            // On success the caller receives the server's updated booking_status
                            // and the original position, then the screen closes.
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });
        }
    }

    /**
     * Departure from stop 3, with stop3_left and stop3_left_at; location, notes and ETA follow the
     * same rules as stop1LeftAt.
     */
    private void stop3LeftAt(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                JSONObject locationData = new JSONObject();
                if (currentLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());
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

                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                String newNotes = mNotesET.getText().toString();
                bookingStatus.put("stop3_left", true);
                bookingStatus.put("stop3_left_at", DateHelper.getCurrentDateInTzFormat());

                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }

                String eta = mEtaET.getText().toString();
                if (!eta.equals("") && !eta.equals(" ")) {
                    // The ETA text here is again the readable string DateTimeSet produced,
                    // converted back by getDateInTzFormat.
                    bookingStatus.put("eta", DateHelper.getDateInTzFormat(eta));
                }

                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop3LeftAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("Updating Status to Server", "please wait");
            // Posted for the same load id; each reply branch closes the progress dialog as in the
            // other builders.
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "Stop3 Left at Response: " + response.toString());
                    try {
                        hideProgress();
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("CCould not update status to server");
                }
            });
        }
    }

    /**
     * Arrival at stop 3: sends stop3_onsite_pickup and stop3_onsite_at, with optional notes and
     * never an ETA.
     */
    private void stop3OnsitePickup(Location currentLocation) {
        if (hasNetworkConnection()) {
            JSONObject params = new JSONObject();
            try {
                JSONObject locationData = new JSONObject();
                if (currentLocation != null) {
                    GeocodeData geocodeData = new GeocodeData(this, currentLocation.getLatitude(), currentLocation.getLongitude());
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

                    locationData.put("latitude", currentLocation.getLatitude());
                    locationData.put("longitude", currentLocation.getLongitude());

                    params.put("location", locationData);
                }

                JSONObject bookingStatus = new JSONObject();
                String newNotes = mNotesET.getText().toString();
                bookingStatus.put("stop3_onsite_pickup", true);
                // Arrival time taken from the device clock when Save is handled.
                bookingStatus.put("stop3_onsite_at", DateHelper.getCurrentDateInTzFormat());
                if (!newNotes.equals("") && !newNotes.equals(" ")) {
                    bookingStatus.put("stop_notes", newNotes);
                }
                params.put("booking_status", bookingStatus);

                MyVirtualFleetLog.d(TAG, "Stop3OnsiteAt params : " + params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showProgressDialog("Updating Status to Server", "please wait");
            BookingService.statusUpdate(ViaFormActivity.this, mBooking.getLoadId(), isGuestUser, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyVirtualFleetLog.d(TAG, "stop3 onsite pickup Response: " + response.toString());
                    try {
                        hideProgress();
                        // A success reply returns the booking_status text with the original
                        // position and closes the screen.
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            String bookingData = response.getString("booking_status");
                            Intent intent = new Intent();
                            intent.putExtra("BOOKING_DATA", bookingData);
                            intent.putExtra("POSITION", position);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (response.has("error")) {
                            ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                            dismissProgressDialog();

                            // A 401 error code logs the device out; the message is still shown.
                            if (error.getCode() == 401) {
                                doDeviceLogout();
                            }

                            showSnackbar(error.getMessage());
                        } else {
                            showSnackbar("Could not update status to server");
                            dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar("Could not update status to server");
                        dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showSnackbar("Could not update status to server");
                }
            });
        }
    }

    /**
     * Receives the picker's choice. A null calendar leaves the text unchanged. A time earlier than
     * now is rejected with a snackbar and the previous text is kept. Otherwise the choice is
     * stored and shown. Example: a time ten minutes ago fails calendar.before(now), so the field
     * keeps its old value. Every branch re-enables the field that the click handler disabled.
     */
    @Override
    public void DateTimeSet(Calendar calendar) {
        if (calendar != null) {
            // Compared with a fresh Calendar at callback time; before is strict, so an instant
            // equal to now passes and any earlier one fails.
            if (calendar.before(Calendar.getInstance())) {
                showSnackbar("Please select a valid Date & time");
                mEtaET.setEnabled(true);
            } else {
                this.calendar = calendar;
                String readableDate = DateHelper.getReadableDate(calendar);
                // This readable text is what the LeftAt builders later pass to
                // DateHelper.getDateInTzFormat.
                mEtaET.setText(readableDate);
                mEtaET.setEnabled(true);
            }
        } else {
            mEtaET.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like Cancel: it navigates back without setting
        // a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other menu items fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the five views from the window's decor view. It is called once in onCreate, before
     * any of these fields is used.
     */
    private void bindView(View decorView) {
        mToolbar = decorView.findViewById(R.id.toolbar);
        mEtaET = decorView.findViewById(R.id.via_eta);
        mNotesET = decorView.findViewById(R.id.notes);
        mSaveBtn = decorView.findViewById(R.id.save_btn);
        mCancelBtn = decorView.findViewById(R.id.cancel_btn);
    }
}
