/*
 * Lists deals for a city in a two-column grid, with endless scrolling, swipe-to-refresh, a city
 * filter and a date-range filter. getDeals posts a page request built from the last loaded deal's
 * CreateOn, the page size, the date range and cityId, and saveBuddyList appends the reply. The
 * loading flag gates requests: getDeals clears it and a non-empty page sets it again. An empty
 * page or an error leaves it cleared, so scrolling stops fetching until retry, refresh or a filter
 * change re-arms it. updateList and refreshItems empty the list and restart from the first page.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.DealsModel;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.tripplanner.adapter.DealsListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealForYouActivity extends Methods {
    private Context mContext;
    private RecyclerView mRcDeal;
    private DealsListAdapter mDealsAdapter;
    private ArrayList<DealsModel> mDealsList = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private ProgressView progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button btnRetry;
    /**
     * True only when another page may be requested; getDeals checks it first.
     */
    private boolean loading = true;
    /**
     * Scratch values for the scroll listener's end-of-list check.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Size of the first page after a reset. refreshItems raises it to the number of deals already
     * shown, so a refresh reloads them all, and a successful reply sets it back to 10.
     */
    private int createLimit = 10;

    /**
     * City sent with each request. The start intent or the filter screen replaces it.
     */
    private int cityId = 2;
    /**
     * Date range sent as FromDate and ToDate. Both stay empty until a range is submitted in the
     * date dialog, and reset empties them again.
     */
    private String mStartDate = "";
    private String mEndDate = "";
    private Dialog dateDialog;
    private TextView txtStartDate, txtEndDate;
    private Button btnSubmit, btnReset;
    // Numbers the list requests: a reply to one that a later request (a refresh or filter)
    // replaced is dropped.
    private int lastRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_deal_for_you);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_deal), 0, false);
        initView();
    }

    private void initView() {
        mRcDeal = findViewById(R.id.rc_deal);
        mDealsAdapter = new DealsListAdapter(mContext, mDealsList);
        // Two columns, so a page of 10 deals fills five rows.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcDeal.setLayoutManager(mLayoutManager);
        mRcDeal.setAdapter(mDealsAdapter);
        mRcDeal.setNestedScrollingEnabled(false);
        mRcDeal.setHasFixedSize(true);
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        progressDialog = findViewById(R.id.progress_pv_linear_colors);
        btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arms the gate that the failure cleared; without it getDeals would return at
                // once.
                loading = true;
                getDeals();
            }
        });
        setUpRecyclerListener();
        // Only a "data" extra holding a CityCountryData triggers a load here, and its city
        // replaces the default.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            cityId = ((CityCountryData) getIntent().getParcelableExtra("data")).getCityId();
            getDeals();
        }
    }

    private void getDeals() {
        // Drops the call while a request is in flight, or after a page came back empty or failed.
        if (!loading) {
            return;
        }

        loading = false;
        // The first page uses the modal dialog. Later pages only show the slim progress bar, so
        // the loaded grid stays usable.
        if (mDealsList.isEmpty()) {
            MyDialogProgress.open(mContext);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject obj = new JSONObject();
            // The first page sends CreateOn "0" with createLimit. Later pages send the CreateOn of
            // the last deal held and a limit of 10, so each request continues from the end of the
            // list.
            if (mDealsList.isEmpty()) {
                obj.put("CreateOn", "0");
                obj.put("Limit", createLimit);
            } else {
                obj.put("CreateOn", mDealsList.get(mDealsList.size() - 1).getCreateOn());
                obj.put("Limit", "10");
            }
            try {
                // Sends the current epoch milliseconds minus the default zone's raw offset, which
                // leaves out daylight saving. For a zone at +2:00, 7,200,000 is subtracted. If
                // this throws, an empty string is sent instead.
                int rawOffset = TimeZone.getDefault().getRawOffset();
                obj.put("UTCtime", (new Date().getTime()) - rawOffset);
            } catch (Exception e) {
                e.printStackTrace();
                obj.put("UTCtime", "");
            }

            obj.put("FromDate", mStartDate);
            obj.put("ToDate", mEndDate);
            obj.put("CityId", cityId);

            // Stamps this request. A later getDeals increments lastRequest, so this reply's
            // onSuccess sees a mismatch and returns; only onSuccess makes this check.
            final int request = ++lastRequest;
            new AqueryCall(this).postWithToken(ConstantUrl.DEALS, obj, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    if (request != lastRequest) return;
                    // After a refresh's enlarged first page, the page size goes back to 10.
                    if (createLimit != 10) {
                        createLimit = 10;
                    }
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(object, message);
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    failed(object, message);
                }

                @Override
                public void onException(int errorCode, String message) {
                    failed(errorCode, message);
                    closeProgress();
                }
            }, true);
        } catch (Exception e) {
            // Any error while building or sending the request only stops the progress indicators.
            e.printStackTrace();
            closeProgress();
        }
    }

    private void saveBuddyList(JSONObject object, String message) {
        try {
            // Expects a reply shaped {"Data":{"deals":[...]}}. A non-empty page is appended in
            // order and re-arms loading. An empty page goes through failed, which clears loading
            // so scrolling stops asking for more.
            JSONArray jsonArray = object.getJSONObject("Data").getJSONArray("deals");
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<DealsModel>>() {
                }.getType();
                List<DealsModel> data = new Gson().fromJson(jsonArray.toString(), listType);

                mDealsList.addAll(mDealsList.size(), data);

                loading = true;
            } else {
                failed(object, message);
            }
            mDealsAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeProgress();
    }

    /**
     * Used by onException. With no deals loaded, the message fills the full-screen panel with
     * retry; otherwise it is shown as a toast. Either way, paging stops until something re-arms
     * it.
     */
    private void failed(int errorCode, String message) {
        if (mDealsList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, message, 2, btnRetry);
        } else {
            Utility.showToast(mContext, message);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Used by onFailed and by empty pages. It stays silent once deals are shown, so reaching the
     * end of the list shows no message.
     */
    private void failed(JSONObject object, String message) {
        if (mDealsList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, message, 2, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    private void closeProgress() {
        // Errors from closing the dialog or stopping the bar are only logged.
        try {
            MyDialogProgress.close(mContext);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms loading, installs the end-of-list listener, and wires swipe refresh.
     * setOnScrollListener replaces any earlier scroll listener.
     */
    public void setUpRecyclerListener() {
        loading = true;
        mRcDeal.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Fetches when the last item is on screen: for example, 4 children starting at
                    // position 16 of 20 gives 20 >= 20. getDeals already clears loading, and the
                    // assignment after it repeats that.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        getDeals();
                        loading = false;
                    }
                }
            }
        });
        setSwipeLayout();
    }

    /**
     * Restarts after a filter change: clears the grid and fetches again from CreateOn "0". The
     * size check after clear always passes, so a request always goes out.
     */
    public void updateList() {
        mDealsList.clear();
        mDealsAdapter.notifyDataSetChanged();
        if (mDealsList.size() == 0) {
            loading = true;
            getDeals();
        }
    }

    /*for swipe to refresh list*/
    private void refreshItems() {
        // When offline, nothing is cleared or fetched and the current list stays.
        if (Utility.isConnectingToInternet(mContext)) {
            // With 35 deals shown, createLimit becomes 35 so the reloaded first page matches; with
            // 8 deals it stays 10.
            if (mDealsList.size() > 10) {
                createLimit = mDealsList.size();
            } else {
                createLimit = 10;
            }
            loading = true;
            mDealsList.clear();
            mDealsAdapter.notifyDataSetChanged();
            getDeals();
        }
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner stops right after the request is sent, not when it returns;
                        // the modal dialog opened by getDeals shows progress instead.
                        refreshItems();
                        onItemsLoadComplete();
                    }
                }
        );
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When Utility.buttonClickTime() returns false, the tap is ignored and false is returned.
        if (!Utility.buttonClickTime()) {
            return false;
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_filter:
                // Opens the city picker with type 6 and the current cityId. The result arrives in
                // onActivityResult under REQUEST_FOR_CITY.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class)
                        .putExtra("type", 6).putExtra("data", cityId), Constant.REQUEST_FOR_CITY);
                break;
            case R.id.menu_calender:
                openDialogForDate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDialogForDate() {
        try {
            // The dialog and its views are built once and reused on later opens.
            if (dateDialog == null) {
                dateDialog = new Dialog(mContext);
                dateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dateDialog.setContentView(R.layout.dialog_deals_date);
                dateDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dateDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dateDialog.setCancelable(true);
                txtStartDate = dateDialog.findViewById(R.id.txt_start_date);
                txtEndDate = dateDialog.findViewById(R.id.txt_end_date);
                btnSubmit = dateDialog.findViewById(R.id.btn_submit);
                btnReset = dateDialog.findViewById(R.id.btn_reset);
            }
            // The fields are refilled from the saved range on every open, so dates that were
            // picked but not submitted are dropped.
            if (mStartDate.isEmpty()) {
                txtStartDate.setText("");
            } else {
                txtStartDate.setText(mStartDate);
            }
            if (mEndDate.isEmpty()) {
                txtEndDate.setText("");
            } else {
                txtEndDate.setText(mEndDate);
            }
            // Listeners are set again on every open, and each one replaces the previous, so none
            // stack up.
            txtStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        Utility.openCalendarDialog(mContext, txtStartDate);
                    }
                }
            });

            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        /*reset date to empty*/
                        txtEndDate.setText("");
                        txtStartDate.setText("");
                        mStartDate = "";
                        mEndDate = "";
                        // Reset always reloads, even when no range was set.
                        updateList();
                        dateDialog.dismiss();
                    }
                }
            });

            txtEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        Utility.openCalendarDialog(mContext, txtEndDate);
                    }
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String startDate = txtStartDate.getText().toString();
                    String endDate = txtEndDate.getText().toString();

                    // Both dates are required and must pass Utility.checkDate before anything
                    // changes.
                    if (startDate.isEmpty()) {
                        Utility.showToast(mContext, getString(R.string.blank_field, getString(R.string.travel_start_date)));
                        return;
                    }

                    if (endDate.isEmpty()) {
                        Utility.showToast(mContext, getString(R.string.blank_field, getString(R.string.travel_end_date)));
                        return;
                    }

                    if (!Utility.checkDate(startDate, endDate)) {
                        Utility.showToast(mContext, getString(R.string.date_validation));
                        return;
                    }
                    // Reloads only when a date differs from the saved one, compared ignoring case.
                    // Resubmitting the same range just closes the dialog.
                    if (!mStartDate.equalsIgnoreCase(startDate) || !mEndDate.equalsIgnoreCase(endDate)) {
                        mStartDate = startDate;
                        mEndDate = endDate;
                        updateList();
                    }
                    dateDialog.dismiss();
                }
            });

            dateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_FOR_CITY:
                    if (data != null && data.hasExtra("data")) {
                        try {
                            int previousCityId = cityId;
                            // A result with no parcelable under "data" throws
                            // NullPointerException, which is caught and logged. cityId keeps its
                            // previous value because the assignment never completes.
                            cityId = ((CityCountryData) data.getExtras().getParcelable("data")).getCityId();
                            // Picking the same city again does not reload.
                            if (cityId != previousCityId) {
                                updateList();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
