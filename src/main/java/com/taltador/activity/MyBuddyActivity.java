/*
 * Shows the user's buddy list as a paged list that grows as the user scrolls, using the shared
 * list, the loading flag and the request counter in the same way as a page loader. onCreate builds
 * the views and then starts the first request. Further requests come from scrolling near the end,
 * retry, swipe-to-refresh, a new intent, and updateList when the last item is removed. A non-empty
 * page also cancels notification 3. A 419 result marks one item's request status, and finish
 * rebuilds the parent stack when this activity is the root of its task.
 */
package com.taltador.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.MyBookingsAdapter;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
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

public class MyBuddyActivity extends AppCompatActivity {
    private Context context;
    private RecyclerView mRecyclerView;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * The adapter holds this same list instance, so every change here must be followed by a notify
     * call to show on screen.
     */
    private ArrayList<MyBuddy> Arraylist = new ArrayList<>();
    private MyBookingsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True means getBuddy may start a request. getBuddy clears it, and a non-empty page sets it
     * again. Retry, refresh, new intents and updateList also set it before calling getBuddy.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh or a new intent)
    // replaced is dropped.
    private int lastRequest;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Limit for a first-page request; refresh raises it to the current item count, and a
     * successful reply resets it to 10.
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
        Utility.setContentView(context, R.layout.activity_my_buddy);
        Utility.setUpToolbarWithColor(this, getString(R.string.my_buddy), 0, false);
        initView();
        // initView has already set loading through setUpRecyclerListener, so this first request
        // goes ahead.
        getBuddy();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_my_buddy);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyBookingsAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        setUpRecyclerListener();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures clear loading, so retry has to set it again before calling getBuddy.
                loading = true;
                getBuddy();
            }
        });
    }

    /**
     * An empty list shows the blocking dialog; otherwise the inline progress bar appears so loaded
     * items stay visible. For example, with 12 items it sends the 12th item's CreateOn and a limit
     * of "10"; with none it sends "0" and createLimit.
     */
    private void getBuddy() {
        if (!loading) {
            return;
        }
        // Cleared before posting so scroll events during the request do not start another.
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
                // On later pages Limit is sent as the string "10", while the first page sends
                // createLimit as a number.
                params.put("Limit", "10");
            }
            // Refresh and onNewIntent both clear the list and call getBuddy, raising lastRequest,
            // so a success reply to an earlier request fails the check below and is dropped.
            final int request = ++lastRequest;
            final AqueryCall aqueryCall = new AqueryCall(this);
            aqueryCall.postWithToken(ConstantUrl.MYBUDDY_TRAVELLER, params, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    if (request != lastRequest) return;
                    // Once a reply has used a raised refresh limit, later pages go back to 10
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
     * Parses data.MyBuddyList with Gson into MyBuddy items and appends them. A non-empty page
     * re-arms loading and cancels notification 3. An empty array goes to failed, which keeps
     * loading false and stops paging. A JSONException leaves the list and the flag as they were,
     * and the progress views still close.
     */
    private void saveBuddyList(JSONObject response, String message) {
        try {
            JSONObject responseData = response.getJSONObject("data");
            JSONArray mArray = responseData.getJSONArray("MyBuddyList");
            if (mArray.length() > 0) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MyBuddy>>() {
                }.getType();
                List<MyBuddy> myBuddies = gson.fromJson(mArray.toString(), listType);
                Arraylist.addAll(Arraylist.size(), myBuddies);
                loading = true;
                // Dismiss the related notification once the list is shown
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(3);
                }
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
     * With an empty list the message goes to the retry panel; with items shown it becomes a toast.
     * Both paths clear loading.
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
     * Shows nothing when items are already listed, so an empty page at the end of the list stops
     * paging quietly.
     */
    private void failed(JSONObject response, String message) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Closes both the dialog and the inline bar whichever was opened, logging any exception.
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
     * Loads more when the last item comes into view: for example 10 items, first visible position
     * 4 and 6 attached children gives 4 + 6 = 10 >= 10.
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
     * The position must be within the list, or ArrayList throws IndexOutOfBoundsException. When
     * the last item is removed, loading is forced true so a first page is fetched even if paging
     * had stopped.
     */
    public void updateList(int position) {
        Arraylist.remove(position);
        mAdapter.notifyDataSetChanged();
        if (Arraylist.size() == 0) {
            loading = true;
            getBuddy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only for request code 419 with RESULT_OK and a non-empty list. The result's extras
        // must hold an int "position" inside the list's range; that item's request status becomes
        // "1".
        if (resultCode == RESULT_OK && requestCode == 419) {
            if (Arraylist != null && Arraylist.size() > 0) {
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position");
                Arraylist.get(position).setRequestStatus("1");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void finish() {
        // When this activity is the task root, the declared parent and its stack are started
        // first, so finishing returns to the parent screen rather than leaving the task.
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
        loading = true;
        Arraylist.clear();
        mAdapter.notifyDataSetChanged();
        getBuddy();
    }

    /**
     * Does nothing when offline. With 30 items it clears the list and requests 30 from the start;
     * with 10 or fewer it requests 10.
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
                // The spinner stops immediately; the reload shows the blocking dialog, since the
                // list is now empty.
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
