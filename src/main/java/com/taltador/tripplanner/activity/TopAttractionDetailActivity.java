package com.taltador.tripplanner.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.adapter.PlacesImageAdapter;
import com.taltador.tripplanner.model.Places;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attraction, by its place id ("data"): its photos to swipe through, name, rating, number of
 * reviews and address, from the places details service.
 */
public class TopAttractionDetailActivity extends Methods {
    private Context mContext;
    private String placeId;
    private ViewPager vpPlace;
    private TextView tvName, tvRating, tvReview, tvAddress;
    private LinearLayout llDetail, llInternet;
    private TextView txtConnection;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_top_attraction_detail);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_top_attractions), 0, false);
        placeId = getIntent().getStringExtra("data");
        initView();
        getDetail();
    }

    private void initView() {
        vpPlace = findViewById(R.id.vp_place);
        tvName = findViewById(R.id.tv_spot_title);
        tvRating = findViewById(R.id.tv_rating);
        tvReview = findViewById(R.id.tv_review);
        tvAddress = findViewById(R.id.tv_address);
        llDetail = findViewById(R.id.ll_detail);
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetail();
            }
        });
    }

    private void getDetail() {
        MyDialogProgress.open(mContext);
        llInternet.setVisibility(View.GONE);
        String url = ConstantUrl.PLACES_DETAIL + "placeid=" + placeId + "&key=" + Constant.API_KEY_VALUE;
        new AQuery(mContext).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Utility.printLog("url " + url + " result....." + json);
                MyDialogProgress.close(mContext);
                try {
                    if (json == null) {
                        failed(Utility.nullCase(mContext, status, -101));
                    } else if (json.getString(Constant.STATUS).equals(Constant.OK)) {
                        setData(new Gson().fromJson(json.getJSONObject("result").toString(), Places.class));
                    } else {
                        failed(TopAttractionListActivity.placesError(mContext, json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed(getString(R.string.something_wrong));
                }
            }
        });
    }

    private void setData(Places places) {
        tvName.setText(places.getName());
        tvRating.setText(places.getRating());
        tvReview.setText(getString(R.string.label_reviews, places.getUser_ratings_total()));
        tvAddress.setText(places.getFormatted_address());
        if (places.getPhotos() != null && !places.getPhotos().isEmpty()) {
            vpPlace.setAdapter(new PlacesImageAdapter(mContext, places.getPhotos()));
            vpPlace.setVisibility(View.VISIBLE);
        } else {
            vpPlace.setVisibility(View.GONE);
        }
        llDetail.setVisibility(View.VISIBLE);
    }

    /**
     * The message takes the screen's place, with a retry button.
     */
    private void failed(String msg) {
        llDetail.setVisibility(View.GONE);
        Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
    }
}
