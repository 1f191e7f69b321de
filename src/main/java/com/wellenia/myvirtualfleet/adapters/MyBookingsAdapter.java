package com.wellenia.myvirtualfleet.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.wellenia.myvirtualfleet.fragments.ActiveBookingFragment;
import com.wellenia.myvirtualfleet.fragments.BookingHistoryFragment;

/**
 * The My Bookings pager: page 0 the active bookings, page 1 the history.
 */
public class MyBookingsAdapter extends FragmentStatePagerAdapter {

    private final int tabCount;

    public MyBookingsAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new ActiveBookingFragment() : new BookingHistoryFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
