/*
 * Hosts two tabs, Current and Past, each a fragment that receives the launching intent's "type"
 * extra as its arguments. A type of 1 selects the buddy title, and any other value selects the
 * bookings title. The activity keeps references to both fragments: new intents and 419 results go
 * to the current one, and updatePastBooking asks the past one to refresh. instantiateItem replaces
 * those references with the fragments the pager actually attaches.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.customview.Methods;
import com.taltador.fragment.CurrentBookingFragment;
import com.taltador.fragment.PastBookingFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyBuddyHistoryActivity extends Methods {
    private Context mContext;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int type;
    private CurrentBookingFragment currentBookingFragment;
    private PastBookingFragment pastBookingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_my_buddy_history);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; getInt returns 0 when "type" is absent, which picks the
        // bookings title.
        type = bundle.getInt("type");
        Utility.setUpToolbarWithColor(this, getString((type == 1) ? R.string.my_buddy : R.string.my_bookings), 0, false);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both fragments attached once created, so the
        // stored references stay usable.
        viewPager.setOffscreenPageLimit(2);
        // Thin grey divider between the tabs
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        // A 1 by 1 grey shape, drawn only between tabs because of SHOW_DIVIDER_MIDDLE and inset by
        // 10 pixels at each end.
        drawable.setSize(1, 1);
        tabStrip.setDividerPadding(10);
        tabStrip.setDividerDrawable(drawable);
    }

    private void setupViewPager(ViewPager viewPager) {
        MyBuddyHistoryActivity.ViewPagerAdapter adapter = new MyBuddyHistoryActivity.ViewPagerAdapter(getSupportFragmentManager());
        // Both fragments receive this same Bundle as their arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        currentBookingFragment = new CurrentBookingFragment();
        currentBookingFragment.setArguments(bundle);
        adapter.addFrag(currentBookingFragment, "Current");
        pastBookingFragment = new PastBookingFragment();
        pastBookingFragment.setArguments(bundle);
        adapter.addFrag(pastBookingFragment, "Past");
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles are kept in parallel lists whose index is the tab position, so addFrag
     * order fixes the tab order.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        // Keep references to the fragments actually attached (e.g. after recreation)
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Only two pages are added and getCount returns 2, so the null branch is not reached.
            if (position == 0) {
                currentBookingFragment = (CurrentBookingFragment) fragment;
                return currentBookingFragment;
            } else if (position == 1) {
                pastBookingFragment = (PastBookingFragment) fragment;
                return pastBookingFragment;

            } else {
                return null;
            }
        }
    }

    @Override
    public void finish() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null && isTaskRoot()) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment reference can be null only before the pager has created it.
        if (currentBookingFragment != null) {
            currentBookingFragment.onNewIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only OK results with request code 419 are passed on, and only to the Current tab's
        // fragment; everything else is dropped.
        if (resultCode == RESULT_OK && requestCode == 419) {
            if (currentBookingFragment != null) {
                currentBookingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Flips each tab title upside down with a scaleY of -1. It assumes each tab view is a
     * LinearLayout with its TextView at child index 1.
     */
    private void setAllTabLayoutSelectedIndicators() {
        //tab1
        LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tabView = (LinearLayout) ll.getChildAt(0);
        TextView tabTitle = (TextView) tabView.getChildAt(1);
        tabTitle.setScaleY(-1);

        //tab2
        tabView = (LinearLayout) ll.getChildAt(1);
        tabTitle = (TextView) tabView.getChildAt(1);
        tabTitle.setScaleY(-1);
    }

    /**
     * Lets other code ask the Past tab to reload its list; nothing happens if that fragment has
     * not been created.
     */
    public void updatePastBooking() {
        if (pastBookingFragment != null) {
            pastBookingFragment.refreshList();
        }
    }
}
