/*
 * Shows the user's bookings in two swipeable tabs, Active and History, hosted by a ViewPager whose
 * pages come from MyBookingsAdapter. The tab strip and the pager are kept in step both ways:
 * swiping the pager moves the selected tab, and tapping a tab moves the pager. While the screen is
 * in the foreground it listens for in-app "BROADCAST_NOTIF" broadcasts and pushes a refresh into
 * whichever booking fragments are attached. It also forwards activity results and the active
 * fragment's callback to those fragments.
 */
package com.wellenia.myvirtualfleet.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.MyBookingsAdapter;
import com.wellenia.myvirtualfleet.fragments.ActiveBookingFragment;
import com.wellenia.myvirtualfleet.fragments.BookingHistoryFragment;
import com.wellenia.myvirtualfleet.helpers.MyVirtualFleetLog;
import com.wellenia.myvirtualfleet.helpers.MyVisibilityManager;

public class MyBookingsActivity extends MyVirtualFleetAppCompatActivity implements ActiveBookingFragment.ActiveBookingInterface {

    private static final int STORAGE_PERMISSIONS_REQUEST = 44;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private String activeBookingCount;
    /**
     * True between the registration in onResume and the unregister in onPause; it stops the same
     * receiver being registered twice across repeated resumes.
     */
    boolean myReceiverIsRegistered;
    private NotifReceiver myReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        bindView(getWindow().getDecorView());
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        myReceiver = new NotifReceiver();
        // Opens on the History tab only when launched with a NOTIFICATION_TYPE extra equal to
        // "lc", compared ignoring case; hasExtra is checked first so a missing extra gives false
        // instead of a null dereference.
        initViews(getIntent().hasExtra("NOTIFICATION_TYPE") && getIntent().getStringExtra("NOTIFICATION_TYPE").equalsIgnoreCase("lc"));
    }

    private void initViews(boolean isFromNotif){
        mTabLayout.addTab(mTabLayout.newTab().setText("Active"));
        mTabLayout.addTab(mTabLayout.newTab().setText("History"));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter receives the tab count, 2 here, so both tabs must be added before this line
        // or the pager gets fewer pages.
        final MyBookingsAdapter adapter = new MyBookingsAdapter(getSupportFragmentManager(), mTabLayout.getTabCount());
        mPager.setAdapter(adapter);
        // This listener covers the pager-to-tab direction; the tab listener below covers
        // tab-to-pager.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
         mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
         // Index 1 is the second tab added above (History); false skips the scroll animation, and
         // without this the pager stays on page 0 (Active).
         if(isFromNotif){
             mPager.setCurrentItem(1,false);
         }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Hands RESULT_OK with an empty intent back to the caller before closing when the
                // toolbar up arrow is pressed.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so the base class can handle its own location-settings request code;
        // the same result is then passed to every attached fragment, skipping null entries in the
        // list.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void nothingToUploadClicked() {
        // Only the History fragment is refreshed; if no History fragment is attached at the
        // moment, the loop does nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment != null && fragment instanceof BookingHistoryFragment){
                ((BookingHistoryFragment) fragment).doRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible in MyVisibilityManager; onPause clears the flag again.
        MyVisibilityManager.setIsVisible(true);
        if(!myReceiverIsRegistered){
            // RECEIVER_NOT_EXPORTED restricts the receiver to broadcasts sent from inside this
            // app.
            ContextCompat.registerReceiver(this,myReceiver, new IntentFilter("BROADCAST_NOTIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
            myReceiverIsRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyVisibilityManager.setIsVisible(false);
        // Unregistering on every pause means no broadcast reaches this screen while it is in the
        // background; onResume registers it again.
        unregisterReceiver(myReceiver);
        myReceiverIsRegistered = false;
    }

    /**
     * Fans one notification out to the attached fragments: History reloads its list and Active
     * updates through updateNotif.
     */
    private void updateNotif(){
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment != null){
                if(fragment instanceof BookingHistoryFragment){
                    ((BookingHistoryFragment) fragment).doRefresh();
                }else if(fragment instanceof ActiveBookingFragment){
                    ((ActiveBookingFragment) fragment).updateNotif();
                }

            }
        }
    }


    private void bindView(View view){
        mToolbar = view.findViewById(R.id.toolbar);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mPager = view.findViewById(R.id.pager);
    }

    /**
     * Non-static inner class, so onReceive can reach the activity's fragment manager through
     * updateNotif.
     */
    public class NotifReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            MyVirtualFleetLog.w(TAG, "broadcast received");
            updateNotif();
        }
    }



}
