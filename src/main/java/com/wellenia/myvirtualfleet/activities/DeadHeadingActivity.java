/*
 * Collects a deadheading trip (from, to and optional via addresses, start time, ETA, capacity
 * status, weight and pallet space) and posts it as JSON to the driver web service. onCreate binds
 * the views and wires the listeners. An address tap records the target field in selectedAdr before
 * opening Places autocomplete, and onActivityResult writes the picked place and its GeocodeData
 * into that field. Both date fields share one picker, and flags set on tap tell DateTimeSet which
 * field a result belongs to. onStart prefills the from address from the last known location while
 * none is set, and submit validates the form, checks the ETA against the start and sends the
 * request.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete;
import com.google.android.libraries.places.widget.BasicPlaceAutocompleteActivity;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.SpinnerAdapter;
import com.wellenia.myvirtualfleet.constants.FormValidator;
import com.wellenia.myvirtualfleet.constants.MyVirtualFleetConstants;
import com.wellenia.myvirtualfleet.customui.DateTimePickerDialog;
import com.wellenia.myvirtualfleet.customui.SimpleDateTimePicker;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.helpers.GeocodeData;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.webservice.DriverService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker callback so results from SimpleDateTimePicker come back through
 * DateTimeSet.
 */
public class DeadHeadingActivity extends MyVirtualFleetAppCompatActivity implements
        DateTimePickerDialog.OnDateTimeSetListener {

    //Variables....
    private static final String DISPLAY_DATE_FORMAT = "MM-dd-yyyy HH:mm";
    private Toolbar mToolbar;

    /**
     * Display-only address fields, filled from autocomplete or the onStart geocode, then read back
     * as text by validation and submit.
     */
    private TextView mFromAddressTV, mToAddressTV, mViaAddressTV;
    /**
     * Text in these fields is parsed with DISPLAY_DATE_FORMAT at submit, so anything
     * DateHelper.getReadableDate writes must match that pattern or the submit silently stops.
     */
    private EditText mStartDateET, mEtaDateET;
    /**
     * Sent as raw text with no validation, so either may be empty in the request.
     */
    private EditText mWeightAvailableET, mPalletAvailableET;
    /**
     * The selected item's text is sent as capacity_status; validation reads it but never rejects
     * it.
     */
    private Spinner mCapacitySpinner;
    private Button mSubmitBtn;

    /**
     * Set by validFormData to the message of the first failing check and shown by the submit
     * listener; empty when the form passes.
     */
    protected String errorMsg;
    /**
     * A date field tap sets its own flag true and the others false before opening the shared
     * picker, so DateTimeSet knows which field the result fills.
     */
    private Boolean startCalendar = false, etaCalendar = false, expiryCalendar = false;
    String defaultText = "Select Capacity status";
    /**
     * startDateCalendar begins at the current time and is replaced by each accepted start pick;
     * calendar receives each accepted ETA pick.
     */
    protected Calendar startDateCalendar, calendar;
    /**
     * Filled by onStart from the geocoded current location; place is also shown as the from
     * address.
     */
    private String place, city, state, zip;
    /**
     * Refreshed on every onStart; when non-null at submit it is geocoded again and sent as the
     * top-level location object.
     */
    private Location mLastKnownLocation;
    /**
     * Geocoded result per address field; submit reads fromGeo and toGeo directly and includes
     * viaGeo only when it is non-null.
     */
    private GeocodeData fromGeo, toGeo, viaGeo;

    //places api
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 14;
    /**
     * Set by an address tap just before launchSearch and read when the result arrives; it is not
     * cleared afterwards.
     */
    private Address selectedAdr;

    /**
     * Names the address field an autocomplete result should fill.
     */
    private enum Address {
        from, to, via
    }

    /**
     * Filled in onCreate with thirteen fixed coordinates, in the order createDummyLocationList
     * adds them.
     */
    ArrayList<Location> mDummyLocationList = new ArrayList<>();


    /**
     * bindView must run before setSupportActionBar and initViews because both use the fields it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dead_heading);
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        createDummyLocationList();
        initViews();

    }

    /**
     * all widget
     */
    private void bindView(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mFromAddressTV = view.findViewById(R.id.from_add);
        mToAddressTV = view.findViewById(R.id.to_add);
        mViaAddressTV = view.findViewById(R.id.via_add);
        mStartDateET = view.findViewById(R.id.start_date);
        mEtaDateET = view.findViewById(R.id.eta);
        mCapacitySpinner = view.findViewById(R.id.status_spinner);
        mWeightAvailableET = view.findViewById(R.id.weight_available);
        mPalletAvailableET = view.findViewById(R.id.pallet_space_available);
        mSubmitBtn = view.findViewById(R.id.submit_btn);

    }

    /**
     * Initialises the Places SDK, which launchSearch relies on, fills the capacity spinner,
     * prefills the start field and attaches every listener.
     */
    private void initViews() {
        // Create a new Places client instance.
        Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), MyVirtualFleetConstants.getSplitedDecodedApiKey());
        Places.createClient(this);

        //fetch all required data
        mCapacitySpinner.setAdapter(new SpinnerAdapter(this, R.layout.item_spinner_row, getResources()
                .getStringArray(R.array.capacity_status), "Empty Vehicle", false));

        //Getting Calendar Instance
        startDateCalendar = Calendar.getInstance();
        // Prefills the start field with the current time, matching startDateCalendar, so the start
        // date passes validation without a pick.
        mStartDateET.setText(DateHelper.getReadableDate(startDateCalendar));

        //action listeners...
        mStartDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the field stops a second tap from opening another picker; every branch
                // of DateTimeSet for this field re-enables it.
                mStartDateET.setEnabled(false);
                startCalendar = true;
                etaCalendar = false;
                expiryCalendar = false;
                SimpleDateTimePicker.make(DeadHeadingActivity.this,
                        getSupportFragmentManager()).show();
            }
        });
        mEtaDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the start field; the ETA branch of DateTimeSet re-enables it on
                // every path.
                mEtaDateET.setEnabled(false);
                etaCalendar = true;
                startCalendar = false;
                expiryCalendar = false;
                SimpleDateTimePicker.make(DeadHeadingActivity.this,
                        getSupportFragmentManager()).show();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thirty-minute ETA check runs only after all required fields have text.
                if (validFormData()) {
                    String startDate = mStartDateET.getText().toString().trim();
                    String eta = mEtaDateET.getText().toString().trim();
                    Date etaDate = null, startTime = null;
                    // Text that does not match DISPLAY_DATE_FORMAT in the default locale throws
                    // ParseException, which is only printed, so nothing is sent and no message is
                    // shown.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault());

                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MONTH, 3);
                        etaDate = dateFormat.parse(eta);
                        Calendar calendarEta = Calendar.getInstance();
                        calendarEta.setTime(etaDate);

                        startTime = dateFormat.parse(startDate);
                        // The base is startDateCalendar rather than the parsed text, and cloning
                        // keeps the thirty minutes from changing it. Example: a start of 10:00
                        // gives 10:30, so an ETA of 10:20 is rejected while 10:30 or later is
                        // submitted.
                        Calendar calendarStart = (Calendar) startDateCalendar.clone();
                        calendarStart.add(Calendar.MINUTE, 30);

                        //ETA must be at least half an hour after the start time
                        if (calendarEta.before(calendarStart)) {
                            showSnackbar("Eta for this journey should have a time span difference of at least half an hour ");
                        } else {
                            // With no network connection submitDeadHeading returns without sending
                            // or showing a message.
                            submitDeadHeading(mLastKnownLocation);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    showSnackbar(errorMsg);
                }
            }
        });


        //from address on click listener
        mFromAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field must be recorded before autocomplete opens, because the result only
                // arrives later in onActivityResult.
                selectedAdr = Address.from;
                launchSearch();
            }
        });

        //to address on click listener
        mToAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedAdr = Address.to;
                launchSearch();
            }
        });

        //via address on click listener
        mViaAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedAdr = Address.via;
                launchSearch();
            }
        });


    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting errorMsg and
     * returning false. Address checks call FormValidator.requiredField with 2 and date checks with
     * 1. Via, weight, pallet space and capacity are never checked.
     */
    private boolean validFormData() {

        String fromAddress = mFromAddressTV.getText().toString().trim();
        String toAddress = mToAddressTV.getText().toString().trim();
        String startDate = mStartDateET.getText().toString().trim();
        String eta = mEtaDateET.getText().toString().trim();
        String capacityStatus = mCapacitySpinner.getSelectedItem().toString();

        // Reset on each call so a message from an earlier attempt is not shown again.
        errorMsg = "";
        if (!FormValidator.requiredField(fromAddress, 2)) {
            // Marks the failing address with ic_to_address; onActivityResult swaps in the map
            // pointer once a place is picked.
            mFromAddressTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_to_address, 0);
            errorMsg = "Invalid from address";

        } else if (!FormValidator.requiredField(toAddress, 2)) {
            mToAddressTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_to_address, 0);
            errorMsg = "Invalid to address";

        } else if (!FormValidator.requiredField(startDate, 1)) {
            errorMsg = "Please enter start Date";

        } else if (!FormValidator.requiredField(eta, 1)) {
            errorMsg = "Please enter ETA";

        } else
            return true;
        return false;
    }

    /**
     * Receives the picker's result for whichever field set its flag on tap, and a null calendar
     * only re-enables that field. Picks earlier than now are rejected for both fields and the
     * previous value stays.
     */
    @Override
    public void DateTimeSet(Calendar mCal) {
        if (startCalendar) {
            if (null != mCal) {
                Log.d("mCal", String.valueOf(mCal));
                // Example: picking 09:00 when it is already 09:05 shows the snackbar and leaves
                // the earlier start in place.
                if (mCal.before(Calendar.getInstance())) {
                    showSnackbar("Start time cannot be less than current time");
                    mStartDateET.setEnabled(true);
                } else {
                    // Keeps the calendar object itself; the submit check clones it before adding
                    // minutes.
                    startDateCalendar = mCal;
                    mStartDateET.setText(DateHelper.getReadableDate(mCal));
                    mStartDateET.setEnabled(true);
                }
            } else {
                mStartDateET.setEnabled(true);
            }

        } else if (etaCalendar) {
            if (null != mCal) {
                // Here the ETA is compared only with the current time; the comparison with the
                // start happens at submit.
                if (mCal.before(Calendar.getInstance())) {
                    showSnackbar("Eta time cannot be less than Start time");
                    mEtaDateET.setEnabled(true);
                } else {
                    // Stored for reference only; submit parses the ETA again from the field text.
                    calendar = mCal;
                    mEtaDateET.setText(DateHelper.getReadableDate(mCal));
                    mEtaDateET.setEnabled(true);
                }
            } else {
                mEtaDateET.setEnabled(true);
            }

        }
    }

    /**
     * Adds thirteen latitude and longitude pairs to mDummyLocationList in this order.
     */
    private void createDummyLocationList() {
        addDummyLocationToList(33.022389, -117.137654);
        addDummyLocationToList(33.008283, -117.144863);
        addDummyLocationToList(32.984384, -117.161000);
        addDummyLocationToList(32.964222, -117.149327);
        addDummyLocationToList(32.965374, -117.167179);
        addDummyLocationToList(32.952411, -117.195332);
        addDummyLocationToList(32.937718, -117.225888);
        addDummyLocationToList(32.918987, -117.235157);
        addDummyLocationToList(32.901117, -117.223828);
        addDummyLocationToList(32.883819, -117.227261);
        addDummyLocationToList(32.844600, -117.235844);
        addDummyLocationToList(32.841716, -117.218335);
        addDummyLocationToList(32.827003, -117.202885);
    }

    /**
     * Builds a Location with an empty provider name that carries only latitude and longitude.
     */
    private void addDummyLocationToList(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        mDummyLocationList.add(l);
    }

    /**
     * Builds a request with a top-level location object and a deadheading object holding from, to,
     * optional via1, both times converted by DateHelper.getDateInTzFormat, weight, pallet space
     * and capacity status. It then posts the request through DriverService.createDeadHeading.
     */
    private void submitDeadHeading(Location curLoc) {
        Location loc = mDummyLocationList.get(0);
        if (hasNetworkConnection()) {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectFrom = null;
            JSONObject jsonObjectTo = null;
            JSONObject jsonObjectVia = null;
            JSONObject jsonObjectDeadHeading = null;
            JSONObject jsonObjectLocation = null;
            try {
                jsonObjectFrom = new JSONObject();
                jsonObjectTo = new JSONObject();
                jsonObjectVia = new JSONObject();
                String from_address = mFromAddressTV.getText().toString();
                String to_address = mToAddressTV.getText().toString();
                String via_address = mViaAddressTV.getText().toString();
                String start_time = mStartDateET.getText().toString();
                Log.d("StartTime", start_time);
                String weight_ava = mWeightAvailableET.getText().toString();
                String pallet_ava = mPalletAvailableET.getText().toString();
                String eta1 = mEtaDateET.getText().toString();
                Log.d("ETA", eta1);
                String capacity_status = mCapacitySpinner.getSelectedItem().toString();


                //checking fromGeo obj fields
                if (fromGeo.getCountryName() != null) {
                    jsonObjectFrom.put("country", fromGeo.getCountryName());
                }

                if (fromGeo.getCityName() != null) {
                    jsonObjectFrom.put("city", fromGeo.getCityName());
                }
                if (fromGeo.getStateName() != null) {
                    jsonObjectFrom.put("state", fromGeo.getStateName());
                }
                if (fromGeo.getZipCode() != null) {
                    jsonObjectFrom.put("zip", fromGeo.getZipCode());
                }
                if (fromGeo.getFullAddress() != null) {
                    jsonObjectFrom.put("location", from_address);
                }
                jsonObjectFrom.put("latitude", fromGeo.getLat());
                jsonObjectFrom.put("longitude", fromGeo.getLon());

                //checking toGeo obj fields
                if (toGeo.getCountryName() != null) {
                    jsonObjectTo.put("country", toGeo.getCountryName());
                }

                if (toGeo.getCityName() != null) {
                    jsonObjectTo.put("city", toGeo.getCityName());
                }
                if (toGeo.getStateName() != null) {
                    jsonObjectTo.put("state", toGeo.getStateName());
                }
                if (toGeo.getZipCode() != null) {
                    jsonObjectTo.put("zip", toGeo.getZipCode());
                }
                if (toGeo.getFullAddress() != null) {
                    jsonObjectTo.put("location", to_address);
                }
                jsonObjectTo.put("latitude", toGeo.getLat());
                jsonObjectTo.put("longitude", toGeo.getLon());

                // When no via place was picked, the empty jsonObjectVia is left out of the
                // request.
                if (viaGeo != null) {
                    if (viaGeo.getCountryName() != null) {
                        jsonObjectVia.put("country", viaGeo.getCountryName());
                    }

                    if (viaGeo.getCityName() != null) {
                        jsonObjectVia.put("city", viaGeo.getCityName());
                    }

                    if (viaGeo.getStateName() != null) {
                        jsonObjectVia.put("state", viaGeo.getStateName());
                    }

                    if (viaGeo.getZipCode() != null) {
                        jsonObjectVia.put("zip", viaGeo.getZipCode());
                    }


                    if (viaGeo.getFullAddress() != null) {
                        jsonObjectVia.put("location", via_address);
                    }

                    jsonObjectVia.put("latitude", viaGeo.getLat());
                    jsonObjectVia.put("longitude", viaGeo.getLon());
                }


                jsonObjectDeadHeading = new JSONObject();
                jsonObjectDeadHeading.put("from", jsonObjectFrom);
                jsonObjectDeadHeading.put("to", jsonObjectTo);
                if (viaGeo != null) {
                    jsonObjectDeadHeading.put("via1", jsonObjectVia);
                }

                //Start Date//
                jsonObjectDeadHeading.put("start_time", DateHelper.getDateInTzFormat(start_time));
                Log.d("StartTimeFormat", DateHelper.getDateInTzFormat(start_time));

                jsonObjectDeadHeading.put("weight", weight_ava);
                jsonObjectDeadHeading.put("pallet_space", pallet_ava);

                jsonObjectDeadHeading.put("estimated_time", DateHelper.getDateInTzFormat(eta1));
                Log.d("ETAFormat", DateHelper.getDateInTzFormat(eta1));

                jsonObjectDeadHeading.put("capacity_status", capacity_status);

                //checking location obj fields
                if (mLastKnownLocation != null) {
                    jsonObjectLocation = new JSONObject();
                    GeocodeData geoCurrentLoc = new GeocodeData(DeadHeadingActivity.this,
                            mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                    jsonObjectLocation.put("latitude", geoCurrentLoc.getLat());
                    jsonObjectLocation.put("longitude", geoCurrentLoc.getLon());

                    if (geoCurrentLoc.getCityName() != null) {
                        jsonObjectLocation.put("city", geoCurrentLoc.getCityName());
                    }
                    if (geoCurrentLoc.getStateName() != null) {
                        jsonObjectLocation.put("state", geoCurrentLoc.getStateName());
                    }
                    if (geoCurrentLoc.getZipCode() != null) {
                        jsonObjectLocation.put("zip", geoCurrentLoc.getZipCode());
                    }
                    if (geoCurrentLoc.getCountryName() != null) {
                        jsonObjectLocation.put("country", geoCurrentLoc.getCountryName());
                    }
                    if (geoCurrentLoc.getFullAddress() != null) {
                        jsonObjectLocation.put("formatted_address", geoCurrentLoc.getFullAddress());
                    }
                }
                jsonObject.put("location", jsonObjectLocation);
                jsonObject.put("deadheading", jsonObjectDeadHeading);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Display progress dialog
            showRandomProgressDialog();

            //Making server call
            DriverService.createDeadHeading(this, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            MyVirtualFleetLog.d(TAG, "Dead Heading Response: " + response.toString());
                            try {
                                // Read as a string, so both a JSON boolean true and the text
                                // "true" pass the case-insensitive comparison.
                                String isSuccess = response.getString("success");
                                if (isSuccess.equalsIgnoreCase("true")) {
                                    String deadHeadingResult = response.getString("deadheading");
                                    dismissProgressDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DeadHeadingActivity.this);
                                    builder.setMessage("Dead Heading is submited successfully");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Closes the screen only after the user confirms the
                                            // success dialog.
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    // getJSONObject throws instead of returning null when error is
                                    // missing, so that case reaches the catch, which dismisses the
                                    // dialog.
                                    JSONObject errorResult = response.getJSONObject("error");
                                    if (errorResult != null) {
                                        int errorCode = errorResult.getInt("code");
                                        // A 401 logs the device out instead of showing the server
                                        // message.
                                        if (errorCode == 401) {
                                            dismissProgressDialog();
                                            doDeviceLogout();
                                        } else {
                                            String errorMessage = errorResult.getString("message");
                                            if (errorMessage != null) {
                                                showSnackbar(errorMessage);
                                            }
                                        }
                                        // Reached after both branches, so on a 401 the dialog is
                                        // dismissed again after logout.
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

                    // Any Volley failure, whether network or HTTP, ends here with one generic
                    // message.
                    dismissProgressDialog();
                    showSnackbar("Could not update to server");
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the Places autocomplete overlay; the result arrives in onActivityResult().
     */
    private void launchSearch() {
        // The basic autocomplete returns the place's id, name, address and location.
        // Start the autocomplete intent.
        Intent intent = new BasicPlaceAutocomplete.IntentBuilder().build(this);
        // onActivityResult recognises the result by this request code.
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

    }

    /**
     * Writes the picked place into the field named by selectedAdr and stores a GeocodeData built
     * from the place's location. A cancelled search changes nothing, and an error is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = BasicPlaceAutocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place: " + place.getDisplayName());
                switch (selectedAdr) {
                    case from:
                        mFromAddressTV.setText(place.getFormattedAddress());
                        // Restores the map pointer in case validation had set ic_to_address; via
                        // never gets an icon because validation does not check it.
                        mFromAddressTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_map_pointer, 0);
                        fromGeo = new GeocodeData(DeadHeadingActivity.this, place.getLocation());
                        break;
                    case to:
                        mToAddressTV.setText(place.getFormattedAddress());
                        mToAddressTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_map_pointer, 0);
                        toGeo = new GeocodeData(DeadHeadingActivity.this, place.getLocation());
                        break;
                    case via:
                        mViaAddressTV.setText(place.getFormattedAddress());
                        viaGeo = new GeocodeData(DeadHeadingActivity.this, place.getLocation());
                        break;
                }
            } else if (resultCode == BasicPlaceAutocompleteActivity.RESULT_ERROR) {
                Status status = BasicPlaceAutocomplete.getResultStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());

            }
        }
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so mLastKnownLocation is refreshed each time, while
        // the from field is prefilled only while fromGeo is still null, leaving an earlier pick or
        // prefill in place.
        super.onStart();

        //fetch current location details and prefill the from address, unless one is already set...
        mLastKnownLocation = getLastLocation();
        if (mLastKnownLocation != null && fromGeo == null) {

            GeocodeData geo = new GeocodeData(DeadHeadingActivity.this,
                    mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
            // The from text and fromGeo are set only when the geocode found a country; otherwise
            // fromGeo stays null and the next onStart tries again.
            if (geo.getCountryName() != null) {
                place = geo.getFullAddress();
                mFromAddressTV.setText(place);
                fromGeo = new GeocodeData(DeadHeadingActivity.this,
                        mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
            }
            if (geo.getCityName() != null) {
                city = geo.getCityName();
            }
            if (geo.getStateName() != null) {
                state = geo.getStateName();
            }
            if (geo.getZipCode() != null) {
                zip = geo.getZipCode();
            }
        }
    }
}
