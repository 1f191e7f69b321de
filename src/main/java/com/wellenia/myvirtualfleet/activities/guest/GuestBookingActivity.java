package com.wellenia.myvirtualfleet.activities.guest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.fragments.ActiveBookingFragment;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;
import com.wellenia.myvirtualfleet.services.FusedLocationService;

/**
 * A guest driver's one booking (BOOKING_ID), with a button that sends the guest's location by
 * hand. Requests made from this screen carry the guest's headers.
 */
public class GuestBookingActivity extends MyVirtualFleetAppCompatActivity {

    private Button mManualLocationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_booking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("My Booking");
        }
        mManualLocationBtn = findViewById(R.id.manual_location_btn);
        mManualLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLastLocation() != null && getLocationService() != null) {
                    getLocationService().updateLocation(true);
                } else {
                    checkLocationOn();
                    showSnackbar("Fetching location! Try again in some time");
                }
            }
        });
        if (savedInstanceState == null) {
            String bookingId = getIntent().getStringExtra("BOOKING_ID");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.guest_frame, ActiveBookingFragment.newInstance(bookingId))
                    .commit();
        }
    }

    public void enableDisableManualLocation(boolean enable) {
        mManualLocationBtn.setEnabled(enable);
    }

    public void closeLocationService() {
        stopService(new Intent(getApplicationContext(), FusedLocationService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyVisibilityManager.setIsGuestScreenVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyVisibilityManager.setIsGuestScreenVisible(false);
    }
}
