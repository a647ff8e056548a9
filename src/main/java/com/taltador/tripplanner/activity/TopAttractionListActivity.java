package com.taltador.tripplanner.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.adapter.TopAttractionListAdapter;
import com.taltador.tripplanner.model.Places;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top attractions of the trip planner's city ("data"), from a places text search. The search
 * answers a page at a time; a page that has more after it carries a next_page_token, and the next
 * page is the same search with that token added.
 */
public class TopAttractionListActivity extends Methods {
    private Context mContext;
    private RecyclerView mRcAttraction;
    private LinearLayoutManager mLayoutManager;
    private TopAttractionListAdapter mAdapter;
    private ArrayList<Places> mPlacesList = new ArrayList<>();
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;
    private ProgressView progressDialog;
    /**
     * Gate for callAPI: cleared when a request starts, set again only by a page that names a next
     * one, or by retry.
     */
    private boolean loading = true;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private String searchUrl = "";
    private String nextPageToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_top_attraction_list);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_top_attractions), 0, false);
        CityCountryData data = getIntent().getParcelableExtra("data");
        try {
            searchUrl = ConstantUrl.PLACES_SEARCH + "query="
                    + URLEncoder.encode("top attractions in " + data.getCityName(), "UTF-8")
                    + "&key=" + Constant.API_KEY_VALUE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        initView();
        callAPI();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = findViewById(R.id.progress_pv_linear_colors);
        mRcAttraction = findViewById(R.id.rc_attraction);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRcAttraction.setLayoutManager(mLayoutManager);
        mAdapter = new TopAttractionListAdapter(mContext, mPlacesList);
        mRcAttraction.setAdapter(mAdapter);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading = true;
                callAPI();
            }
        });
        mRcAttraction.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    callAPI();
                }
            }
        });
    }

    private void callAPI() {
        if (!loading) {
            return;
        }
        loading = false;
        llInternet.setVisibility(View.GONE);
        String url = searchUrl;
        if (mPlacesList.isEmpty()) {
            MyDialogProgress.open(mContext);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
            url = searchUrl + "&pagetoken=" + nextPageToken;
        }
        new AQuery(mContext).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Utility.printLog("url " + url + " result....." + json);
                try {
                    if (json == null) {
                        failed(Utility.nullCase(mContext, status, -101));
                    } else if (json.getString(Constant.STATUS).equals(Constant.OK)) {
                        savePlaces(json);
                    } else {
                        failed(placesError(mContext, json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed(getString(R.string.something_wrong));
                }
            }
        });
    }

    private void savePlaces(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray(Constant.RESULTS);
        Type listType = new TypeToken<List<Places>>() {
        }.getType();
        List<Places> list = new Gson().fromJson(jsonArray.toString(), listType);
        mPlacesList.addAll(mPlacesList.size(), list);
        mAdapter.notifyDataSetChanged();
        nextPageToken = json.optString(Constant.NEXT_PAGE_TOKEN, "");
        // Paging goes on only while the answer names a next page.
        loading = !nextPageToken.isEmpty();
        if (mPlacesList.isEmpty()) {
            failed(getString(R.string.no_result_found));
        }
        closeProgress();
    }

    /**
     * With nothing listed the message replaces the list, with a retry button; otherwise a toast.
     */
    private void failed(String msg) {
        if (mPlacesList.size() == 0) {
            Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
        } else {
            Utility.showToast(mContext, msg);
        }
        loading = false;
        closeProgress();
    }

    private void closeProgress() {
        try {
            MyDialogProgress.close(mContext);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message for a places answer whose "status" is not OK. A refused key shows the service's
     * own error_message when it sends one.
     */
    static String placesError(Context context, JSONObject json) throws JSONException {
        String status = json.getString(Constant.STATUS);
        if (status.equals(Constant.ZERO_RESULTS)) {
            return context.getString(R.string.no_result_found);
        } else if (status.equals(Constant.OVER_QUERY_LIMIT)) {
            return context.getString(R.string.error_places_over_query_limit);
        } else if (status.equals(Constant.REQUEST_DENIED)) {
            return json.optString(Constant.ERROR_MESSAGE, context.getString(R.string.error_places_request_denied));
        } else if (status.equals(Constant.INVALID_REQUEST)) {
            return context.getString(R.string.error_places_invalid_request);
        } else if (status.equals(Constant.UNKNOWN_ERROR)) {
            return context.getString(R.string.error_places_unknown);
        }
        return context.getString(R.string.something_wrong);
    }
}
