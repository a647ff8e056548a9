/*
 * Shows a searchable, paged list of city records with IATA codes and returns the one the user
 * submits to the calling screen. onCreate builds the views, fetches the first page and attaches
 * the text, search-key and scroll listeners. Each fetch posts the current list size as offset, and
 * the reply comes back through the RequestCallback methods, which append the rows or show an
 * error. The loading flag is shared by every path: it lets at most one new request start until a
 * reply re-enables it, and a failure leaves it off until a search, clear or retry sets it again.
 */
package com.taltador.tripplanner.activity;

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
import com.taltador.beans.CityCountryData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.tripplanner.adapter.IATAListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IATACodeActivity extends AppCompatActivity implements View.OnClickListener, RequestCallback {

    /**
     * Record handed back by Submit; while it is null, Submit only shows a toast.
     */
    public CityCountryData mSelectData;
    private LinearLayout llSearchDetail;
    private EditText etSearch;
    private ImageView mIvClose;
    private Button btnCancel,btnSubmit;
    private Context mContext;
    private IATAListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<CityCountryData> mCityCountry = new ArrayList<>();
    private TextView tvLabelSearch, tvErrorMsg,tvConnection;
    private LinearLayout llInternet;
    private int visibleItemCount;
    private LinearLayoutManager mLayoutManager;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Page size sent as "Limit"; every request and reply uses 10.
     */
    private int limit = 10;
    /**
     * True means callCityApi may start a request; callCityApi clears it, and only a non-empty page
     * sets it back.
     */
    private boolean loading = true;
    private ProgressView progressDialog;
    /**
     * Sent as "SearchKey"; empty asks for the unfiltered list.
     */
    private String mSearch = "";
    private CardView cvLocation;
    private int type;
    private Button btnRetry;
 public String mCurrency;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_country_city);
        mContext = this;
        initView();

        // Cleared so that pressing Submit before anything is selected reaches the toast branch of
        // checkValidation.
        mSelectData = null;
    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        tvConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        tvLabelSearch = (TextView) findViewById(R.id.tv_label_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        llSearchDetail = (LinearLayout) findViewById(R.id.ll_search_detail);
        tvErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        cvLocation = (CardView) findViewById(R.id.cv_location);
        mIvClose = (ImageView) findViewById(R.id.imv_close);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        // mCurrency is read only when a "CountryId" extra is present, and its value comes from the
        // "data" extra.
        if (getIntent().hasExtra("CountryId")) {
            mCurrency = getIntent().getStringExtra("data");

        }



            etSearch.setHint(getString(R.string.label_search_city));

        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);


        // Must run before the listeners are attached, because the text watcher and search action
        // both use mAdapter, which this creates, and it also starts the first fetch.
        setRecyclerview();

        setTextChangeListener();
        // Sets loading back to true after the first fetch has cleared it, so a scroll can request
        // another page.
        setUpRecyclerListener();
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    private void setTextChangeListener() {

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Search text was cleared: reload the full list
                if (mAdapter != null && charSequence != null) {
                    // before is the number of characters replaced; text that is now empty with
                    // before > 0 means the field was deleted to empty, not that it started empty.
                    if (charSequence.toString().isEmpty() && before > 0) {
                        loading = true;
                        mSearch = "";
                        mCityCountry.clear();
                        mAdapter.notifyDataSetChanged();
                        callCityApi();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        // A new search empties the list so that the next offset is 0 and the
                        // results replace, not extend, the old rows.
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


    private void setRecyclerview() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_city_country);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new IATAListAdapter(mContext, mCityCountry);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        callCityApi();

    }


    /**
     * Offset is the number of rows already held, so pages append: after two pages of 10 the next
     * request asks for offset 20.
     */
    private void callCityApi() {
        if (!loading) {
            return;
        }
        loading = false;
        // The detail area is hidden only for the very first unfiltered load, before any row
        // exists.
        if (mCityCountry.size() == 0 &&     mSearch.isEmpty()) {
            llSearchDetail.setVisibility(View.GONE);
        }
        tvErrorMsg.setVisibility(View.GONE);
        llInternet.setVisibility(View.GONE);

        try {
            // An empty list gets the full-screen progress dialog; a later page shows only the
            // inline bar at the list's foot.
            if (mCityCountry.isEmpty())
            MyDialogProgress.open(mContext);
            else {
                progressDialog.start();
                progressDialog.setVisibility(View.VISIBLE);
            }

            String url = ConstantUrl.GET_IATA;

            JSONObject object = new JSONObject();
            object.put("offset", mCityCountry.size());
            object.put("Limit", limit);
            object.put("SearchKey", mSearch);

            // The reply is delivered to this activity's onSuccess, onFailed or onException.
            new AqueryCall(this).postWithToken(url, object, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setData(JSONObject jsonObject, String msg) {
        try {
            // Expects an object "CityData" holding an array "CityDetail"; if either is missing a
            // JSONException is thrown and the screen closes.
            JSONArray jsonArray = jsonObject.getJSONObject("CityData").getJSONArray("CityDetail");
            if (jsonArray != null && jsonArray.length() > 0) {
                Type listType = new TypeToken<List<CityCountryData>>() {
                }.getType();
                List<CityCountryData> cityCountryData = new Gson().fromJson(jsonArray.toString(), listType);

                // New rows go after the existing ones, matching the offset that was requested.
                mCityCountry.addAll(mCityCountry.size(), cityCountryData);
                limit = 10;
                try{
                // Rescans the whole list after each page, marking every row whose IATA equals the
                // "data" extra ignoring case, so "abc" matches "ABC".
                if (getIntent().hasExtra("data") ) {

                    for (CityCountryData data : mCityCountry) {

                            if (data.getIATA().equalsIgnoreCase(getIntent().getStringExtra("data")) ) {
                                data.setSelected(true);

                        }
                    }

                }}  catch (Exception e){
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                llInternet.setVisibility(View.GONE);
                llSearchDetail.setVisibility(View.VISIBLE);
                cvLocation.setVisibility(View.VISIBLE);
                closeProgress();
                // Only a page with rows re-enables paging.
                loading = true;
            } else {
                // An empty page counts as failure; once the list holds rows, failed shows nothing
                // and just stops paging, which is how the end of the list is reached.
                failed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            closeProgress();
            finish();
        }
    }

    /**
     * Both indicators are closed whichever one callCityApi opened.
     */
    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
        MyDialogProgress.close(mContext);

    }

    /**
     * Messages appear only when no rows are loaded: an unfiltered load shows the retry panel, a
     * search shows the no-result text plus a toast when msg is the connection string.
     */
    private void failed(String msg) {
        if (mCityCountry.size() == 0) {
            if (mSearch.isEmpty()) {
                Utility.setMsg(mContext, llInternet, tvConnection, msg, 2, btnRetry);
            } else {
                showMessage(true, mSearch);
                if (msg.equalsIgnoreCase(mContext.getString(R.string.connection))) {
                    Utility.noInternetToast(mContext);
                }
            }

        }
        closeProgress();
        // Keeps scrolling from firing more requests until a search, clear or retry sets loading
        // again.
        loading = false;
        cvLocation.setVisibility(View.VISIBLE);
    }

    /**
     * With show true, puts the searched text into the no-result message; otherwise hides it.
     */
    public void showMessage(boolean show, String mSearch) {
        if (show) {
            tvErrorMsg.setText(mContext.getString(R.string.label_no_result, mSearch));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else {
            tvErrorMsg.setVisibility(View.GONE);
            if (mCityCountry != null) {
                if (mCityCountry.isEmpty()) {
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                checkValidation(mSelectData);
                break;
            // Falls through to the cancel case, so the close icon also finishes without a result.
            case R.id.imv_close:

            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_retry:
                checkConnection();
                break;
        }
    }

    /**
     * A non-null record is returned under the "data" extra with RESULT_OK and the screen closes;
     * null shows a prompt instead.
     */
    public void checkValidation(CityCountryData cityCountryData) {

        if (cityCountryData != null) {

            Intent intent = new Intent();
            intent.putExtra("data", cityCountryData);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            // type 3 picks the country prompt; any other value picks the city prompt.
            String message = type == 3 ? getString(R.string.select_country) : getString(R.string.select_city);

            Utility.showToast(mContext, message);
        }


    }


    /**
     * Retry re-enables loading and empties the list so the request starts again at offset 0,
     * keeping the current search text.
     */
    private void checkConnection() {
        loading = true;
        if (Utility.isConnectingToInternet(mContext)) {
            mCityCountry.clear();
            callCityApi();
        } else {
            Utility.isConnectingToInternet(mContext);
        }
    }


    @Override
    public void onSuccess(JSONObject jsonObject, String msg) {
        setData(jsonObject, msg);
    }

    @Override
    public void onFailed(JSONObject jsonObject, String msg) {
        failed(msg);
        loading = false;
    }

    @Override
    public void onException(int statusCode, String error) {

        failed(error);
        loading = false;
    }

    public void setUpRecyclerListener() {
        loading = true;
        // Runs on every scroll event, in either direction, and asks for the next page once the
        // last row is on screen.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {


                    // With 10 rows, the first visible at position 3 and 7 children shown, 3 + 7 =
                    // 10 reaches the total and a page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        callCityApi();
                        // Set false here too, so further scroll events during the request start
                        // nothing.
                        loading = false;


                    }
                }
            }
        });
    }


}
