/*
 * Base dialog fragment that forwards progress and snackbar calls to the host activity when it is a
 * MyVirtualFleetAppCompatActivity, and does nothing otherwise. Dialogs have no title bar and are
 * not closed by touches outside them.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;

public class MyVirtualFleetBaseDialogFragment extends DialogFragment {

    protected void showProgress() {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).showProgress("");
        }
    }

    protected void hideProgress() {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).hideProgress();
        }
    }

    protected void showSnackbar(String msg) {
        if (getActivity() != null && getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).showSnackbar(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The transparent window background lets the dialog's own layout set its visible shape. It
        // is applied again on every resume.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the window's content is set, so it is requested
        // right after the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
