/*
 * Dialog whose upgrade button reports its click to the host activity. onAttach keeps the host as
 * the listener only if it implements OnUpgradeButtonsClickListener. onCreateView then binds the
 * button, and a click notifies the listener and then dismisses the dialog.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellenia.myvirtualfleet.R;

public class UpgradeDialogFragment extends MyVirtualFleetBaseDialogFragment {

    private View mUpgradeNowBtn;

    public interface OnUpgradeButtonsClickListener {
        void onUpgradeBtnClick();
    }
    private OnUpgradeButtonsClickListener listener;

    private Button mUpgradeBtn;

    public UpgradeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrade_dialog, container, false);
        bindView(view);
        return view;
    }



    private void onUpgradeBtnClicked() {
        // Without a listener the click is ignored and the dialog stays open, because dismissal
        // happens only after a listener is notified.
        if (listener != null) {
            listener.onUpgradeBtnClick();
            getDialog().dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUpgradeButtonsClickListener) {
            listener = (OnUpgradeButtonsClickListener) context;
        }
    }

    private void bindView(View view) {
        mUpgradeBtn = view.findViewById(R.id.upgrade_now_btn);
        mUpgradeNowBtn = view.findViewById( R.id.upgrade_now_btn);
        mUpgradeNowBtn.setOnClickListener( view1 -> onUpgradeBtnClicked());
    }

}
