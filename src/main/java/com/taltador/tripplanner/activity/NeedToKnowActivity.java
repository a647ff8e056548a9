/*
 * Shows travel guidance for one city in four tabbed pages and fills them all from a single server
 * request. Creation builds a pager of four NeedToKnowFragment pages, links the tabs and their
 * icons, takes the city id from the launching intent, and then posts that id. On success, the
 * response's "Data" object is parsed with Gson and each section's description goes to its page; on
 * any failure, the same message goes to all four pages. The fragment fields are shared: the
 * adapter reassigns them as pages are instantiated, and the response handlers write into them.
 * Choosing a new city from the menu reloads only when the id changes.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.NeedToKnowData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.tripplanner.fragment.NeedToKnowFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedToKnowActivity extends Methods {

    private Context mContext;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * City requested when the launching intent carries no "data" extra; a city chosen later in
     * onActivityResult replaces it.
     */
    private int cityId=2;

    /**
     * Response handlers write to these four fields, so they must refer to live pages;
     * instantiateItem may replace the instances created in setupViewPager.
     */
    private NeedToKnowFragment mHealthFragment, mShoppingFragment, mMoneyFragment, mInternetFragment;

    /**
     * Icon order must match the order pages are added in setupViewPager, because icon i is applied
     * to tab i. The fourth drawable goes on the internet tab.
     */
    private int[] mIcons = {R.drawable.ic_health, R.drawable.ic_shopping, R.drawable.ic_money, R.drawable.others};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_need_to_know);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_need_to_know), 0, false);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter must exist before setupWithViewPager, because the tabs are built from its
        // page titles. setIconInTab runs after both, because it reads the tab views they create.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));
        // Only three neighbours ever need retaining, so a limit of 4 keeps every page alive. The
        // hidden pages therefore still exist when the response arrives.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        setIconInTab();

        // When present, the intent's city overrides the default before the first request is sent.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            CityCountryData cityCountryData = getIntent().getParcelableExtra("data");
            cityId=cityCountryData.getCityId();
        }

        getNeedToKnowData();
    }


    /**
     * Add order fixes the positions: health 0, shopping 1, money 2, internet 3. instantiateItem
     * and mIcons both depend on these positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        mHealthFragment = new NeedToKnowFragment();
        adapter.addFrag(mHealthFragment, getString(R.string.label_health));
        mShoppingFragment = new NeedToKnowFragment();
        adapter.addFrag(mShoppingFragment, getString(R.string.label_shopping));
        mMoneyFragment = new NeedToKnowFragment();
        adapter.addFrag(mMoneyFragment, getString(R.string.label_money));
        mInternetFragment = new NeedToKnowFragment();
        adapter.addFrag(mInternetFragment, getString(R.string.label_internet));
        viewPager.setAdapter(adapter);
    }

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

        // Keeps the activity's fragment fields pointing at the instances the pager actually uses
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = null;
            // After a restore, the FragmentManager may return a fragment it re-created rather than
            // the one built in setupViewPager. Capturing the returned instance keeps setData
            // writing to the visible page.
            createdFragment = (Fragment) super.instantiateItem(container, position);

            if (position == 0) {
                mHealthFragment = (NeedToKnowFragment) createdFragment;
                return mHealthFragment;
            } else if (position == 1) {
                mShoppingFragment = (NeedToKnowFragment) createdFragment;
                return mShoppingFragment;
            } else if (position == 2) {
                mMoneyFragment = (NeedToKnowFragment) createdFragment;
                return mMoneyFragment;
            } else if (position == 3) {
                mInternetFragment = (NeedToKnowFragment) createdFragment;
                return mInternetFragment;
            }
            // Only positions 0 to 3 are mapped, which matches the four pages added.
            return null;
        }
    }


    private void setIconInTab() {
        // Reaches into TabLayout's own view tree. Child 0 is taken as the tab strip, and in each
        // tab, child 1 is taken as the title TextView. A NullPointerException from a differing
        // layout is logged, and any tabs already reached keep their icons.
        try {
            int index = 0;
            for (final int mIcon : mIcons) {
                LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout tabView = (LinearLayout) linearLayout.getChildAt(index);
                TextView textView = (TextView) tabView.getChildAt(1);
                textView.setCompoundDrawablesWithIntrinsicBounds(mIcon, 0, 0, 0);
                final float scale = getResources().getDisplayMetrics().density;
                textView.setCompoundDrawablePadding(10);
                textView.setTextSize(14);
                index++;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void getNeedToKnowData() {
        try {
            // Every callback below closes this dialog before handling the result, so it never
            // stays open after the request completes.
            MyDialogProgress.open(mContext);

            JSONObject param = new JSONObject();
            // Request body is {"CityId": cityId}, for example {"CityId": 2} when no city was
            // passed in.
            param.put("CityId", cityId);

            new AqueryCall(this).postWithToken(ConstantUrl.NEEDTOKNOW, param, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String error_msg) {
                    MyDialogProgress.close(mContext);
                    setData(response);
                }

                @Override
                public void onFailed(JSONObject response, String error_msg) {
                    MyDialogProgress.close(mContext);
                    onFailedResponse(error_msg);
                }

                @Override
                public void onException(int status, String msg) {
                    MyDialogProgress.close(mContext);
                    onFailedResponse(msg);
                }
            }, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity first and shows a toast instead of sending the request when offline.
     */
    public void refresh() {
        if (Utility.isConnectingToInternet(mContext))
            getNeedToKnowData();
        else
            Utility.noInternetToast(mContext);
    }

    private void setData(JSONObject response) {
        try {
            // If "Data" is absent, getJSONObject throws. The exception is only logged, so the
            // pages keep their previous content and no message is shown.
            JSONObject dataObject = response.getJSONObject("Data");
            Gson gson = new Gson();
            NeedToKnowData data = gson.fromJson(dataObject.toString(), NeedToKnowData.class);

            // A missing section shows the "no data" label on its page instead of leaving the
            // previous content. Sections are handled independently, so one missing section does
            // not blank the others.
            if (data.getHealth_and_emergency() != null) {
                mHealthFragment.setWebviewData(data.getHealth_and_emergency().getDescription());
            } else{
                mHealthFragment.failed(getString(R.string.label_no_data));
            }

            // The "others" section feeds the fourth tab, which is labelled internet.
            if (data.getOthers() != null) {
                mInternetFragment.setWebviewData(data.getOthers().getDescription());
            } else{
                mInternetFragment.failed(getString(R.string.label_no_data));
            }

            if (data.getShopping() != null) {
                mShoppingFragment.setWebviewData(data.getShopping().getDescription());
            } else{
                mShoppingFragment.failed(getString(R.string.label_no_data));
            }

            if (data.getMoney() != null) {
                mMoneyFragment.setWebviewData(data.getMoney().getDescription());
            } else{
                mMoneyFragment.failed(getString(R.string.label_no_data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure and exception callbacks both land here, so all four pages show the same message.
     */
    private void onFailedResponse(String message) {
        mMoneyFragment.failed(message);
        mShoppingFragment.failed(message);
        mHealthFragment.failed(message);
        mInternetFragment.failed(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the current city stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_FOR_CITY:
                    if (data != null && data.hasExtra("data")) {
                        try {
                            int prevCityId=cityId;
                            // If the extras or the parcel are null, the exception is thrown before
                            // the assignment, so cityId keeps its previous value.
                            cityId = ((CityCountryData) data.getExtras().getParcelable("data")).getCityId();

                            // Reloads only on a real change. For example, with prevCityId 2,
                            // choosing city 5 sends a new request, while picking 2 again sends
                            // nothing.
                            if(cityId!=prevCityId){
                                getNeedToKnowData();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        // Reuses the deals menu resource and re-labels its first two items by index, so the
        // resource must define at least two items.
        menu.getItem(1).setIcon(R.drawable.ic_refresh);
        menu.getItem(1).setTitle(R.string.refresh);

        menu.getItem(0).setIcon(R.drawable.filter);
        menu.getItem(0).setTitle(R.string.filter);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When Utility.buttonClickTime1 returns false, the tap is dropped and the item is reported
        // as not handled.
        if (!Utility.buttonClickTime1())
            return false;

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_calender:
                // Opens the city picker with type 6 and the current cityId. Its result comes back
                // to onActivityResult under REQUEST_FOR_CITY.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6).putExtra("data",cityId), Constant.REQUEST_FOR_CITY);
                break;
            case R.id.menu_filter:
                // Reloads directly without the connectivity check that refresh performs.
                getNeedToKnowData();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
