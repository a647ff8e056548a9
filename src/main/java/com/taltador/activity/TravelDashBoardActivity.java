package com.taltador.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.widget.NestedScrollView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.Constant;
import com.taltador.customview.Methods;
import com.taltador.interfaces.SendBroadcast;
import com.taltador.tripplanner.activity.DealForYouActivity;
import com.taltador.tripplanner.activity.FlightSearchActivity;
import com.taltador.tripplanner.activity.MyNotesListActivity;
import com.taltador.tripplanner.activity.NeedToKnowActivity;
import com.taltador.tripplanner.activity.ReservationListActivity;
import com.taltador.tripplanner.activity.SearchHotelActivity;
import com.taltador.tripplanner.activity.TopAttractionListActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

/**
 * Dashboard of travel tools for one city. The city comes from the "CityDetail" shared preference
 * (Gson JSON of CityCountryData) when it is set and parses, and otherwise from the launching
 * intent's "data" parcelable extra.
 */
public class TravelDashBoardActivity extends Methods implements View.OnClickListener {
    private FloatingActionMenu fabParent;
    private NestedScrollView nestedScroll;
    /**
     * True from callBroadcast in onCreate until onDestroy. It is static, so it is shared by every
     * instance of this screen.
     */
    public static boolean sTravellerDashboard;
    private Context mContext;
    private TextView tvSubTitle, txtCounter;
    private BroadcastReceiver mReceiver;
    private RelativeLayout rlCounter;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_travel_dash_board);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_head_travel_dashboard), 0, false);
        tvSubTitle = findViewById(R.id.sub_title);
        tvSubTitle.setVisibility(View.VISIBLE);
        initView();
        setScrollListener();
        // Runs after initView because the receiver updates rlCounter and txtCounter, which
        // initView assigns.
        callBroadcast();
    }

    private void initView() {
        findViewById(R.id.cv_deals).setOnClickListener(this);
        findViewById(R.id.cv_flights).setOnClickListener(this);
        findViewById(R.id.cv_hotels).setOnClickListener(this);
        findViewById(R.id.cv_need_to_know).setOnClickListener(this);
        findViewById(R.id.cv_reservation).setOnClickListener(this);
        findViewById(R.id.cv_top_spot).setOnClickListener(this);
        findViewById(R.id.cv_notes).setOnClickListener(this);
        txtCounter = findViewById(R.id.txt_counter);
        rlCounter = findViewById(R.id.rl_counter);
        setCity();
    }

    private void setCity() {
        // Each call of getCityName reads and parses the preference again. An empty result hides
        // the subtitle line.
        if (getCityName() != null && !getCityName().isEmpty()) {
            tvSubTitle.setText(getCityName());
            tvSubTitle.setVisibility(View.VISIBLE);
        } else {
            tvSubTitle.setVisibility(View.GONE);
        }
    }

    private void setScrollListener() {
        nestedScroll = findViewById(R.id.nestedScrollView);
        fabParent = findViewById(R.id.multiple_actions);
        fabParent.setClosedOnTouchOutside(true);
        FloatingActionButton fabChat = findViewById(R.id.fab_chat);
        FloatingActionButton fabBuddy = findViewById(R.id.fab_mybuddy);
        fabChat.setOnClickListener(this);
        fabBuddy.setOnClickListener(this);
    }

    /**
     * Closes the menu with animation and starts the next screen 350 ms later. Type 1 opens chat,
     * type 2 opens buddy history with "type" 1, and any other value only closes the menu.
     */
    private void closeFab(final int type) {
        fabParent.close(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (type == 2) {
                    startActivity(new Intent(mContext, MyBuddyHistoryActivity.class).putExtra("type", 1));
                } else if (type == 1) {
                    Intent intent = new Intent(mContext, ConversationActivity.class);
                    startActivity(intent);
                }
            }
        }, 350);
    }

    @Override public void onClick(View v) {
        // Repeated taps that fail this time guard are dropped.
        if (!Utility.buttonClickTime1()) return;
        switch (v.getId()) {
            case R.id.fab_chat:
                closeFab(1);
                break;
            case R.id.fab_mybuddy:
                closeFab(2);
                break;
            case R.id.cv_deals:
                // Every tile passes the same city that checkData() resolves.
                startActivity(new Intent(mContext, DealForYouActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_flights:
                startActivity(new Intent(mContext, FlightSearchActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_hotels:
                startActivity(new Intent(mContext, SearchHotelActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_need_to_know:
                startActivity(new Intent(mContext, NeedToKnowActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_reservation:
                startActivity(new Intent(mContext, ReservationListActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_top_spot:
                startActivity(new Intent(mContext, TopAttractionListActivity.class).putExtra("data", checkData()));
                break;
            case R.id.cv_notes:
                startActivity(new Intent(mContext, MyNotesListActivity.class).putExtra("data", checkData()));
                break;
        }
    }

    /**
     * The stored city always wins over the intent extra. An empty preference or a parse failure
     * falls back to the "data" extra, which is null if the caller sent none.
     */
    private CityCountryData checkData() {
        if (!Utility.getSharedPreferences(mContext, "CityDetail").isEmpty()) {
            try {
                return new Gson().fromJson(Utility.getSharedPreferences(mContext, "CityDetail"), CityCountryData.class);
            } catch (Exception e) {
                e.printStackTrace();
                return getIntent().getParcelableExtra("data");
            }
        } else {
            return getIntent().getParcelableExtra("data");
        }
    }

    /**
     * Returns the city as "City, Country", e.g. "Paris, France". It uses the same fallback order
     * as checkData.
     */
    private String getCityName() {
        if (!Utility.getSharedPreferences(mContext, "CityDetail").isEmpty()) {
            try {
                CityCountryData data = new Gson().fromJson(Utility.getSharedPreferences(mContext, "CityDetail"), CityCountryData.class);
                return data.getCityName() + ", " + data.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
                return getCity();
            }
        } else {
            return getCity();
        }
    }

    /**
     * The launching intent must carry a "data" CityCountryData here, because the result is
     * dereferenced without a null check.
     */
    private String getCity() {
        CityCountryData data = getIntent().getParcelableExtra("data");
        return data.getCityName() + ", " + data.getCountry();
    }

    @Override protected void onResume() {
        try {
            // Runs before super.onResume. A NullPointerException from the counter update is logged
            // and ignored.
            Utility.updateApplozicCounter(mContext, rlCounter, txtCounter, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override public void onDestroy() {
        sTravellerDashboard = false;
        // Pairs with the registration in callBroadcast.
        Utility.callUnregister(mContext, mReceiver);
        Debug.stopMethodTracing();
        super.onDestroy();
    }

    private void callBroadcast() {
        sTravellerDashboard = true;
        // Listens on "TRAVELLER_DASHBOARD". Only intents carrying an "applozic" extra refresh the
        // unread counter.
        mReceiver = Utility.callReceiver(mContext, new SendBroadcast() {
            @Override public void onSuccess(Intent intent) {
                if (intent.hasExtra("applozic"))
                    Utility.updateApplozicCounter(mContext, rlCounter, txtCounter, true);
            }
        }, "TRAVELLER_DASHBOARD");
    }

    @Override public void onBackPressed() {
        // Back closes an open action menu first and leaves the screen only when the menu is
        // closed.
        if (fabParent.isOpened()) {
            fabParent.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        // These lines rely on the item order in menu_deals: item 0 is hidden and item 1 gets the
        // location icon.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setIcon(R.drawable.ic_menu_location);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (!Utility.buttonClickTime()) return false;
        if (item.getItemId() == R.id.menu_filter) {
            if (Utility.getSharedPreferences(mContext, "CityDetail").isEmpty()) {
                // Request code 1140 must match the check in onActivityResult. The city id is
                // passed only when a stored city parses.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6), Constant.REQUEST_FOR_CITY);
            } else {
                try {
                    CityCountryData data = new Gson().fromJson(Utility.getSharedPreferences(mContext, "CityDetail"), CityCountryData.class);
                    startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6).putExtra("data", data.getCityId()), Constant.REQUEST_FOR_CITY);
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6), Constant.REQUEST_FOR_CITY);
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Saves the picked city as JSON under "CityDetail" so that checkData and getCityName use
        // it from now on, then refreshes the subtitle.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_FOR_CITY) {
            if (i != null && i.hasExtra("data")) {
                try {
                    CityCountryData data = i.getExtras().getParcelable("data");
                    Utility.setSharedPreference(mContext, "CityDetail", new Gson().toJson(data));
                    setCity();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override public void finish() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // When this screen is the task root and a parent activity is declared, the parent stack is
        // rebuilt so that leaving does not empty the task.
        if (upIntent != null && isTaskRoot()) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }
        super.finish();
        // Must follow super.finish() to replace the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
