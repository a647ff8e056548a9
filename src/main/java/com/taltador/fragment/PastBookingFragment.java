/*
 * Shows a paged list of booking history, fetched from one of two endpoints chosen by the "type"
 * argument, and loads more rows as the user scrolls to the end. getPastBookings posts a request
 * keyed on a CreateOn cursor. saveBuddyList appends the decoded page to the list the adapter
 * shows, and the failed methods report errors in a panel or a toast. The loading flag gates
 * requests: each request clears it and a non-empty page sets it again. An empty page or a failure
 * keeps it clear until retry, swipe refresh, refreshList or removal of the last row.
 */
package com.taltador.fragment;

import android.content.Context;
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
import com.taltador.adapter.MyPastBookingsAdapter;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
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

public class PastBookingFragment extends Fragment implements UpdateUniversal {
    private View view = null;
    private LinearLayout llInternet;
    private Button btnRetry;
    private TextView txtConnection;
    private Context context;
    private ProgressView progressDialog;
    /**
     * Backing list passed to the adapter; each add, remove or clear here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MyBuddy> Arraylist = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyPastBookingsAdapter mAdapter;
    /**
     * Starts true so that the first getPastBookings from onCreateView is sent.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh)
    // replaced is dropped.
    private int lastRequest;
    private int pastVisiblesItems, visibleItemCount, totalItemCount, type;
    /**
     * First-page limit; a refresh sets it to the shown row count when that exceeds 10, and a
     * success restores 10.
     */
    private int createLimit = 10;
    private String url = "";

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current_booking, container, false);
        context = getActivity();
        // Arguments must hold an int "type"; 2 selects BOOKINGHISTORY_BUDDY and anything else
        // BOOKINGHISTORY_TRAVELLER.
        type = getArguments().getInt("type");
        initView();
        if (type == 2)
            url = ConstantUrl.BOOKINGHISTORY_BUDDY;
        else
            url = ConstantUrl.BOOKINGHISTORY_TRAVELLER;
        getPastBookings();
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
        mAdapter = new MyPastBookingsAdapter(context, Arraylist, this, type, 2);
        mRecyclerView.setAdapter(mAdapter);
        // Registering the listeners also sets loading true and wires swipe refresh.
        setUpRecyclerListener();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry re-arms loading because the failure that showed this button cleared it.
                loading = true;
                getPastBookings();
            }
        });


    }

    private void getPastBookings() {
        // Ignored while a request is pending, or once an empty page or failure has ended paging.
        if (!loading)
            return;
        loading = false;
        // Unlike the current bookings list, only the inline ProgressView is used, even for the
        // first page.
        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);

        try {
            //json object
            JSONObject jsonObject = new JSONObject();
            // "0" asks for the first page; later pages send the last row's CreateOn as the cursor
            // with a limit of 10.
            if (Arraylist.isEmpty()) {
                jsonObject.put("CreateOn", "0");
                jsonObject.put("Limit", createLimit);
            } else {
                jsonObject.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
                jsonObject.put("Limit", "10");
            }
            // Each request gets a new number; a reply whose number is no longer lastRequest is
            // dropped. Example: page request 5 is pending when a refresh sends 6; reply 5 is then
            // ignored rather than appended to the cleared list.
            final int request = ++lastRequest;
            new AqueryCall(getActivity()).postWithToken(url, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String msg) {
                    if (request != lastRequest) return;

                    // The enlarged refresh limit covers only the first reply after a refresh.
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
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }

    }

    private void saveBuddyList(JSONObject object, String msg) {
        try {
            JSONArray jsonArray;
            // Rows are read from HistoryList.bookinghistory at the top level of the reply; if
            // either key is missing, the JSONException is logged, nothing is appended and progress
            // still closes.
            JSONObject jsonObject = object.getJSONObject("HistoryList");
            jsonArray = jsonObject.getJSONArray("bookinghistory");
            if (jsonArray.length() > 0) {

                Type listType = new TypeToken<List<MyBuddy>>() {
                }.getType();
                List<MyBuddy> list = new Gson().fromJson(jsonArray.toString(), listType);

                // Appending at the end keeps the server's order, so the last row remains the
                // paging cursor.
                Arraylist.addAll(Arraylist.size(), list);
                loading = true;

            } else {
                // An empty page counts as a failure: with no rows it fills the error panel,
                // otherwise it silently ends paging.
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
     * otherwise to a toast.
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
     * Used for server failures and empty pages; nothing is shown when rows already exist.
     */
    private void failed(JSONObject object, String msg) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        loading = false;

        closeProgress();
    }

    private void closeProgress() {
        try {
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
                    getPastBookings();
                    loading = false;
                }

            }
        });
        setSwipeLayout();

    }

    /**
     * Removes a row by adapter position; when none remain, loading is re-armed and the first page
     * is fetched again.
     */
    public void updateList(int position) {

        Arraylist.remove(position);
        mAdapter.notifyDataSetChanged();

        if (Arraylist.size() == 0) {
            loading = true;
            getPastBookings();
        }

    }

    private void refreshItems() {
        // Does nothing offline. Example: 15 shown rows make the refresh ask for Limit 15, while 4
        // rows give Limit 10.
        if (Utility.isConnectingToInternet(context)) {
            if (Arraylist.size() > 10)
                createLimit = Arraylist.size();
            else
                createLimit = 10;
            loading = true;
            Arraylist.clear();
            mAdapter.notifyDataSetChanged();
            getPastBookings();
        }

    }

    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
                // The swipe spinner is hidden at once; the request shows its progress through the
                // inline ProgressView.
                onItemsLoadComplete();
            }
        });
    }

    void onItemsLoadComplete() {

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(int request, int resultCode, Object object) {

    }

    /**
     * Lets the host reload from the first page, with the same offline check as a swipe.
     */
    public void refreshList() {
        refreshItems();
    }
}
