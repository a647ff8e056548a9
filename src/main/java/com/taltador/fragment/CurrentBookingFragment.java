/*
 * Shows a paged list of bookings or buddies, fetched from one of two endpoints chosen by the
 * "type" argument, and loads more rows as the user scrolls to the end. getBuddy posts a request
 * keyed on a CreateOn cursor. saveBuddyList then appends the decoded page to the list the adapter
 * shows, and the failed methods report errors in a panel or a toast. The loading flag gates
 * requests: getBuddy clears it, a non-empty page sets it again, and an empty page or a failure
 * leaves it clear. It stays clear until retry, swipe refresh, removal of the last row or
 * onNewIntent sets it. Swipe refresh, adapter callbacks and activity results all edit the same
 * list in place.
 */
package com.taltador.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.MyBuddyHistoryActivity;
import com.taltador.adapter.MyBookingsAdapter;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateUniversal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentBookingFragment extends Fragment implements UpdateUniversal {
    private View view = null;
    private LinearLayout llInternet;
    private Button btnRetry;
    private TextView txtConnection;
    private Context context;
    private ProgressView progressDialog;
    /**
     * Backing list passed to the adapter; each add, remove or clear here is followed by
     * notifyDataSetChanged so the rows on screen match it.
     */
    private ArrayList<MyBuddy> Arraylist = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyBookingsAdapter mAdapter;
    /**
     * Starts true so that the first getBuddy from onCreateView is sent.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh or a new intent)
    // replaced is dropped.
    private int lastRequest;
    /**
     * type selects both the endpoint and the JSON key read from the reply; the other three are
     * scratch values of the scroll listener.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount, type;
    /**
     * Page size of the first request only; refreshItems raises it to the shown row count so a
     * refresh refetches as many rows as were visible, and a success resets it to 10.
     */
    private int createLimit = 10;
    private String url = "";
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current_booking, container, false);
        context = getActivity();
        // getArguments must carry an int "type"; without arguments this throws. Type 2 uses
        // MYBOOKING_BUDDY and any other value uses MYBUDDY_TRAVELLER.
        type = getArguments().getInt("type");
        initView();
        if (type == 2) {
            url = ConstantUrl.MYBOOKING_BUDDY;
        } else {
            url = ConstantUrl.MYBUDDY_TRAVELLER;
        }
        getBuddy();
        return view;
    }

    private void initView() {
        llInternet = view.findViewById(R.id.ll_internet);
        txtConnection = view.findViewById(R.id.no_internet_available);
        btnRetry = view.findViewById(R.id.btn_retry);
        progressDialog = view.findViewById(R.id.progress_pv_linear_colors);


        mRecyclerView = view.findViewById(R.id.recycler_my_buddy);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MyBookingsAdapter(context, Arraylist, this, type, 1);
        mRecyclerView.setAdapter(mAdapter);
        // Registering the listeners also sets loading true and wires swipe refresh.
        setUpRecyclerListener();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry re-arms loading because the failure that showed this button cleared it.
                loading = true;
                getBuddy();
            }
        });

    }

    private void getBuddy() {
        // Drops the call while a request is pending, or after an empty page or failure has ended
        // paging.
        if (!loading)
            return;
        loading = false;
        // An empty list gets the blocking MyDialogProgress; when rows are already shown, only the
        // inline ProgressView runs.
        if (Arraylist.isEmpty())
            MyDialogProgress.open(context);
        else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);

        }

        try {
            //json object
            JSONObject jsonObject = new JSONObject();
            // Paging is keyed on the CreateOn of the last row: "0" asks for the first page,
            // otherwise the last row's value is sent with a limit of 10.
            if (Arraylist.isEmpty()) {
                jsonObject.put("CreateOn", "0");
                jsonObject.put("Limit", createLimit);
            } else {
                jsonObject.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
                jsonObject.put("Limit", "10");
            }
            // Each request takes a new number that the callback compares with lastRequest.
            // Example: page request 3 is pending when a refresh sends request 4; reply 3 then
            // fails 3 != 4 and is dropped instead of being appended to the cleared list.
            final int request = ++lastRequest;
            new AqueryCall(getActivity()).postWithToken(url, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String msg) {
                    if (request != lastRequest) return;

                    // A refresh's enlarged limit applies only to the first reply after it.
                    if (createLimit != 10)
                        createLimit = 10;
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(object, msg);
                }

                @Override
                public void onFailed(JSONObject object, String msg) {
                    failed(object, msg);
                }

                @Override
                public void onException(int code, String msg) {
                    failed(code, msg);
                    closeProgress();
                }
            },true);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }

    }

    private void saveBuddyList(JSONObject object, String msg) {
        try {
            JSONArray jsonArray;
            // Type 1 replies carry rows under data.MyBuddyList, any other type under
            // data.MyBooking; a missing key throws JSONException, which skips the append but still
            // closes progress.
            JSONObject jsonObject = object.getJSONObject("data");
            if (type == 1)
                jsonArray = jsonObject.getJSONArray("MyBuddyList");
            else
                jsonArray = jsonObject.getJSONArray("MyBooking");
            if (jsonArray.length() > 0) {

                Type listType = new TypeToken<List<MyBuddy>>() {
                }.getType();
                List<MyBuddy> list = new Gson().fromJson(jsonArray.toString(), listType);

                // Appending at the end keeps the server's order, so the last row stays the cursor
                // for the next page.
                Arraylist.addAll(Arraylist.size(), list);
                loading = true;

                //Cancel the pending notification
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Cancels the notification with id 3 whenever a non-empty page arrives.
                if (mNotifyMgr != null)
                    mNotifyMgr.cancel(3);
            } else {
                // An empty page goes through failed: with no rows it shows msg in the error panel,
                // with rows it only clears loading, which ends paging.
                failed(object, msg);
            }
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * Used for exceptions: with no rows the message goes to the error panel with its retry button,
     * otherwise to a toast; paging stops until something re-arms loading.
     */
    private void failed(int code, String msg) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        else
            Utility.showToast(context, msg);
        loading = false;

        closeProgress();
    }

    /**
     * Used for server failures and empty pages; unlike the other overload it shows nothing when
     * rows already exist, so reaching the end of the list is silent.
     */
    private void failed(JSONObject object, String msg) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        loading = false;

        closeProgress();
    }

    /**
     * Closes both indicators because getBuddy may have opened either one; errors here are only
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

    public void setUpRecyclerListener() {
        loading = true;
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getBuddy();
                    loading = false;
                }

            }
        });
        setSwipeLayout();

    }

    /**
     * Removes a row by adapter position; when the last one goes, loading is re-armed and the first
     * page is fetched again with CreateOn "0".
     */
    public void updateList(int position) {

        Arraylist.remove(position);
        mAdapter.notifyDataSetChanged();

        if (Arraylist.size() == 0) {
            loading = true;
            getBuddy();
        }

    }

    private void refreshItems() {
        // Does nothing while offline, so the current rows stay. Example: 23 shown rows make the
        // first request ask for Limit 23, while 7 rows give Limit 10.
        if (Utility.isConnectingToInternet(context)) {
            if (Arraylist.size() > 10)
                createLimit = Arraylist.size();
            else
                createLimit = 10;
            loading = true;
            Arraylist.clear();
            mAdapter.notifyDataSetChanged();
            getBuddy();
        }

    }

    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
                // The swipe spinner is hidden at once; progress of the request shows through
                // getBuddy's own indicators.
                onItemsLoadComplete();
            }
        });
    }

    void onItemsLoadComplete() {

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(int request, int resultCode, Object object) {
        // request is used as the position of the row to drop. The host must be
        // MyBuddyHistoryActivity or the cast throws ClassCastException; it is then asked to
        // updatePastBooking.
        updateList(request);
        ((MyBuddyHistoryActivity) context).updatePastBooking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only results for request code 419 are handled; data must hold an int "position" extra,
        // and that row's request status is set to "1" in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 419) {
            if (Arraylist != null && Arraylist.size() > 0) {

                int position = data.getExtras().getInt("position");
                Arraylist.get(position).setRequestStatus("1");

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the host discard all rows and load the first page again; the new request number in
     * getBuddy drops any older reply still on its way.
     */
    public void onNewIntent() {
        loading = true;
        Arraylist.clear();
        mAdapter.notifyDataSetChanged();
        getBuddy();
    }
}
