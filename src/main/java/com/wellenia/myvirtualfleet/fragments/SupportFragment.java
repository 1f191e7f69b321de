/*
 * Support contact form. onCreateView inflates the layout, binds the three text fields and two
 * buttons, and then attaches click handlers; the handlers read the bound fields, so this order
 * matters. Send runs validFormData and shows a snackbar with either a confirmation or the stored
 * errorMsg. Cancel clears the fields and leaves through the activity's back handling.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.constants.FormValidator;

public class SupportFragment extends MyVirtualFleetFragment {

    /**
     * validFormData writes this on every call and the send handler reads it right after, so it
     * holds the message for the latest check, or "" when the form passed.
     */
    protected String errorMsg;
    private EditText mEmailET, mSubjectET, mCommentsET;
    private Button mSendBtn, mCancelBtn;

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        bindView(view);
        initViews();
        return view;
    }

    private void initViews() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validFormData()) {
                    showSnackbar("Your message has sent successfully");
                } else {
                    showSnackbar(errorMsg);
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmailET.setText("");
                mSubjectET.setText("");
                mCommentsET.setText("");
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Checks the trimmed values in a fixed order and stops at the first failure, so only one
     * message shows at a time. For example, a valid email with an empty subject gives "Subject
     * field cannot be empty" whatever the comments say, and whitespace-only input is judged as
     * empty text.
     */
    private boolean validFormData() {
        String email = mEmailET.getText().toString().trim();
        String subject = mSubjectET.getText().toString().trim();
        String comments = mCommentsET.getText().toString().trim();

        errorMsg = "";

        boolean isValid = false;

        if (!FormValidator.requiredField(email, 3)) {
            errorMsg = "Please enter a email address";
        } else if (!FormValidator.validateEmail(email)){
            errorMsg = "Please enter valid email address";
        } else if (!FormValidator.requiredField(subject, 1)) {
            errorMsg = "Subject field cannot be empty";
        } else if (!FormValidator.requiredField(comments, 5)) {
            errorMsg = "Please enter your comments in brief";
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void bindView(View view) {
        mEmailET = view.findViewById(R.id.email);
        mSubjectET = view.findViewById(R.id.subject);
        mCommentsET = view.findViewById(R.id.comments);
        mSendBtn = view.findViewById(R.id.submit_btn);
        mCancelBtn = view.findViewById(R.id.cancel_btn);
    }
}
