package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.FacilityListAdapter;
import com.taltador.beans.FacilityDetail;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facility requests of one booking ("RequestId" extra), one section per request date. Buddies
 * (UserType "1") and travellers read the history from their own endpoint. When the server refuses
 * or has no request to show, its message is shown and the screen closes.
 */
public class BookingDetailActivity extends Methods {

    private Context context;
    private String requestId;
    private RecyclerView mRecyclerView;
    private FacilityListAdapter mAdapter;
    private ArrayList<FacilityDetail> facilityDetails = new ArrayList<>();
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_booking_detail);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_booking_detail), 0, false);
        requestId = getIntent().getStringExtra("RequestId");
        initView();
        getFacilityHistory();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        mRecyclerView = findViewById(R.id.rc_booking_detail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FacilityListAdapter(context, facilityDetails);
        mRecyclerView.setAdapter(mAdapter);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isConnectingToInternet(context))
                    getFacilityHistory();
                else
                    Utility.showToast(context, getString(R.string.connection));
            }
        });
    }

    private void getFacilityHistory() {
        MyDialogProgress.open(context);
        llInternet.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject();
            object.put("RequestId", requestId);
            String url = Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")
                    ? ConstantUrl.FACILITYREQUESTHISTORY_BUDDY : ConstantUrl.FACILITYREQUESTHISTORY_TRAVELLER;
            new AqueryCall(BookingDetailActivity.this).postWithToken(url, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    MyDialogProgress.close(context);
                    saveFacilityHistory(response, message);
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    MyDialogProgress.close(context);
                    new AlertBox(context).openMessageWithFinish(message, getString(R.string.ok), "", false);
                }

                @Override
                public void onException(int code, String message) {
                    MyDialogProgress.close(context);
                    Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
            MyDialogProgress.close(context);
        }
    }

    /**
     * Reads data.FacilityDetail. An empty history ends like a refusal: the server's message (or
     * ours when it sends none), then the screen closes.
     */
    private void saveFacilityHistory(JSONObject response, String message) {
        try {
            JSONArray jsonArray = response.getJSONObject("data").getJSONArray("FacilityDetail");
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<FacilityDetail>>() {
                }.getType();
                List<FacilityDetail> list = new Gson().fromJson(jsonArray.toString(), listType);
                facilityDetails.clear();
                facilityDetails.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                new AlertBox(context).openMessageWithFinish(message.isEmpty() ? getString(R.string.label_no_facility_history) : message,
                        getString(R.string.ok));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new AlertBox(context).openMessageWithFinish(getString(R.string.something_wrong), getString(R.string.ok));
        }
    }
}
