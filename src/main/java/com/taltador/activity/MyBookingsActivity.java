/*
 * Shows the user's bookings as a paged list that grows as the user scrolls, with swipe-to-refresh
 * and a retry panel for failures. onCreate builds the views and starts the first request. Later
 * requests come from scrolling near the end, the retry button and refresh, and all of them go
 * through getBuddy. The loading flag gates getBuddy: getBuddy clears it before posting, a
 * non-empty page sets it again, and a failure or empty page leaves it cleared until retry or
 * refresh sets it. Each later page starts from the CreateOn value of the last loaded item, not
 * from a page number.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.MyBookingsAdapter;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingsActivity extends Methods {
    private Context context;
    private String jsonData = "";
    private RecyclerView mRecyclerView;
    /**
     * Scratch values written by the scroll listener on every scroll event and read only inside it.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * The adapter holds this same list instance, so pages are appended and refreshes clear it in
     * place, each followed by a notify call.
     */
    private ArrayList<MyBuddy> Arraylist = new ArrayList<>();
    private MyBookingsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True means getBuddy may start a request; false after a request starts, after a failure or
     * empty page, and until the next non-empty page arrives.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh)
    // replaced is dropped.
    private int lastRequest;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Limit for a first-page request; refresh raises it to the current item count so the reload
     * covers what was shown, and a successful reply puts it back to 10.
     */
    private int createLimit = 10;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;
    private ProgressView progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_my_bookings);
        Utility.setUpToolbarWithColor(this, getString(R.string.my_bookings), 0, false);
        initView();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.mybookings_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyBookingsAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        // Also sets loading to true and installs the swipe listener, so the getBuddy call below is
        // not skipped.
        setUpRecyclerListener();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure left loading false, so it must be set again or getBuddy would return
                // at once.
                loading = true;
                getBuddy();
            }
        });
        getBuddy();
    }

    /**
     * With an empty list it opens the blocking dialog; otherwise it shows the inline progress bar
     * so the loaded items stay in view. For example, with 25 items loaded it sends the 25th item's
     * CreateOn and Limit 10; with none it sends "0" and createLimit.
     */
    private void getBuddy() {
        if (!loading) {
            return;
        }
        // Cleared before posting so scroll events during the request do not start a second one.
        loading = false;
        if (Arraylist.isEmpty()) {
            MyDialogProgress.open(context);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject params = new JSONObject();
            // Page after the last loaded item, or start from the beginning
            if (Arraylist.isEmpty()) {
                params.put("CreateOn", "0");
                params.put("Limit", createLimit);
            } else {
                params.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
                params.put("Limit", 10);
            }
            // A refresh clears the list and calls getBuddy again, which raises lastRequest; the
            // success reply of the older request then fails this check and is dropped. Only the
            // success path checks it.
            final int request = ++lastRequest;
            final AqueryCall aqueryCall = new AqueryCall(this);
            aqueryCall.postWithToken(ConstantUrl.MYBOOKING_BUDDY, params, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    if (request != lastRequest) return;
                    // After a refresh reply has used the raised limit, later pages go back to 10
                    // items.
                    if (createLimit != 10) {
                        createLimit = 10;
                    }
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(response, message);
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    failed(response, message);
                }

                @Override
                public void onException(int statusCode, String message) {
                    failed(statusCode, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Reads the array under data.MyBooking, maps it with Gson to MyBuddy items and appends them in
     * order. A non-empty page re-arms loading for the next scroll. An empty array goes to failed,
     * which keeps loading false, so paging stops at the end of the data. A JSONException leaves
     * the list and the flag unchanged.
     */
    private void saveBuddyList(JSONObject response, String message) {
        try {
            JSONObject responseData = response.getJSONObject("data");
            JSONArray mArray = responseData.getJSONArray("MyBooking");
            if (mArray.length() > 0) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MyBuddy>>() {
                }.getType();
                List<MyBuddy> myBuddies = gson.fromJson(mArray.toString(), listType);
                Arraylist.addAll(Arraylist.size(), myBuddies);
                loading = true;
            } else {
                failed(response, message);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * With no items on screen the message fills the retry panel; with items already shown it
     * appears as a toast so they stay visible. Either way loading is cleared, so scrolling fetches
     * nothing more until retry or refresh.
     */
    private void failed(int statusCode, String message) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        } else {
            Utility.showToast(context, message);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Unlike the overload above, it shows nothing when items are already listed, so an empty final
     * page ends paging silently.
     */
    private void failed(JSONObject response, String message) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Closes both indicators whichever one getBuddy opened; an exception while doing so is only
     * logged.
     */
    private void closeProgress() {
        try {
            MyDialogProgress.close(context);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example of the trigger: 10 items, first visible position 3 and 7 children attached gives 3 +
     * 7 = 10 >= 10, so the next page is requested.
     */
    public void setUpRecyclerListener() {
        loading = true;
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getBuddy();
                    loading = false;
                }
            }
        });
        setSwipeLayout();
    }

    /**
     * Does nothing when offline. With 25 items loaded it clears the list and requests a first page
     * with Limit 25; with 8 items the limit stays 10.
     */
    private void refreshItems() {
        if (Utility.isConnectingToInternet(context)) {
            // Reload at least as many items as were already shown
            if (Arraylist.size() > 10) {
                createLimit = Arraylist.size();
            } else {
                createLimit = 10;
            }
            loading = true;
            Arraylist.clear();
            mAdapter.notifyDataSetChanged();
            getBuddy();
        }
    }

    public void setSwipeLayout() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right away; because the list was just cleared, the
                // reload's progress shows in the blocking dialog instead.
                refreshItems();
                onItemsLoadComplete();
            }
        });
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);
    }
}
