/*
 * Lets the user pick one city, country or reservation type and returns it to the caller. The
 * integer extra "type" chooses the labels, endpoint, request body and response array. Types 1, 3
 * and 4 post an empty body, 2, 5 and 6 send offset, Limit and SearchKey, and only type 6 pages on
 * scroll and searches on the server. callCityApi, gated by the shared loading flag, posts with
 * this activity as the callback; onSuccess goes to setData, which appends items and marks the
 * preselected one, and failures go to failed. Submit returns mSelectData as the "data" extra.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.CityCountryAdapter;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountryCity extends AppCompatActivity implements View.OnClickListener, RequestCallback {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<CityCountryData> mCityCountry = new ArrayList<>();

    private CityCountryAdapter mAdapter;
    /**
     * Picker mode from the "type" extra. It decides the labels, search behaviour, URL, body fields
     * and which JSON array setData reads.
     */
    private int type;
    private ProgressView progressDialog;
    /**
     * Sent as CountryId only for type 2; stays 0 when the extra is absent.
     */
    private int countryId = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    private int limit = 10;
    /**
     * Request gate shared by callCityApi, the scroll listener and the search handlers. It is
     * cleared when a request starts and set again after a non-empty page, or by a new search,
     * clearing the box, or retry.
     */
    private boolean loading = true;
    /**
     * Server search key sent as SearchKey; empty means no filter. It also decides which
     * empty-result message failed shows.
     */
    private String mSearch = "";
    private LinearLayout llInternet,llSearchDetail;
    private Button btnRetry;
    private TextView tvConnection,tvLabelSearch,tvErrorMsg;
    private EditText etSearch;
    private Button btnSubmit,btnCancel;
    private CardView cvLocation;
    private ImageView mIvClose;
    /**
     * Current choice returned by Submit; while null, Submit shows a toast instead of finishing.
     */
    public CityCountryData mSelectData;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_select_country_city);
        mContext = this;
        initView();
        // Starts empty; marking a row selected in setData does not set this field.
        mSelectData = null;
    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        tvConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvLabelSearch = (TextView) findViewById(R.id.tv_label_search);
        etSearch =  findViewById(R.id.et_search);
        llSearchDetail = (LinearLayout) findViewById(R.id.ll_search_detail);
        tvErrorMsg = findViewById(R.id.tv_error_msg);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        cvLocation = findViewById(R.id.cv_location);
        mIvClose = findViewById(R.id.imv_close);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        // Missing extras keep the defaults countryId 0 and id null.
        if (getIntent().hasExtra("CountryId")) {
            countryId = getIntent().getIntExtra("CountryId",0);
        }
        if (getIntent().hasExtra("Id")) {
            id = getIntent().getStringExtra("Id");
        }

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type",0);
        } else {
            finish();
        }
        // Types 4 and 5 hide the search box entirely; types 2 and 6 keep the default label.
        if (type == 1) {
            tvLabelSearch.setText(getString(R.string.label_select_destination));
            etSearch.setHint(getString(R.string.label_search_city));
        }
        if (type == 2 || type == 6) {
            etSearch.setHint(getString(R.string.label_search_city));
        }
        if(type==4){
            tvLabelSearch.setText(getString(R.string.label_select_type_));
            etSearch.setVisibility(View.GONE);
        }
        if(type==5){
            tvLabelSearch.setText(getString(R.string.label_select_destination));
            etSearch.setVisibility(View.GONE);
        }
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        setRecyclerview();
        setTextChangeListener();
        // Only type 6 gets scroll paging and a search key on the keyboard; the other types show
        // whatever their first request returns.
        if (type == 6) {
            setUpRecyclerListener();
            etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    private void setTextChangeListener() {
        // Types 1–3 filter the loaded list locally through the adapter filter. The other types
        // refetch from the first page only when the box is cleared (before > 0 and the text is empty), which resets
        // SearchKey to empty.
        if(type != 1 && type != 2 && type != 3)
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null && s != null) {
                    // Example: deleting all of "par" gives an empty string with before 3, which
                    // refetches; typing never does.
                    if(s.toString().isEmpty() && before > 0) {
                        loading = true;
                        mSearch = "";
                        mCityCountry.clear();
                        mAdapter.notifyDataSetChanged();
                        callCityApi();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        else
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null && s != null) {
                    // No request is sent here; matching is left to the adapter's filter.
                    mAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search action starts a fresh server search: the typed text replaces mSearch and the
        // list restarts from offset 0. Returning true consumes the action.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearch = etSearch.getText().toString();
                    loading = true;
                    mCityCountry.clear();
                    mAdapter.notifyDataSetChanged();
                    callCityApi();
                    return true;
                }
                return false;
            }
        });
    }

    private void setRecyclerview()
    {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_city_country);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CityCountryAdapter(mContext,mCityCountry,type);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        // The first request is sent only after mAdapter exists, so the callbacks can notify it.
        callCityApi();
    }

    private void callCityApi() {
        // Skips calls while a request is outstanding or after paging has stopped.
        if (!loading) {
            return;
        }
        loading=false;

        // Hides the search area only for the first unfiltered load, so a search with no results
        // keeps the box visible for another try.
        if(mCityCountry.size()==0 && mSearch.isEmpty()){
            llSearchDetail.setVisibility(View.GONE);
        }
        tvErrorMsg.setVisibility(View.GONE);
        llInternet.setVisibility(View.GONE);
        try {
            // Full-screen dialog for the first page, inline bar when adding to a non-empty list.
            if(mCityCountry.isEmpty()){
                MyDialogProgress.open(mContext);
            }else {
                progressDialog.start();
                progressDialog.setVisibility(View.VISIBLE);
            }
            String URL = "";
            JSONObject object = null;
            if(type == 2){
                object = new JSONObject();
                object.put("CountryId", countryId);
                URL = ConstantUrl.GETCITY_BUDDY;
            }

            if(type == 1){
                URL = ConstantUrl.GETCITY;
            }

            if(type == 3){
                URL = ConstantUrl.GETCOUNTRY;
            }
            if(type == 4){
                URL = ConstantUrl.RESERVATION_TYPE;
            }
            if(type == 5){
                URL = ConstantUrl.GET_SERVICEABLE_CITY_T;
            }
            if(type == 6){
                URL = ConstantUrl.GLOBAL_CITY;
            }
            // Example for type 6 with 20 items loaded and key "ro": offset 20, Limit 10, SearchKey
            // "ro", plus Id. Type 2 adds these fields to the CountryId object built above.
            if(type == 2 || type == 5 || type == 6)
            {
                if (object == null) {
                    object = new JSONObject();
                }
                object.put("Id",id);
                object.put("offset", mCityCountry.size());
                object.put("Limit", limit);
                object.put("SearchKey", mSearch);
            }

            // Types 1, 3 and 4 have no body object, so they post an empty map instead.
            if(object != null) {
                new AqueryCall(SelectCountryCity.this).postWithToken(URL,object,SelectCountryCity.this,false);
            }else {
                new AqueryCall(SelectCountryCity.this).postWithToken(URL, new HashMap<String,Object>(),SelectCountryCity.this,false);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setData(JSONObject jsonObject,String message) {
        try{
            JSONArray mLanguageArray = null;

            // Each type reads its array from a different wrapper. A type not listed leaves the
            // array null and is handled as a failure.
            if (type == 1 || type == 2){
                mLanguageArray=jsonObject.getJSONObject("CityData").getJSONArray("CityDetail");

            }else if(type == 3){
                mLanguageArray=jsonObject.getJSONObject("CountryData").getJSONArray("CountryDetail");
            }
            else if(type == 4){
                mLanguageArray=jsonObject.getJSONObject("Data").getJSONArray("reservationtype");
            }
            else if(type ==6)
            {
                mLanguageArray=jsonObject.getJSONObject("CityData").getJSONArray("CityDetail");
            } else if(type ==5)
            {
                mLanguageArray=jsonObject.getJSONObject("CityData").getJSONArray("CityDetail");
            }
            if (mLanguageArray!= null && mLanguageArray.length()>0){
                Type listType = new TypeToken<List<CityCountryData>>() {}.getType();
                List<CityCountryData> finalLanguageDataList = new Gson().fromJson(mLanguageArray.toString(), listType);
                mCityCountry.addAll(mCityCountry.size(), finalLanguageDataList);
                limit=10;
                try {
                    // The caller's "data" extra marks the preselected row. For type 4 it is a
                    // reservation type name compared case-insensitively; for every other type it
                    // is an int compared with getCityId. The whole list is rescanned after each
                    // page, so a match arriving on a later page is still marked.
                    if(getIntent().hasExtra("data")) {
                        for (CityCountryData cd : mCityCountry) {
                            if (type != 4) {
                                if (cd.getCityId() == getIntent().getIntExtra("data", -1))
                                    cd.setSelected(true);
                            } else {
                                if (cd.getReservationType().equalsIgnoreCase(getIntent().getStringExtra("data")))
                                    cd.setSelected(true);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                llInternet.setVisibility(View.GONE);
                llSearchDetail.setVisibility(View.VISIBLE);
                cvLocation.setVisibility(View.VISIBLE);
                closeProgress();
                // Reopened last, after the list and views are updated, so the next scroll can
                // fetch another page.
                loading = true;
            }
            else {
                failed(message);
            }
        }catch (JSONException e)
        {
            // A response of unexpected shape closes the picker without setting a result.
            e.printStackTrace();
            closeProgress();
            finish();
        }
    }

    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
        MyDialogProgress.close(mContext);
    }

    private void failed(String message)
    {
        // With an empty list and no search, shows the connection panel with retry. With a search,
        // it shows the no-result text naming the key, plus a toast when the message is the
        // connection string. With items already loaded nothing is shown, so the end of paging
        // stays silent.
        if(mCityCountry.size()==0){
            if(mSearch.isEmpty()){
                Utility.setMsg(mContext,llInternet,tvConnection,message,2,btnRetry);
            }else {
                showMessage(true,mSearch);
                if (message.equalsIgnoreCase(mContext.getString(R.string.connection))){
                    Utility.noInternetToast(mContext);
                }
            }
        }

        closeProgress();
        // Clearing the gate stops scroll paging until a new search, a cleared box or retry reopens
        // it.
        loading=false;
        cvLocation.setVisibility(View.VISIBLE);
    }

    public void showMessage(boolean isNoCity,String searchText) {
        if (isNoCity) {
            tvErrorMsg.setText(mContext.getString(R.string.label_no_result,searchText));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else {
            tvErrorMsg.setVisibility(View.GONE);
            if (mCityCountry!= null) {
                mCityCountry.isEmpty();
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_submit:
                checkValidation(mSelectData);
                break;
            case R.id.btn_cancel:
            case R.id.imv_close:
                finish();
                break;
            case R.id.btn_retry:
                checkConnection();
                break;
        }
    }

    /**
     * Returns the choice in the "data" extra with RESULT_OK. With nothing chosen the picker stays
     * open, and the toast asks for a country in type 3 and a city otherwise.
     */
    public void checkValidation(CityCountryData data){
        if (data != null){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data",data);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }else{
            Utility.showToast(mContext,getString(type == 3 ? R.string.select_country : R.string.select_city));
        }

    }

    private void checkConnection() {
        // Retry reopens the gate and, when online, clears the list and reloads from offset 0.
        loading=true;
        if (Utility.isConnectingToInternet(mContext)) {
            mCityCountry.clear();
            callCityApi();
        }
        else {
            Utility.isConnectingToInternet(mContext);
        }

    }

    @Override
    public void onSuccess(JSONObject response, String message) {
        setData(response,message);
    }

    @Override
    public void onFailed(JSONObject response, String message) {
        failed(message);
        loading = false;
    }

    @Override
    public void onException(int i, String s) {
        failed(s);
        loading = false;
    }

    /**
     * Registered only for type 6. It fires when the last visible row reaches the item count, e.g.
     * 4 rows from position 6 with 10 items gives 10 >= 10, and requests the next offset.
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
                    callCityApi();
                    loading = false;
                }
            }
        });
    }
}
