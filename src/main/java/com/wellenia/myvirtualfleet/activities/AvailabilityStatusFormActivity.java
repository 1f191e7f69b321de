/*
 * Shows a form of four spinners (availability status, message, a home-time choice and how long to
 * advertise) and returns the choices to the calling activity. onCreate inflates the layout,
 * bindView looks up the views, and only then initViews fills each spinner with a SpinnerAdapter
 * and wires the buttons, because the adapters and listeners need those fields set. Save sends the
 * four selected strings back as a result and finishes. Cancel and the toolbar's up arrow both go
 * through onBackPressed.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.SpinnerAdapter;

public class AvailabilityStatusFormActivity extends MyVirtualFleetAppCompatActivity {

    private Spinner mAvailabilityStatusSpinner;

    private Spinner mMessagesSpinner;

    private Spinner mSpinner;

    private Spinner mAdvertiseSpinner;

    private Button mSaveBtn;

    private Button mCancelBtn;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_form);
        // Views are looked up after setContentView so that every field used by setSupportActionBar
        // and initViews is already set; calling this earlier would leave them null.
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() !=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();


    }

    private void initViews() {

        // Each adapter gets a prompt string such as "Availability Status*", and the save check
        // compares selections against these same literals, so a changed prompt here must also be
        // changed there.
        SpinnerAdapter adapter = new SpinnerAdapter(AvailabilityStatusFormActivity.this, R.layout.item_spinner_row,getResources().getStringArray(R.array.availability_status),"Availability Status*",false);
        mAvailabilityStatusSpinner.setAdapter(adapter);

        adapter = new SpinnerAdapter(AvailabilityStatusFormActivity.this, R.layout.item_spinner_row,getResources().getStringArray(R.array.messages),"Messages*",false);
        mMessagesSpinner.setAdapter(adapter);

        adapter = new SpinnerAdapter(AvailabilityStatusFormActivity.this, R.layout.item_spinner_row,getResources().getStringArray(R.array.advertise_hour),"I'll be home in*",false);
        // The home-time and advertise spinners share the advertise_hour array and differ only in
        // their prompt.
        mSpinner.setAdapter(adapter);

        adapter = new SpinnerAdapter(AvailabilityStatusFormActivity.this, R.layout.item_spinner_row,getResources().getStringArray(R.array.advertise_hour),"Advertise this status for*",false);
        mAdvertiseSpinner.setAdapter(adapter);


        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String availabilityStatus = mAvailabilityStatusSpinner.getSelectedItem().toString();
                String message = mMessagesSpinner.getSelectedItem().toString();
                String home = mSpinner.getSelectedItem().toString();
                String advertise = mAdvertiseSpinner.getSelectedItem().toString();

                // A spinner still on its prompt counts as unfilled: for example, a chosen status
                // with "Messages*" still selected fails the check, so the form stays open and
                // shows the snackbar.
                if (!availabilityStatus.equals("Availability Status*") && !message.equals("Messages*") && !home.equals("I'll be home in*") && !advertise.equals("Advertise this status for*")){
                    Intent intent = new Intent();
                    intent.putExtra("AVAILABILITY_STATUS",availabilityStatus);
                    intent.putExtra("AVAILABILITY_MESSAGE",message);
                    intent.putExtra("AVAILABILITY_HOME",home);
                    intent.putExtra("AVAILABILITY_ADVERTISE_HOUR",advertise);
                    // The caller reads the four AVAILABILITY_* extras only when the result is OK.
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    showSnackbar("Fill in all the details");
                }

            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called on this path, unlike Save, so no AVAILABILITY_* extras
                // are sent.
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate; it closes the form like Cancel
        // and returns true to consume the event.
        if (id==android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindView(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mAvailabilityStatusSpinner = view.findViewById(R.id.status_spinner);
        mMessagesSpinner = view.findViewById(R.id.messages_spinner);
        mSpinner = view.findViewById(R.id.spinner);
        mAdvertiseSpinner = view.findViewById(R.id.advertise_spinner);
        mSaveBtn = view.findViewById(R.id.save_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);

    }

}
