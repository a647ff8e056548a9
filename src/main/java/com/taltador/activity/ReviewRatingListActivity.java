/*
 * Shows a paged list of ratings and reviews for the id passed in the launching intent, fetched
 * from a buddy or traveller endpoint depending on the stored user type. onCreate reads the extras
 * and calls initView, which wires the RecyclerView, its scroll listener and the retry button, then
 * requests the first page. Every request goes through getReviewRating, guarded by the shared
 * loading flag. Responses land in saveNotification or one of the failed overloads, and these end
 * in closeProgress. The list itself is the paging cursor: the next page starts from the last
 * loaded item's CreateOn.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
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
import com.taltador.adapter.ReviewListAdapter;
import com.taltador.beans.Review;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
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

public class ReviewRatingListActivity extends Methods {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ReviewListAdapter mAdapter;
    /**
     * Backing list handed to the adapter. It is only appended to and cleared, never replaced, so
     * notifyDataSetChanged is enough to show changes.
     */
    private ArrayList<Review> Arraylist=new ArrayList<>();
    private ProgressView progressDialog;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Gate for getReviewRating; true means a new request may start. It is cleared when a request
     * begins and set again after a non-empty page, by retry, on refresh or in
     * setUpRecyclerListener. An empty page or an error therefore stops scroll paging.
     */
    private boolean loading = true;
    /**
     * Page size of the first request only. refreshItems can raise it to the current list size, and
     * a successful response puts it back to 10.
     */
    private int createLimit=10;
    private String type,id;
    private LinearLayout llInternet;
    private Button btnRetry;
    private TextView  txtConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext=this;
        Utility.setContentView(mContext, R.layout.activity_review_rating_list);
        Utility.setUpToolbarWithColor(this, getString(R.string.notifications),0,false);
        // Missing extras, or a NullPointerException while reading them, show the error dialog
        // instead of loading the list.
        try {
            if (getIntent().getExtras() !=null)
            {
                type=getIntent().getExtras().getString("type");
                id=getIntent().getExtras().getString("Id");
                String heading = getIntent().getExtras().getString("HEADING");
                if(heading==null)
                    heading = getString(R.string.review);
                Utility.setUpToolbarWithColor(this, heading,0,false);
                initView();
            }else {
                ErrorMsg();
            }
        }catch (NullPointerException e)
        {
            e.printStackTrace();
            ErrorMsg();
        }
    }

    private void ErrorMsg() {
        new AlertBox(mContext).openMessageWithFinish(getString(R.string.something_wrong),"OK","",false);

    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_review);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter=new ReviewListAdapter(mContext,Arraylist,2);
        mRecyclerView.setAdapter(mAdapter);
        setUpRecyclerListener();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry must reopen the gate, since every failure path leaves loading false.
                loading=true;
                getReviewRating();
            }
        });
        getReviewRating();
    }

    private void getReviewRating()
    {
        // Ignores overlapping calls, such as a scroll event arriving while a page is still in
        // flight.
        if(!loading){
            return;
        }
        loading = false;
        if(Arraylist.isEmpty())
        {
            MyDialogProgress.open(mContext);
        }
        else
        {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }

        try{
            JSONObject object =new JSONObject();
            // Example: an empty list sends CreateOn "0" and Limit createLimit (10, or 25 after
            // refreshing 25 items); otherwise CreateOn is the last item's value and Limit is the
            // string "10".
            if (Arraylist.isEmpty()){
                object.put("CreateOn","0");
                object.put("Limit",createLimit);
            }else
            {
                object.put("CreateOn",Arraylist.get(Arraylist.size() - 1).getCreateOn());
                object.put("Limit","10");
            }
            object.put("type",type);
            object.put("BuddyId",id);
            // UserType "1" selects the buddy endpoint; any other stored value selects the
            // traveller one.
            String url = (Utility.getSharedPreferences(mContext, "UserType").equalsIgnoreCase("1")) ? ConstantUrl.RATINGREVIEWLIST_BUDDY : ConstantUrl.RATINGREVIEWLIST_TRAVELLER;
            new AqueryCall(ReviewRatingListActivity.this).postWithToken(url, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    if (createLimit!=10){
                        createLimit=10;
                    }
                    llInternet.setVisibility(View.GONE);
                    saveNotification(response,message);
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    failed(response,message);
                }

                @Override
                public void onException(int i, String s) {
                    failed(i,s);
                    closeProgress();
                }

            },false);
        }catch (Exception e)
        {
            e.printStackTrace();
            closeProgress();
        }
    }

    private void saveNotification(JSONObject response, String message) {
        try{
            JSONArray ratingDataList=response.getJSONObject("RatingReviewList").getJSONArray("RatingReview");
            // An empty array goes to failed, which clears loading and so ends scroll paging once
            // the data runs out.
            if (ratingDataList.length()>0){
                Type type = new TypeToken<List<Review>>() {}.getType();
                List<Review> finalReviewList = new Gson().fromJson(ratingDataList.toString(), type);
                Arraylist.addAll(Arraylist.size(), finalReviewList);
                loading=true;
            }
            else {
                failed(response,message);
            }
            mAdapter.notifyDataSetChanged();
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * Exception path: an empty list gets the full connection panel with retry, while a non-empty
     * one only gets a toast, so loaded reviews stay visible.
     */
    private void failed(int i, String s)
    {
        if(Arraylist.size()==0)
        {
            Utility.setMsg(mContext,llInternet,txtConnection,s,2,btnRetry);
        }
        else {
            Utility.showToast(mContext,s);
        }
        loading=false;
        closeProgress();
    }
    /**
     * Server-reported failure or empty page: the panel appears only when nothing is loaded, so
     * reaching the end of paging shows nothing.
     */
    private void failed(JSONObject response, String message)
    {
        if(Arraylist.size()==0)
        {
            Utility.setMsg(mContext,llInternet,txtConnection,message,2,btnRetry);
        }

        loading=false;
        closeProgress();
    }

    private void closeProgress() {
        try{
            MyDialogProgress.close(mContext);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        }catch (Exception e){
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
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getReviewRating();
                    loading = false;
                }
            }
        });
        setSwipeLayout();
    }

    private void refreshItems()
    {
        if(Utility.isConnectingToInternet(mContext)){
            // Example: with 25 items loaded, createLimit becomes 25, so the reload from CreateOn 0
            // returns as many rows as were shown; with 8 items it stays 10. Offline, nothing is
            // cleared.
            if (Arraylist.size()>10){
                createLimit=Arraylist.size();
            }else {
                createLimit=10;
            }
            loading = true;
            Arraylist.clear();
            getReviewRating();
        }
    }

    public void setSwipeLayout() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The layout is disabled, so the pull gesture does not call onRefresh; refreshItems is
        // reached through onNewIntent.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                        // Stops the spinner right after the request is issued, not when the data
                        // arrives.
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity reloads the list, but its extras are not read, so
        // type and id stay as before.
        refreshItems();
    }
}
