/*
 * Shows a booking's company contact details in a dialog that fills the screen. The caller passes a
 * booking string under COMPANY_DATA. onCreateView binds the views, parses that string with
 * Booking.parse, writes each contact field into its TextView, and hides any view whose value is
 * null. The close button simply dismisses the dialog.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.models.Booking;

public class ContactDetailsDialogFragment extends DialogFragment {

    private Button mCloseBtn;
    private TextView mCompanyNameTV;
    private TextView mPinNoTV;
    private TextView mContactNameTV;
    private TextView mPhoneTV;
    private TextView mEmailTV;



    private String companyData;
    private Booking booking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_details_dialog, container, false);
        bindView(rootView);
        // Must follow bindView, because loadBundleParams writes straight into the bound TextViews.
        loadBundleParams(getArguments());
        initView();
        return rootView;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A window feature has to be requested before the window's content is set, which the
        // DialogFragment does after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The layout is set to full screen here, and again in onStart, because setting the content
        // of a floating window puts it back to wrap content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void loadBundleParams(Bundle arguments) {

        // The POSITION argument sent by the caller is not read here; only the booking string is
        // used.
        companyData =arguments.getString("COMPANY_DATA");
        booking = Booking.parse(companyData);


        // Company and country share one line as "company country", and the line is hidden if
        // either one is null. For example, a company name with a null country hides the whole
        // line.
        if (booking.getCompanyInfo().getCompany()!=null && booking.getCompanyInfo().getCountry()!= null) {
            mCompanyNameTV.setText(booking.getCompanyInfo().getCompany()+" "+booking.getCompanyInfo().getCountry());

        }else{mCompanyNameTV.setVisibility(View.GONE);}

        // The contact name view shows the company info's getCompanyName value.
        if(booking.getCompanyInfo().getCompanyName()!=null){
            mContactNameTV.setText(booking.getCompanyInfo().getCompanyName());
        }else{mContactNameTV.setVisibility(View.GONE);}

        // The view bound to pin_no shows the company's zip value.
        if(booking.getCompanyInfo().getZip()!=null){
            mPinNoTV.setText(booking.getCompanyInfo().getZip());
        }else{mPinNoTV.setVisibility(View.GONE);}

        if(booking.getCompanyInfo().getPhone()!=null){
            mPhoneTV.setText(booking.getCompanyInfo().getPhone());
        }else{mPhoneTV.setVisibility(View.GONE);}

        if(booking.getCompanyInfo().getEmail()!=null){
            mEmailTV.setText(booking.getCompanyInfo().getEmail());
        }else{mEmailTV.setVisibility(View.GONE);}





        }


    /**
     * The close button is the only control set up here; it dismisses the dialog.
     */
    private void initView() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void bindView(View rootView) {
        mCloseBtn = rootView.findViewById(R.id.close_btn);
        mCompanyNameTV =rootView.findViewById(R.id.company_name);
        mPinNoTV=rootView.findViewById(R.id.pin_no);
        mContactNameTV = rootView.findViewById(R.id.contact_name);
        mPhoneTV = rootView.findViewById(R.id.phn_no);
        mEmailTV = rootView.findViewById(R.id.email);

    }


}
