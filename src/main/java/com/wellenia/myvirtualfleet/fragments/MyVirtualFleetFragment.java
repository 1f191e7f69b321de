/*
 * Gives fragments built on this class shared helpers: session data, keyboard hiding, a connection
 * check, and user feedback passed on to the host activity. Each feedback method tests the host
 * against the two activity base types and calls the matching method. A host of neither type, or a
 * detached fragment whose getActivity() is null, fails both instanceof tests, so the call does
 * nothing. hasNetworkConnection builds on showSnackbar, so a missing connection is reported to the
 * user as part of the check.
 */
package com.wellenia.myvirtualfleet.fragments;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.wellenia.myvirtualfleet.activities.MyVirtualFleetAppCompatActivity;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetFragmentActivity;
import com.wellenia.myvirtualfleet.helpers.SessionData;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

public class MyVirtualFleetFragment extends Fragment {

    /**
     * Looks up the session store through the host activity on every call, so call it only while
     * the fragment is attached.
     */
    SessionData getSessionData() {
        return SessionData.getInstance(getActivity());
    }

    public void hideKeyboard() {
        // Uses getActivity() directly, so it needs an attached fragment. The focused view is
        // required because the input method hides the keyboard by window token.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Hide the keyboard
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showProgressDialog(String message, String loadingMessage) {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity)getActivity()).showProgressDialog(message, loadingMessage);
        }

        if (getActivity() instanceof MyVirtualFleetFragmentActivity) {
            ((MyVirtualFleetFragmentActivity)getActivity()).showProgressDialog(message, loadingMessage);
        }
    }

    public void showProgressDialog() {
        // Passes null texts and leaves the choice of what to show to the host's own overload.
        showProgressDialog(null, null);
    }

    public void showRandomProgressDialog(String[] messages, String[] loadingMessages) {
        if (getActivity() instanceof  MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity)getActivity()).showRandomProgressDialog(messages, loadingMessages);
        }

        if (getActivity() instanceof  MyVirtualFleetFragmentActivity) {
            ((MyVirtualFleetFragmentActivity)getActivity()).showRandomProgressDialog(messages, loadingMessages);
        }
    }

    public void showRandomProgressDialog() {
        showRandomProgressDialog(null, null);
    }

    public void dismissProgressDialog() {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).dismissProgressDialog();
        }

        if (getActivity() instanceof MyVirtualFleetFragmentActivity) {
            ((MyVirtualFleetFragmentActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void showSnackbar(String message) {
        // Only this method checks isAdded(), so a snackbar requested while the fragment is
        // detached, for example from a late callback, is dropped.
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity && isAdded()) {
            ((MyVirtualFleetAppCompatActivity)getActivity()).showSnackbar(message);
        }

        if (getActivity() instanceof MyVirtualFleetFragmentActivity && isAdded()) {
            ((MyVirtualFleetFragmentActivity)getActivity()).showSnackbar(message);
        }
    }

    public boolean hasNetworkConnection() {
        // Callers only need to test the result, because on false the user has already been told
        // through showSnackbar.
        boolean connected = MyVirtualFleetRequestService.checkForConnection(getActivity());
        if (!connected) {
            showSnackbar("No Internet Connection found.");
        }
        return connected;
    }

    /**
     * The fragment keeps no progress state of its own, so each showProgress needs a matching
     * hideProgress on the same host.
     */
    public void showProgress(String message) {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).showProgress(message);
        }

        if (getActivity() instanceof MyVirtualFleetFragmentActivity) {
            ((MyVirtualFleetFragmentActivity) getActivity()).showProgress(message);
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof MyVirtualFleetAppCompatActivity) {
            ((MyVirtualFleetAppCompatActivity) getActivity()).hideProgress();
        }

        if (getActivity() instanceof MyVirtualFleetFragmentActivity) {
            ((MyVirtualFleetFragmentActivity) getActivity()).hideProgress();
        }
    }
}
