/*
 * Shows a paged list of reservations from the server, optionally filtered by a date range and a
 * city. getDeals posts the next page request, using the last loaded item's CreateOn as the cursor,
 * and saveBuddyList appends the reply to mReservationList, which the adapter shares. The loading
 * flag blocks further page requests until a non-empty page arrives or a retry, refresh or filter
 * change reopens it. lastRequest makes getDeals drop successful replies that a later request has
 * superseded. Scrolling to the end, swipe refresh, the filter menu items, the date dialog and
 * results from the add/edit and city screens all lead back into getDeals, usually after clearing
 * the list.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.taltador.tripplanner.adapter.ReservationListAdapter;
import com.taltador.tripplanner.model.Notes.MyNotes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationListActivity extends Methods {

    private Context mContext;
    private RecyclerView mRcReservation;
    private LinearLayout llInternet;
    private TextView txtConnection;
    /**
     * Backing list shared with the adapter, kept in server order; its last element's CreateOn is
     * the cursor for the next page.
     */
    private ArrayList<MyNotes> mReservationList = new ArrayList<>();
    private FloatingActionButton fab;
    private LinearLayoutManager mLayoutManager;
    private ReservationListAdapter mReservationAdapter;
    private Button btnRetry, btnSubmit, btnReset;
    /**
     * True means the next page may be requested; getDeals clears it on entry, failures and empty
     * pages leave it false, and a non-empty page, retry, refresh or cleared list sets it again.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemCount;
    /**
     * createLimit is the page size of a first-page request; a reload raises it to the current list
     * size and a successful reply sets it back to 10, e.g. 35 rows loaded and refreshed gives
     * Limit 35 on the reload.
     */
    private int totalItemCount, createLimit = 10;
    private ProgressView progressDialog;
    private Dialog dd;
    private TextView txtStartDate, txtEndDate;
    /**
     * An empty string means no bound on that side and is sent as-is in FromDate/ToDate.
     */
    private String mStartDate = "", mEndDate = "";
    /**
     * Path handed to Utility.downloadFile once permission request 2 is granted.
     */
    public static String downloadReservationFile = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 0 means no city filter, sent to the server as an empty CityId.
     */
    private int cityId = 0;
    private CityCountryData cityCountryData;
    // Numbers the list requests: a reply to one that a later request (a refresh or filter)
    // replaced is dropped.
    private int lastRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_my_notes_list);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_reservation), 0, false);
        initView();
    }


    private void initView() {
        // The screen's city data, passed unchanged to the add/edit screen.
        cityCountryData = getIntent().getParcelableExtra("data");
        mRcReservation = (RecyclerView) findViewById(R.id.rc_deal);
        mReservationAdapter = new ReservationListAdapter(mContext, mReservationList);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRcReservation.setLayoutManager(mLayoutManager);
        mRcReservation.setAdapter(mReservationAdapter);
        mRcReservation.setNestedScrollingEnabled(false);
        mRcReservation.setHasFixedSize(true);
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2977 is matched in onActivityResult to take back the added or
                // edited reservation.
                startActivityForResult(new Intent(mContext, AddEditReservationActivity.class)
                        .putExtra("data", cityCountryData), 2977);
            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure handlers leave loading false, and getDeals returns at once while it
                // is false, so retry has to reopen it first.
                loading = true;
                getDeals();
            }
        });
        // Also sets loading true and wires swipe refresh before the first getDeals call.
        setUpRecyclerListener();
        getDeals();
    }

    private void getDeals() {
        // A call while a page is pending or paging has stopped does nothing.
        if (!loading) {
            return;
        }
        loading = false;
        // An empty list gets the blocking dialog; otherwise the inline progress bar under the
        // loaded rows is used.
        if (mReservationList.isEmpty()) {
            MyDialogProgress.open(mContext);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject object = new JSONObject();
            // First page starts from "0"; later pages continue from the last loaded item
            if (mReservationList.isEmpty()) {
                object.put("CreateOn", "0");
                // First page asks for createLimit rows, which is more than 10 after a reload of a
                // longer list.
                object.put("Limit", createLimit);
            } else {
                object.put("CreateOn", mReservationList.get(mReservationList.size() - 1).getCreateOn());
                object.put("Limit", "10");
            }
            object.put("FromDate", mStartDate);
            object.put("ToDate", mEndDate);
            if (cityId != 0) {
                object.put("CityId", cityId);
            } else {
                object.put("CityId", "");
            }
            // Each request takes a new number; a success reply is applied only if no later request
            // was started since.
            final int request = ++lastRequest;
            new AqueryCall(this).postWithToken(ConstantUrl.RESERVATION_LIST, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    if (request != lastRequest) return;
                    // Restores the normal page size after an enlarged reload.
                    if (createLimit != 10) {
                        createLimit = 10;
                    }
                    // Hides any earlier error or empty-state panel.
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(object, message);
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    failed(object, message);
                }

                @Override
                public void onException(int code, String message) {
                    failed(code, message);
                    closeProgress();
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }


    /**
     * Parses ReservationList.Reservation into MyNotes objects with Gson and appends them. A
     * non-empty page reopens loading; an empty page goes through failed, which leaves it false, so
     * scrolling stops asking for more. A missing key throws JSONException, which is logged,
     * leaving loading false and the list unchanged.
     */
    private void saveBuddyList(JSONObject response, String message) {
        try {
            JSONArray jsonArray = response.getJSONObject("ReservationList").getJSONArray("Reservation");
            if (jsonArray.length() > 0) {
                Type type = new TypeToken<List<MyNotes>>() {
                }.getType();
                Gson gson = new Gson();
                List<MyNotes> tempList = gson.fromJson(jsonArray.toString(), type);
                // Inserting at index size appends, keeping server order after the rows already
                // shown.
                mReservationList.addAll(mReservationList.size(), tempList);
                loading = true;
            } else {
                // With rows already shown this only stops paging; with none it shows the
                // no-reservation panel.
                failed(response, getString(R.string.label_no_reservation));
            }
            mReservationAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * An empty list shows a full-screen message with the retry button; otherwise a toast keeps the
     * loaded rows visible. Leaves loading false so only retry, refresh or a filter change resumes
     * paging.
     */
    private void failed(int code, String message) {
        if (mReservationList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, message, 2, btnRetry);
        } else {
            Utility.showToast(mContext, message);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Server-side failure: only an empty list shows the error panel with the reservation icon; a
     * non-empty list shows nothing.
     */
    private void failed(JSONObject response, String message) {
        if (mReservationList.size() == 0) {
            Utility.setErrorMsg(mContext, llInternet, txtConnection, message, R.drawable.ic_no_note_reservation, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Closes both indicators whichever was opened; any error while closing is logged and ignored.
     */
    private void closeProgress() {
        try {
            MyDialogProgress.close(mContext);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpRecyclerListener() {
        loading = true;
        mRcReservation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reads the visible window from the layout manager on each scroll event.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of the list is reached
                if (loading) {
                    // Fires when the last item is visible, e.g. 7 visible starting at position 3
                    // of 10 gives 3 + 7 >= 10.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        getDeals();
                        loading = false;
                    }
                }
                // The add button hides during a scroll and returns when scrolling goes idle.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        setSwipeLayout();
    }

    /**
     * Clears the list and reloads from the first page after a filter change, asking for as many
     * rows as were shown if that was over 10. Unlike refreshItems it does not check connectivity
     * and does not set createLimit back to 10 itself.
     */
    public void updateList() {
        if (mReservationList.size() > 10) {
            createLimit = mReservationList.size();
        }
        mReservationList.clear();
        mReservationAdapter.notifyDataSetChanged();
        // The list was just cleared, so this always holds.
        if (mReservationList.size() == 0) {
            loading = true;
            getDeals();
        }
    }

    /**
     * Without a connection only a toast is shown and the current rows stay.
     */
    private void refreshItems() {
        if (Utility.isConnectingToInternet(mContext)) {
            // E.g. 23 rows loaded reloads with Limit 23, while 8 rows reloads with Limit 10.
            if (mReservationList.size() > 10) {
                createLimit = mReservationList.size();
            } else {
                createLimit = 10;
            }
            loading = true;
            mReservationList.clear();
            mReservationAdapter.notifyDataSetChanged();
            getDeals();
        } else {
            Utility.noInternetToast(mContext);
        }
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                        // The swipe spinner stops at once; getDeals shows its own progress
                        // indicator.
                        onItemsLoadComplete();
                    }
                }
        );
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        // The first two inflated items get new icons and titles, and a "Dates" item is added under
        // R.id.menu_dates.
        menu.getItem(1).setIcon(R.drawable.ic_refresh);
        menu.getItem(1).setTitle("Reset Filter");
        menu.getItem(0).setIcon(R.drawable.filter);
        menu.getItem(0).setTitle("Filter");
        menu.add(Menu.NONE, R.id.menu_dates, Menu.NONE, "Dates");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When Utility.buttonClickTime() returns false the selection is ignored.
        if (!Utility.buttonClickTime()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_calender:
                // The city picker gets the current cityId and answers under REQUEST_FOR_CITY.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6)
                        .putExtra("data", cityId), Constant.REQUEST_FOR_CITY);
                break;
            case R.id.menu_filter:
                resetFilter(1);
                break;
            case R.id.menu_dates:
                openDialogForDate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * val 1 always clears the dates and city and reloads; val 0 does so only when some filter is
     * set. The reload goes through refreshItems, so without a connection the filters are cleared
     * but the rows stay.
     */
    private void resetFilter(int val) {
        // val == 0: only reset when a filter is actually set
        if (val == 0) {
            if (mStartDate.isEmpty() && mEndDate.isEmpty() && cityId == 0) {
                return;
            }
        }
        if (!mEndDate.isEmpty()) {
            mEndDate = "";
        }
        if (!mStartDate.isEmpty()) {
            mStartDate = "";
        }
        cityId = 0;
        refreshItems();
    }


    private void openDialogForDate() {
        try {
            // The dialog and its views are built once and reused; texts and listeners are set
            // again on each opening.
            if (dd == null) {
                dd = new Dialog(mContext);
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.dialog_deals_date);
                dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dd.setCancelable(true);
                txtStartDate = (TextView) dd.findViewById(R.id.txt_start_date);
                txtEndDate = (TextView) dd.findViewById(R.id.txt_end_date);
                btnSubmit = (Button) dd.findViewById(R.id.btn_submit);
                btnReset = (Button) dd.findViewById(R.id.btn_reset);
            }
            // Shows the active range, or empty fields when no dates are set.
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
            txtStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        // The calendar dialog writes the chosen date into this field.
                        Utility.openNotesCalendarDialog(mContext, txtStartDate);
                    }
                }
            });
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        txtEndDate.setText("");
                        txtStartDate.setText("");
                        mStartDate = "";
                        mEndDate = "";
                        // Reloads with the dates cleared; the city filter is kept.
                        updateList();
                        dd.dismiss();
                    }
                }
            });
            txtEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.buttonClickTime1()) {
                        Utility.openNotesCalendarDialog(mContext, txtEndDate);
                    }
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromDate = txtStartDate.getText().toString();
                    String toDate = txtEndDate.getText().toString();
                    if (fromDate.isEmpty()) {
                        Utility.showToast(mContext, getString(R.string.blank_field, getString(R.string.from_date)));
                        return;
                    }
                    if (toDate.isEmpty()) {
                        Utility.showToast(mContext, getString(R.string.blank_field, getString(R.string.to_date)));
                        return;
                    }
                    // Utility.checkDate decides whether the range is valid.
                    if (!Utility.checkDate(fromDate, toDate)) {
                        Utility.showToast(mContext, getString(R.string.date_validation));
                        return;
                    }
                    // Reloads only when the range differs from the active one, ignoring case.
                    if (!mStartDate.equalsIgnoreCase(fromDate) || !mEndDate.equalsIgnoreCase(toDate)) {
                        mStartDate = fromDate;
                        mEndDate = toDate;
                        updateList();
                    }
                    dd.dismiss();
                }
            });
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // City picker result: reloads only when the chosen city differs from the current one.
        if (resultCode == RESULT_OK && requestCode == Constant.REQUEST_FOR_CITY) {
            if (data.hasExtra("data")) {
                try {
                    int previousCityId = cityId;
                    // A missing parcelable throws NullPointerException before the assignment, so
                    // cityId stays unchanged.
                    cityId = ((CityCountryData) data.getExtras().getParcelable("data")).getCityId();
                    if (cityId != previousCityId) {
                        updateList();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 2977) {
            // Add/edit result: a "position" extra replaces that row in place, -1 meaning none was
            // given.
            if (data != null && data.hasExtra("data")) {
                try {
                    if (mReservationList.size() > 0) {
                        MyNotes model = data.getParcelableExtra("data");
                        int position = data.getIntExtra("position", -1);
                        if (position != -1) {
                            mReservationList.set(position, model);
                            mReservationAdapter.notifyItemChanged(position);
                        }
                        if (position != -1) {
                            // The edited row's city differs from an active city filter, so the
                            // filters are cleared and the list reloaded, unless "isRefresh" below
                            // already does that.
                            if (cityId != mReservationList.get(position).getCityId()) {
                                if (cityId != 0) {
                                    if (!data.hasExtra("isRefresh")) {
                                        resetFilter(0);
                                    }
                                }
                            }
                        }
                        // "isRefresh" forces a full filter reset and reload.
                        if (data.hasExtra("isRefresh")) {
                            resetFilter(1);
                        }
                    } else {
                        // With no rows loaded, any result resets the filters and reloads.
                        resetFilter(1);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                // Downloads only when every permission in request 2 was granted; otherwise
                // Utility.checkIfPermissionsGranted handles the refusal.
                if (PermissionsUtils.getInstance(mContext).areAllPermissionsGranted(grantResults)) {
                    Utility.downloadFile(mContext, downloadReservationFile);
                } else {
                    Utility.checkIfPermissionsGranted(mContext);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Deletes reservation mId on the server and, on success, removes the row at position locally
     * via updateImageList; every other outcome shows the server message as a toast and closes the
     * progress dialog.
     */
    public void removeItem(int mId, int position) {
        MyDialogProgress.open(mContext);
        try {
            JSONObject object = new JSONObject();
            object.put("Id", mId);
            new AqueryCall(this).postWithToken(ConstantUrl.DELETE_RESERVATION, object, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    updateImageList(position, message);
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onAddOn(JSONObject object, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Removes the deleted row; if that empties the list, the first page is requested again, which
     * shows the empty state if nothing comes back.
     */
    private void updateImageList(int position, String message) {
        closeProgress();
        Utility.showToast(mContext, message);
        mReservationList.remove(position);
        mReservationAdapter.notifyItemRemoved(position);
        mReservationAdapter.notifyDataSetChanged();
        if (mReservationList.size() == 0) {
            loading = true;
            getDeals();
        }
    }
}
