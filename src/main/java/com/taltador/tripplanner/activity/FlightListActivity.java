/*
 * Shows flight search results in a list and lets the user re-sort or limit stopovers through a
 * filter dialog. Startup runs onCreate, initView and setUpRecyclerListener, which ends in callAPI;
 * callAPI builds the request URL from the intent's "data" extra plus sort parameters and fetches
 * it asynchronously with AQuery. A successful response goes to saveDetail, which parses the "data"
 * array with Gson into mFlightList and refreshes the adapter; errors go to one of the failed
 * overloads. The filter dialog writes filter, stopover and isFilterApply, then
 * dialogDismissAPICall clears the list and fetches again. mFlightList and the loading flag are
 * shared by the scroll listener, the callbacks and the dialog.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.adapter.FlightListAdapter;
import com.taltador.tripplanner.model.TravelPayoutError;
import com.taltador.tripplanner.model.kiwi.Flights;
import com.taltador.tripplanner.model.kiwi.KiwiError;
import com.taltador.tripplanner.model.kiwi.KiwiErrorMessage;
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

public class FlightListActivity extends Methods {

    /*Travelpayout Main*/
    private Context mContext;
    /**
     * Read from the "searchId" extra and sent only as the "uuid" parameter in callAPITravelPayout.
     */
    private String searchId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRcAttraction;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private ProgressView progressDialog;
    private FlightListAdapter mHotelAdapter;
    private Button btnRetry;
    /**
     * This same instance is handed to the adapter in initView and is only ever cleared or appended
     * to, each time followed by notifyDataSetChanged.
     */
    private ArrayList<Flights> mFlightList = new ArrayList<>();
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Set true before a fetch and after results arrive; the scroll listener and both failed
     * overloads set it false, and callAPITravelPayout returns early while it is false.
     */
    private boolean loading = true;
    /**
     * counter counts delayed retries: callAPITravelPayout retries while it is below 2 and resets
     * it to 0 once it gives up.
     */
    private int createLimit = 5, counter = 0;
    private TextView tvToolbarTitle;

    /*Filter view*/
    private Dialog dd;
    private LinearLayout llQuality, llPrice, llDate, llDuration, llDirect, llIndirect;
    private AppCompatRadioButton rbQuality, rbPrice, rbDate, rbDuration, rbDirect, rbIndirect;
    private Button btnSubmit;
    /**
     * Starts as "duration", the same sort callAPI sends when no filter has been applied, so the
     * dialog first opens with Duration selected.
     */
    private String filter = "duration";
    /**
     * Only the value 0 is sent, as max_stopovers; any other value, such as the default 2, sends no
     * stopover limit.
     */
    private int stopover = 2;
    /**
     * isCheckedDirectOn guards the direct/indirect listener against its own nested callbacks;
     * isFilterApply makes callAPI send filter and stopover instead of the default sort.
     */
    private boolean
            isCheckedOn = true, isCheckedDirectOn = true, isFilterApply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = FlightListActivity.this;
        Utility.setContentView(mContext, R.layout.activity_hotel_list);
        Utility.setUpToolbarWithColor(FlightListActivity.this, "", 0, false);
        initView();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        progressDialog = findViewById(R.id.progress_pv_linear_colors);
        btnRetry = findViewById(R.id.btn_retry);
        tvToolbarTitle = findViewById(R.id.toolbar_title);

        // currency and the "is_round_trip" flag (false when absent) go to the adapter; the
        // "hashmap" extra is used only as toolbar text.
        searchId = getIntent().getStringExtra("searchId");
        String currency = getIntent().getStringExtra("currency");
        if (getIntent().hasExtra("hashmap")) {
            tvToolbarTitle.setText(getIntent().getStringExtra("hashmap"));
        }
        mRcAttraction = findViewById(R.id.rc_hotel);
        mHotelAdapter = new FlightListAdapter(mContext, mFlightList, currency, getIntent().getBooleanExtra("is_round_trip", false));
        mLayoutManager = new LinearLayoutManager(mContext);
        mRcAttraction.setLayoutManager(mLayoutManager);
        mRcAttraction.setAdapter(mHotelAdapter);
        mRcAttraction.setNestedScrollingEnabled(false);
        mRcAttraction.setHasFixedSize(true);
        // callAPI does not check loading itself, so a retry always starts a new request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading = true;
                callAPI();
            }
        });
        setUpRecyclerListener();
    }

    public void setUpRecyclerListener() {
        loading = true;
        // When the last item comes into view, loading becomes false; e.g. 5 visible children from
        // position 15 with 20 items gives 5 + 15 >= 20. No further fetch is started from here.
        mRcAttraction.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                    }
                }
            }
        });
        // The swipe layout is set up before the first request so the refresh listener is in place
        // either way.
        setSwipeLayout();
        callAPI();
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is turned off, so the listener below does not fire from user swipes
        // while this stays disabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
                // The request is asynchronous, so the spinner is stopped right away, before the
                // new results arrive.
                onItemsLoadComplete();
            }
        });
    }

    private void refreshItems() {
        if (Utility.isConnectingToInternet(mContext)) {
            loading = true;
            // The list is emptied first so the fresh results replace the old ones instead of being
            // appended after them.
            mFlightList.clear();
            callAPI();
        } else {
            Utility.noInternetToast(mContext);
        }
    }

    private void callAPI() {
        try {
            if (getIntent() != null) {
                // Without a "data" extra nothing is requested and no progress dialog opens.
                if (getIntent().hasExtra("data")) {
                    MyDialogProgress.open(mContext);
                    String data = getIntent().getStringExtra("data");
                    String query = "";
                    // The extra is appended unchanged after the base URL, and the encoded sort map
                    // follows after an "&"; e.g. with filter "price" and stopover 0 the map holds
                    // sort=price and max_stopovers=0, while with stopover 2 it holds only sort.
                    query = ConstantUrl.FLIGHT_LIST_API_KIWI + data;
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    if (!isFilterApply) {
                        hashMap.put("sort", "duration");
                        query = query + "&" + Utility.urlEncodeUTF8(hashMap);
                    } else {
                        hashMap.put("sort", filter);
                        if (stopover == 0) {
                            hashMap.put("max_stopovers", stopover);
                        }
                        query = query + "&" + Utility.urlEncodeUTF8(hashMap);
                    }
                    AjaxCallback<JSONObject> jsonCallback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            Utility.printLog("Url " + url + " result....." + json);
                            try {
                                // saveDetail closes the progress views itself, so this branch
                                // needs no closeProgress call.
                                if (status.getCode() == 200 && json != null) {
                                    saveDetail(json);
                                } else if (!status.getError().isEmpty()) {
                                    KiwiError mError = new Gson().fromJson(status.getError().toString(), KiwiError.class);
                                    failed(mError.getMessage().get(0).getErrors().get(0));
                                    closeProgress();
                                } else {
                                    failed(nullCase(status, -101));
                                    closeProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed(nullCase(status, -101));
                                MyDialogProgress.close(mContext);
                            }
                        }
                    };
                    AQuery aQuery = new AQuery(mContext);
                    // The header is attached to the callback object and sent with the request that
                    // uses it.
                    jsonCallback.header("apikey", "YOUR_KIWI_API_KEY");
                    aQuery.ajax(query, JSONObject.class, jsonCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyDialogProgress.close(mContext);

        }
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches results for searchId; the first page blocks with the progress dialog, later pages
     * show the inline progress bar instead. loading is cleared on entry so overlapping calls
     * return early.
     */
    private void callAPITravelPayout() {
        if (!loading) {
            return;
        }
        loading = false;
        if (mFlightList.isEmpty()) {
            if (!MyDialogProgress.isOpen(mContext))
                MyDialogProgress.open(mContext);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("uuid", searchId);
        String query = ConstantUrl.FLIGHT_SEARCH_RESULT + Utility.urlEncodeUTF8(hashMap);
        AjaxCallback<JSONArray> jsonCallback = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                Utility.printLog("url " + url + " result....." + json);
                try {
                    // A non-null array only closes the progress views; its contents are not
                    // stored.
                    if (json != null) {
                        closeProgress();
                    } else if (!status.getError().isEmpty()) {
                        // On the first two errors a retry is scheduled 15 seconds later; on the
                        // third the error body is parsed and shown and the counter starts over.
                        if (counter < 2) {
                            loading = true;
                            createHandler();
                        } else {
                            TravelPayoutError mError = new Gson().fromJson(status.getError().toString(), TravelPayoutError.class);
                            failed(mError.getMessage());
                            counter = 0;
                            closeProgress();
                        }
                    } else {
                        failed(nullCase(status, -101));
                        closeProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgress();
                }
            }
        };
        AQuery aQuery = new AQuery(mContext);

        aQuery.ajax(query, null, JSONArray.class, jsonCallback);
    }

    /**
     * Appends the parsed flights to the end of mFlightList. An empty array leads to the "no
     * result" message, which appears only while the list is still empty. A missing "data" key is
     * only logged; the progress views still close.
     */
    private void saveDetail(JSONObject response) {
        try {
            JSONArray mainArray = response.getJSONArray("data");
            if (mainArray.length() > 0) {
                Type foundListType = new TypeToken<List<Flights>>() {
                }.getType();
                List<Flights> foundApps = new Gson().fromJson(mainArray.toString(), foundListType);
                mFlightList.addAll(mFlightList.size(), foundApps);
                loading = true;
                llInternet.setVisibility(View.GONE);
            } else {
                failed(response, getString(R.string.error_no_result_found));
            }
            mHotelAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * A status code equal to i (callers pass -101) picks the connection message; any other code
     * picks the generic error message.
     */
    private String nullCase(AjaxStatus status, int i) {
        String msg = "";
        if (status.getCode() == i) {
            msg = getApplicationContext().getString(R.string.connection);
        } else {
            msg = getApplicationContext().getString(R.string.something_wrong);
        }
        return msg;
    }

    /**
     * errorJsonObj is not read. Unlike failed(String), nothing is shown once the list already
     * holds flights.
     */
    private void failed(JSONObject errorJsonObj, String msg) {
        if (mFlightList.size() == 0)
            Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
        loading = false;
        closeProgress();
    }

    /**
     * Closes both the dialog and the inline bar, since either may be showing; any exception from
     * either is caught and logged.
     */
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
     * With no flights loaded, the message fills the list area together with the retry button;
     * otherwise the list stays and a toast shows the message.
     */
    private void failed(String msg) {
        if (mFlightList.size() == 0)
            Utility.setMsg(mContext, llInternet, txtConnection, msg, 2, btnRetry);
        else
            Utility.showToast(mContext, msg);
        loading = false;
        closeProgress();
    }

    /**
     * new Handler() binds to the calling thread's looper, and the runnable fires once after 15,000
     * ms, then increments counter and clears anything else pending on that handler.
     */
    private void createHandler() {
        try {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAPI();
                    counter++;
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                }
            }, 15 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            MyDialogProgress.close(mContext);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deals, menu);
        // Hides the first item of the shared deals menu, leaving the filter item.
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When Utility.buttonClickTime() returns false the selection is dropped and false is
        // returned, so quick repeated taps open nothing.
        if (!Utility.buttonClickTime()) {
            return false;
        } else {
            if (item.getItemId() == R.id.menu_filter) {
                openDialogForHotel();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog and its listeners once, on first use, and reuses them; every call then
     * resets the radio buttons from filter and stopover.
     */
    private void openDialogForHotel() {
        try {
            if (dd == null) {
                dd = new Dialog(FlightListActivity.this);
                // requestFeature must run before setContentView, or Android throws when the
                // content is added.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.dialog_sorting_flight);

                Window window = dd.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                dd.setCancelable(true);

                llQuality = dd.findViewById(R.id.ll_quality);
                llPrice = dd.findViewById(R.id.ll_price);
                llDate = dd.findViewById(R.id.ll_date);
                llDuration = dd.findViewById(R.id.ll_duration);

                llDirect = dd.findViewById(R.id.ll_direct);
                llIndirect = dd.findViewById(R.id.ll_indirect);

                rbQuality = dd.findViewById(R.id.rb_quality);
                rbPrice = dd.findViewById(R.id.rb_price);
                rbDate = dd.findViewById(R.id.rb_date);
                rbDuration = dd.findViewById(R.id.rb_duration);

                rbDirect = dd.findViewById(R.id.rb_direct);
                rbIndirect = dd.findViewById(R.id.rb_indirect);

                btnSubmit = dd.findViewById(R.id.btn_submit);


                ImageView imvClose;
                imvClose = dd.findViewById(R.id.imv_close);
                imvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dd.dismiss();
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks run in order, so if more than one were checked the later one
                        // would win; the listener below keeps only one of the four checked.
                        if (rbQuality.isChecked()) {
                            filter = "quality";
                        }
                        if (rbPrice.isChecked()) {
                            filter = "price";
                        }
                        if (rbDate.isChecked()) {
                            filter = "date";
                        }
                        if (rbDuration.isChecked()) {
                            filter = "duration";

                        }

                        if (rbIndirect.isChecked()) {
                            stopover = 2;
                        }
                        // Checked after indirect, so direct wins if both were checked.
                        if (rbDirect.isChecked()) {
                            stopover = 0;
                        }
                        dd.dismiss();
                        // Set before the refetch so callAPI sends the chosen sort and stopover.
                        isFilterApply = true;
                        dialogDismissAPICall();
                    }
                });

                // Makes the four sort buttons act as one single-choice group; the unchecking calls
                // re-enter this listener with false, which does nothing.
                CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean bool) {
                        if (bool) {
                            isCheckedOn = false;
                            if (button == rbDate) {
                                rbDuration.setChecked(false);
                                rbPrice.setChecked(false);
                                rbQuality.setChecked(false);
                            }
                            if (button == rbDuration) {
                                rbDate.setChecked(false);
                                rbPrice.setChecked(false);
                                rbQuality.setChecked(false);
                            }
                            if (button == rbPrice) {
                                rbDate.setChecked(false);
                                rbDuration.setChecked(false);
                                rbQuality.setChecked(false);
                            }
                            if (button == rbQuality) {
                                rbDate.setChecked(false);
                                rbDuration.setChecked(false);
                                rbPrice.setChecked(false);
                            }
                        }
                    }
                };
                CompoundButton.OnCheckedChangeListener listenerDirict = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean bool) {
                        // Guard against re-entry while unchecking the opposite option
                        if (isCheckedDirectOn) {
                            isCheckedDirectOn = false;

                            // This runs on unchecking as well as checking; e.g. checking rbDirect
                            // unchecks rbIndirect, whose nested callback is skipped because the
                            // flag is false at that moment.
                            if (button == rbDirect) {
                                rbIndirect.setChecked(false);
                            }
                            if (button == rbIndirect) {
                                rbDirect.setChecked(false);
                            }
                            isCheckedDirectOn = true;
                        }
                    }
                };

                rbDate.setOnCheckedChangeListener(listener);
                rbDuration.setOnCheckedChangeListener(listener);
                rbPrice.setOnCheckedChangeListener(listener);
                rbQuality.setOnCheckedChangeListener(listener);
                rbIndirect.setOnCheckedChangeListener(listenerDirict);
                rbDirect.setOnCheckedChangeListener(listenerDirict);
            }
            // Everything is unchecked first so the buttons match the current values even if the
            // user changed them and then closed the dialog without submitting.
            rbIndirect.setChecked(false);
            rbDirect.setChecked(false);
            rbQuality.setChecked(false);
            rbPrice.setChecked(false);
            rbDuration.setChecked(false);
            rbDate.setChecked(false);

            if (filter.equalsIgnoreCase("price")) {
                rbPrice.setChecked(true);
            }
            if (filter.equalsIgnoreCase("duration")) {
                rbDuration.setChecked(true);
            }
            if (filter.equalsIgnoreCase("date")) {
                rbDate.setChecked(true);
            }
            if (filter.equalsIgnoreCase("quality")) {
                rbQuality.setChecked(true);
            }
            // stopover 0 selects Direct; any value above 0, like the default 2, selects Indirect.
            if (stopover == 0) {
                rbDirect.setChecked(true);
            }
            if (stopover > 0) {
                rbIndirect.setChecked(true);
            }
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Old results disappear at once while the new request runs, and the next response fills the
     * emptied list.
     */
    private void dialogDismissAPICall() {
        mFlightList.clear();
        mHotelAdapter.notifyDataSetChanged();
        loading = true;
        callAPI();
    }
}
