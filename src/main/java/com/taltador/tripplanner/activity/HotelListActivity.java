/*
 * Shows a two-column, paged list of hotels for one search, loaded from a signed hotel list API,
 * with a dialog to change the sort order. onCreate builds the views, and the scroll listener setup
 * starts the first request; each later request asks for the next page from the current list size
 * and appends the parsed Hotels to the list the adapter shows. The loading flag is shared by the
 * scroll listener, retry button, refresh and sort handlers: callAPI only runs while it is true and
 * clears it, and it is set again after a non-empty page or by an explicit restart. Changing the
 * sort or refreshing clears the list, so the next request starts at offset zero with a fresh
 * AQuery, and answers to the older request are ignored.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.interfaces.UpdateChanges;
import com.taltador.tripplanner.adapter.HotelListAdapter;
import com.taltador.tripplanner.model.Hotels;
import com.taltador.tripplanner.model.TravelPayoutError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging, sort and retry state lives in fields because the scroll listener, network callbacks,
 * delayed retry and dialog listeners all read and change it.
 */
public class HotelListActivity extends Methods {
    private Context mContext;
    private GridLayoutManager mLayoutManager;
    private HotelListAdapter mHotelAdapter;
    private RecyclerView mRcAttraction;
    /**
     * Gate for callAPI: true means another page may be requested. callAPI sets it false, and it
     * becomes true again after a non-empty page, a retry click, a refresh, a sort change or a
     * scheduled retry.
     */
    private boolean loading = true;
    /**
     * counter counts delayed retries of the current request (0 or 1). mConstant records which
     * price direction was last chosen: 1 for low to high, 2 for high to low, 0 before any price
     * sort.
     */
    private int createLimit = 5, counter = 0, mConstant = 0;
    private ArrayList<Hotels> mHotelsList = new ArrayList<Hotels>();
    AQuery aqueryCall;
    private TextView txtConnection;
    private Button btnRetry;
    private LinearLayout llInternet;
    private ProgressView progressDialog;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private SwipeRefreshLayout swipeRefreshLayout;
    String token = "";
    private String searchId;
    /**
     * Sent as sortAsc and part of the signature: 1 only for price low to high, otherwise 0.
     */
    int sortAsc = 0;
    /**
     * Sort key sent to the API; one of popularity, name, guestScore, stars or price.
     */
    private String filter = "popularity";
    private LinearLayout llPopularity, llName, llGuestScore, llStars, llPriceLow, llPriceHigh;
    private AppCompatRadioButton rbPopularity, rbName, rbGuestScore, rbStars, rbPriceLow, rbPriceHigh;
    /**
     * Sort dialog, built on first use and then reused so its listeners are attached only once.
     */
    private Dialog dd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_hotel_list);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_hotels), 0, false);
        initView();
    }

    /**
     * For initialization Recycler View
     */
    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        // searchId is sent with every request and is part of the signature; currency and check-in
        // date go only to the adapter.
        searchId = getIntent().getStringExtra("searchId");
        String mCurrency = getIntent().getStringExtra("currency");
        String mCheckInDate = getIntent().getStringExtra("data");
        mRcAttraction = (RecyclerView) findViewById(R.id.rc_hotel);
        mHotelAdapter = new HotelListAdapter(mContext, mHotelsList, mCurrency, mCheckInDate);
        // Two columns; the scroll listener below compares positions in this manager against its
        // item count.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRcAttraction.setLayoutManager(mLayoutManager);
        mRcAttraction.setAdapter(mHotelAdapter);
        mRcAttraction.setNestedScrollingEnabled(false);
        mRcAttraction.setHasFixedSize(true);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arms the gate, which failed() or an empty page cleared, so callAPI is not
                // skipped.
                loading = true;
                callAPI();
            }
        });
        setUpRecyclerListener();
    }

    public void setUpRecyclerListener() {
        loading = true;
        mRcAttraction.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 10 items, the first visible at position 4 and 6 children shown, 6
                // + 4 >= 10, so the next page is requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading && (visibleItemCount + pastVisiblesItems >= totalItemCount)) {
                    callAPI();
                    // The gate is already false after callAPI returns; this keeps it closed even
                    // when callAPI returned early.
                    loading = false;
                }
            }
        });
        setSwipeLayout();
        // Loads the first page; the list is empty here, so callAPI opens the full-screen progress
        // dialog.
        callAPI();
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The layout starts disabled, so the pull gesture does not start a refresh while it stays
        // that way.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
                // Stops the spinner right after refreshItems returns; progress for the reload is
                // shown by callAPI's own dialog.
                onItemsLoadComplete();
            }
        });
    }

    private void refreshItems() {
        if (Utility.isConnectingToInternet(mContext)) {
            loading = true;
            // Clearing first makes the reload start at offset 0 and makes callAPI create a new
            // AQuery.
            mHotelsList.clear();
            token = "";
            callAPI();
        } else {
            Utility.noInternetToast(mContext);
        }
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Calls the hotel list API.
     * If the response has key "status" with value "OK", the "result" array is saved;
     * otherwise a no result message is shown.
     * On an error response the call is retried once after 15 seconds.
     */
    private void callAPI() {
        // Drops calls while a request is already pending, or after paging was stopped by an empty
        // page or a failure.
        if (!loading) {
            return;
        }
        loading = false;
        // The first page uses a blocking dialog and a new AQuery; later pages keep the same AQuery
        // and show only the linear progress bar.
        if (mHotelsList.isEmpty()) {
            aqueryCall = new AQuery(mContext);
            if (!MyDialogProgress.isOpen(this)) {
                // The callback passed to the dialog cancels the pending AQuery request, re-arms
                // the gate and shows the no-result message.
                MyDialogProgress.openHotel(this, new UpdateChanges() {
                    @Override
                    public void onSuccess() {
                        loading = true;
                        if (aqueryCall != null) {
                            aqueryCall.ajaxCancel();
                        }
                        failed(getString(R.string.no_result_found));
                    }
                });
            }
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchId", searchId);
        params.put("marker", "YOUR_TRAVELPAYOUTS_MARKER");
        // offset is the number of hotels already held, so each page continues where the list ends;
        // limit is that count plus 10.
        params.put("offset", mHotelsList.size());
        params.put("limit", mHotelsList.size() + 10);
        params.put("sortBy", filter);
        params.put("sortAsc", sortAsc);
        // The integer sum is built before any string, so with 20 hotels, searchId abc and price
        // low to high the text is "30:20:abc:1:price", which is then MD5-hashed.
        String sig = mHotelsList.size() + 10 + ":" + mHotelsList.size() + ":" + searchId + ":" + sortAsc + ":" + filter;
        params.put("signature", Utility.md5(sig));
        // The parameter map is URL-encoded and appended to the base hotel list URL.
        String url = ConstantUrl.HOTEL_LIST_API + Utility.urlEncodeUTF8(params);
        // Captured so the callback can tell whether aqueryCall has since been replaced.
        final AQuery call = aqueryCall;
        aqueryCall.ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Utility.printLog("url " + url + " result....." + json);
                // A sort change or refresh since then started over with a new AQuery; this
                // answer belongs to the old list and is dropped.
                if (call != aqueryCall) {
                    return;
                }
                try {
                    // A body with status OK appends the page and resets the retry count; any other
                    // status shows the no-result message.
                    if (json != null) {
                        String msg = json.getString("status");
                        if (msg.equalsIgnoreCase("OK")) {
                            saveDetail(json);
                            counter = 0;
                        } else {
                            failed(getString(R.string.no_result_found));
                        }
                    } else if (status.getError().isEmpty()) {
                        failed(nullCase(status, -101));
                        closeProgress();
                    } else if (counter < 1) {
                        loading = true;
                        createHandler();
                    } else {
                        // The error body is parsed as a TravelPayoutError and its message shown;
                        // counter is reset and the gate re-armed so the user can try again.
                        TravelPayoutError error = new Gson()
                                .fromJson(status.getError().toString(), TravelPayoutError.class);
                        failed(error.getMessage());
                        counter = 0;
                        closeProgress();
                        loading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgress();
                }
            }
        });
    }

    /**
     * Save the listing data to arraylist using jsonobject response
     *
     * @param json jsonObject response
     */
    private void saveDetail(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("result");
            // A non-empty page is appended after the existing hotels and re-opens paging; an empty
            // page stops paging and shows a message only if nothing was loaded.
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<Hotels>>() {
                }.getType();
                List<Hotels> tempList = new Gson().fromJson(jsonArray.toString(), listType);
                mHotelsList.addAll(mHotelsList.size(), tempList);
                loading = true;
                llInternet.setVisibility(View.GONE);
            } else {
                failed(json, getString(R.string.error_no_result_found));
            }
            // Runs after both branches, so the grid reflects the list even when the page was
            // empty.
            mHotelAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the progress views never stay open after a parsed
        // response.
        closeProgress();
    }

    /**
     * NullCase get Error msg
     *
     * @return error msg
     */
    private String nullCase(AjaxStatus status, int i) {
        // Returns the connection message when the status code equals i, otherwise the generic
        // error message.
        if (status.getCode() == i) {
            return getApplicationContext().getString(R.string.connection);
        } else {
            return getApplicationContext().getString(R.string.something_wrong);
        }
    }

    /**
     * If response status is not ok set msg and visibility of listing to gone
     *
     * @param msg put msg
     */
    private void failed(JSONObject json, String msg) {
        // Unlike failed(String), a non-empty list gets no toast here; it only ends paging quietly.
        if (mHotelsList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Close progress when API call Over
     */
    private void closeProgress() {
        // Closes the first-page dialog and hides the linear bar; either may already be closed, so
        // any exception is only logged.
        try {
            MyDialogProgress.close(this);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If response status is not ok set msg and visibility of listing to gone
     *
     * @param msg put msg
     */
    private void failed(String msg) {
        // With nothing loaded the message goes in the empty-state panel with the retry button;
        // otherwise a toast keeps the loaded hotels visible.
        if (mHotelsList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
        } else {
            Utility.showToast(mContext, msg);
        }
        // Stops further paging until the retry button, a refresh or a sort change re-arms the
        // gate.
        loading = false;
        closeProgress();
    }

    /**
     * We create handler for call api after 15 second
     */
    private void createHandler() {
        try {
            // A Handler created without a Looper runs the retry on the looper of the thread that
            // calls this method.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAPI();
                    // Raised after callAPI has sent the request, so the counter is 1 by the time
                    // its answer arrives.
                    counter++;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 1000 * 15);
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling fails, no retry will run, so the blocking dialog is closed.
            MyDialogProgress.close(mContext);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        // Only the first item of the inflated menu is hidden; the filter item stays.
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When Utility.buttonClickTime() returns false the selection is not handled and false is
        // returned.
        if (!Utility.buttonClickTime()) {
            return false;
        }
        if (item.getItemId() == R.id.menu_filter) {
            openDialogForHotel();
        }
        return super.onOptionsItemSelected(item);
    }

    private void printLogs() {
        // Logs the name and id of each loaded hotel.
        if (mHotelsList.size() > 0) {
            for (Hotels hotels : mHotelsList) {
                Utility.printLog("Hotel Name " + hotels.getName() + " Hotel Id " + hotels.getId());
            }
        }
    }

    private void openDialogForHotel() {
        try {
            // Views and listeners are set up only on the first open; later opens only sync the
            // radio buttons below.
            if (dd == null) {
                dd = new Dialog(mContext);
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.dialog_sorting_hotel);
                dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dd.setCancelable(true);
                llPopularity = (LinearLayout) dd.findViewById(R.id.ll_popularity);
                llName = (LinearLayout) dd.findViewById(R.id.ll_name);
                llGuestScore = (LinearLayout) dd.findViewById(R.id.ll_guest_score);
                llStars = (LinearLayout) dd.findViewById(R.id.ll_stars);
                llPriceLow = (LinearLayout) dd.findViewById(R.id.ll_price_low);
                llPriceHigh = (LinearLayout) dd.findViewById(R.id.ll_price_high);
                rbPopularity = (AppCompatRadioButton) dd.findViewById(R.id.rb_popularity);
                rbName = (AppCompatRadioButton) dd.findViewById(R.id.rb_name);
                rbGuestScore = (AppCompatRadioButton) dd.findViewById(R.id.rb_guest_score);
                rbStars = (AppCompatRadioButton) dd.findViewById(R.id.rb_stars);
                rbPriceLow = (AppCompatRadioButton) dd.findViewById(R.id.rb_price_low);
                rbPriceHigh = (AppCompatRadioButton) dd.findViewById(R.id.rb_price_high);
                dd.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dd.dismiss();
                    }
                });
                llPopularity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row only restarts the list when the sort actually changes; tapping
                        // the current sort just closes the dialog.
                        if (!filter.equalsIgnoreCase("popularity")) {
                            filter = "popularity";
                            sortAsc = 0;
                            dialogDismissAPICall();
                        }
                        dd.dismiss();
                    }
                });
                llGuestScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!filter.equalsIgnoreCase("guestScore")) {
                            filter = "guestScore";
                            sortAsc = 0;
                            dialogDismissAPICall();
                        }
                        dd.dismiss();
                    }
                });
                llStars.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!filter.equalsIgnoreCase("stars")) {
                            filter = "stars";
                            sortAsc = 0;
                            dialogDismissAPICall();
                        }
                        dd.dismiss();
                    }
                });
                llName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!filter.equalsIgnoreCase("name")) {
                            filter = "name";
                            sortAsc = 0;
                            dialogDismissAPICall();
                        }
                        dd.dismiss();
                    }
                });
                llPriceLow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Price low and price high share the filter value price, so mConstant is
                        // also checked to tell the two directions apart.
                        if (mConstant != 1 || !filter.equalsIgnoreCase("price")) {
                            filter = "price";
                            sortAsc = 1;
                            mConstant = 1;
                            dialogDismissAPICall();
                        }
                        dd.dismiss();
                    }
                });
                llPriceHigh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mConstant != 2 || !filter.equalsIgnoreCase("price")) {
                            filter = "price";
                            sortAsc = 0;
                            dialogDismissAPICall();
                            mConstant = 2;
                        }
                        dd.dismiss();
                    }
                });

                // Handles all six radio buttons; a new request is made only when a button becomes
                // checked and its sort differs from the current one.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView == rbName) {
                            if (isChecked && !filter.equalsIgnoreCase("name")) {
                                filter = "name";
                                sortAsc = 0;
                                dialogDismissAPICall();
                            }
                        }
                        if (buttonView == rbPopularity) {
                            if (isChecked && !filter.equalsIgnoreCase("popularity")) {
                                filter = "popularity";
                                sortAsc = 0;
                                dialogDismissAPICall();
                            }
                        }
                        if (buttonView == rbPriceLow) {
                            if (isChecked && (mConstant != 1 || !filter.equalsIgnoreCase("price"))) {
                                filter = "price";
                                sortAsc = 1;
                                dialogDismissAPICall();
                                mConstant = 1;
                            }
                        }
                        if (buttonView == rbPriceHigh) {
                            if (isChecked && (mConstant != 2 || !filter.equalsIgnoreCase("price"))) {
                                filter = "price";
                                sortAsc = 0;
                                dialogDismissAPICall();
                                mConstant = 2;
                            }
                        }
                        if (buttonView == rbGuestScore) {
                            if (isChecked && !filter.equalsIgnoreCase("guestScore")) {
                                filter = "guestScore";
                                sortAsc = 0;
                                dialogDismissAPICall();
                            }
                        }
                        if (buttonView == rbStars) {
                            if (isChecked && !filter.equalsIgnoreCase("stars")) {
                                filter = "stars";
                                sortAsc = 0;
                                dialogDismissAPICall();
                            }
                        }
                        // Runs for every change, including the programmatic checks below, which
                        // happen before show().
                        dd.dismiss();
                    }
                };
                rbName.setOnCheckedChangeListener(listener);
                rbPriceLow.setOnCheckedChangeListener(listener);
                rbPriceHigh.setOnCheckedChangeListener(listener);
                rbPopularity.setOnCheckedChangeListener(listener);
                rbGuestScore.setOnCheckedChangeListener(listener);
                rbStars.setOnCheckedChangeListener(listener);
            }
            // Unchecking fires the listener with isChecked false, which never makes a request.
            rbPopularity.setChecked(false);
            rbStars.setChecked(false);
            rbPriceLow.setChecked(false);
            rbPriceHigh.setChecked(false);
            rbName.setChecked(false);
            rbGuestScore.setChecked(false);
            // Checks the button for the current sort; the listener sees that filter already
            // matches, so no request is made.
            if (filter.equalsIgnoreCase("popularity")) {
                rbPopularity.setChecked(true);
            }
            if (filter.equalsIgnoreCase("stars")) {
                rbStars.setChecked(true);
            }
            if (filter.equalsIgnoreCase("guestScore")) {
                rbGuestScore.setChecked(true);
            }
            // Price direction is read from sortAsc: 0 shows price high, 1 shows price low.
            if (filter.equalsIgnoreCase("price") && sortAsc == 0) {
                rbPriceHigh.setChecked(true);
            }
            if (filter.equalsIgnoreCase("price") && sortAsc == 1) {
                rbPriceLow.setChecked(true);
            }
            if (filter.equalsIgnoreCase("name")) {
                rbName.setChecked(true);
            }
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dialogDismissAPICall() {
        // Clearing makes the next request start at offset 0 with a new AQuery, so answers to the
        // previous sort are ignored.
        mHotelsList.clear();
        mHotelAdapter.notifyDataSetChanged();
        // Re-arms the gate so callAPI is not skipped when paging had stopped or a request was
        // pending.
        loading = true;
        callAPI();
    }
}
