/*
 * Lets the user pick serviceable cities. onCreate fetches the city list for a fixed country, fills
 * a RecyclerView through BuddyCityAdapter, and seeds selectedLanguage with the ids the reply marks
 * as selected. changeData adds or removes ids in that set, and setSelected shows the save menu
 * item only while the set is non-empty. Tapping save posts the ids joined by commas and closes the
 * screen on success. While the list is still empty, failures show a retry panel whose button
 * repeats the fetch.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.tripplanner.adapter.BuddyCityAdapter;
import com.taltador.tripplanner.model.CityCountryData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyCityActivity extends AppCompatActivity {
    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the cities given to the adapter in initView. saveFacilityLanguage adds to it and then
     * calls notifyDataSetChanged. Its size decides whether a failure fills the screen or stays
     * quiet.
     */
    private ArrayList<CityCountryData> Arraylist = new ArrayList<>();
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;
    private ProgressView progressDialog;
    /**
     * City ids, as strings, that are currently chosen. Because it is a set, adding an id twice
     * keeps one copy. Whether it is empty drives the save item, and its contents become the save
     * request's payload.
     */
    Set<String> selectedLanguage = new HashSet<>();
    /**
     * Stays null until onPrepareOptionsMenu runs, which is why setSelected checks it before use.
     */
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The no-title feature has to be requested before setContentView adds content, or the
        // framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buddy_languages);
        Utility.setUpToolbarWithColor(context, getString(R.string.select_city), 0, false);
        // initView must run first, because the fetch's callbacks use the progress view, the retry
        // panel and mAdapter that it assigns.
        initView();
        getFacilityLanguage();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = findViewById(R.id.match_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BuddyCityAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFacilityLanguage();
            }
        });
    }

    /**
     * Shows the linear progress bar and posts a fixed CountryId to the serviceable-city endpoint.
     * On success the retry panel is hidden and the reply is parsed. onFailed and onException both
     * end in a failed overload, which also stops the progress bar.
     */
    private void getFacilityLanguage() {
        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);
        JSONObject obj = new JSONObject();
        try {
            obj.put("CountryId", "101");

            new AqueryCall(this).postWithToken(ConstantUrl.GET_SERVICEABLE_CITY, obj, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    llInternet.setVisibility(View.GONE);
                    saveFacilityLanguage(object, message);
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    failed(object, message);
                }

                @Override
                public void onException(int errorCode, String message) {
                    failed(errorCode, message);
                    closeProgress();
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveFacilityLanguage(JSONObject object, String message) {
        try {
            // The reply must have the shape {"CityData":{"CityDetail":[...]}}. A missing key
            // throws JSONException, which is only logged, and the progress bar still closes below.
            JSONArray jsonArray = object.getJSONObject("CityData").getJSONArray("CityDetail");
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<CityCountryData>>() {
                }.getType();
                List<CityCountryData> data = new Gson().fromJson(jsonArray.toString(), listType);

                // New cities go in at index 0, ahead of anything already held. The scan below then
                // walks the whole list: for example, cities 3 and 7 with IsSelected "1" put "3"
                // and "7" into the set.
                Arraylist.addAll(0, data);

                for (CityCountryData item : Arraylist) {
                    // IsSelected is compared with "1" ignoring case; any other value leaves that
                    // city unselected.
                    if (item.getIsSelected().equalsIgnoreCase("1")) {
                        selectedLanguage.add(item.getCityId() + "");
                    }
                }
                setSelected();
            }
            // Runs even when the array is empty, so the list is redrawn either way.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeProgress();
    }

    /**
     * Used by onException. With nothing loaded, the message fills the full-screen panel with the
     * retry button; otherwise it is only shown as a toast.
     */
    private void failed(int errorCode, String message) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        } else {
            Utility.showToast(context, message);
        }
        closeProgress();
    }

    /**
     * Used by onFailed. Unlike the other overload, it shows nothing once cities are loaded and
     * only stops the progress bar.
     */
    private void failed(JSONObject object, String message) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        }
        closeProgress();
    }

    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Records a selection change: type 1 adds the id, and any other value removes it. The save
     * item is then re-evaluated. Removing an id that is not in the set changes nothing.
     */
    public void changeData(int type, String id) {
        if (type == 1) {
            selectedLanguage.add(id);
        } else {
            selectedLanguage.remove(id);
        }
        setSelected();
    }

    private void setSelected() {
        if (selectedLanguage.size() > 0) {
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        } else {
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // The save item is captured here and shown only while a city is selected.
            menuItem = menu.findItem(R.id.save);
            menuItem.setVisible(selectedLanguage.size() > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // This item can only be tapped while it is visible, which means at least one id is
            // selected.
            setLanguage();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the chosen ids under CityId as one comma-joined string, behind a modal progress
     * dialog. HashSet order is unspecified, so {"3","7"} may be sent as "3,7" or "7,3". On success
     * it shows a toast and finishes. On failure the screen stays open with the selection intact
     * for another try.
     */
    private void setLanguage() {
        MyDialogProgress.open(context);
        JSONObject obj = new JSONObject();
        try {
            obj.put("CityId", TextUtils.join(",", selectedLanguage));

            new AqueryCall(this).postWithToken(ConstantUrl.UPDATECITY, obj, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                    finish();
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                }

                @Override
                public void onException(int errorCode, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
