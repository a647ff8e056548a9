/*
 * Lets the user pick one city from a server-provided list in an autocomplete field and returns it
 * to the caller. onCreate starts callCityApi, whose reply setData turns into CityData items for
 * the adapter before the search area is shown; an empty list or a failed call closes the screen
 * instead. Choosing a suggestion stores it in cityData, and submit returns it under "CityData"
 * with RESULT_OK only when the typed text still equals that city's name, ignoring case.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCityActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private Button btnSubmit;
    private AutoCompleteTextView etCity;
    private ImageView imvClose;
    private ArrayAdapter<CityData> arrayAdapter;
    /**
     * Filled once from the server reply and used as the adapter's data.
     */
    private ArrayList<CityData> cityDataArrayList = new ArrayList<>();
    /**
     * Set only by choosing a suggestion; typing alone leaves the previous choice.
     */
    private CityData cityData;
    private String mCity;
    private RelativeLayout rlSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_city);
        initView();
        callCityApi();
    }

    private void initView() {
        imvClose = (ImageView) findViewById(R.id.imv_close);
        etCity = (AutoCompleteTextView) findViewById(R.id.et_city);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        imvClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void callCityApi() {
        try {
            MyDialogProgress.open(mContext);
            // The request body is an empty map.
            new AqueryCall(this).postWithToken(ConstantUrl.GETCITY, new HashMap(), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    setData(response);
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                    // The screen finishes without setting a result.
                    finish();
                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                    finish();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(JSONObject response) {
        try {
            // A missing key throws JSONException, which is logged; the dialog closes but the
            // search area stays hidden and the screen stays open.
            JSONArray jsonArray = response.getJSONObject("CityData").getJSONArray("CityDetail");
            if (jsonArray.length() > 0) {
                Type type = new TypeToken<List<CityData>>() {
                }.getType();
                Gson gson = new Gson();
                List<CityData> tempList = gson.fromJson(jsonArray.toString(), type);
                cityDataArrayList.addAll(cityDataArrayList.size(), tempList);
                setAdapter();
                rlSearch.setVisibility(View.VISIBLE);
            } else {
                Utility.showToast(mContext, getString(R.string.error_no_city));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyDialogProgress.close(mContext);
    }

    private void setAdapter() {
        // The dropdown shows and filters on each CityData's toString text.
        arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, cityDataArrayList);
        etCity.setAdapter(arrayAdapter);
        etCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from the filtered list the user saw, not from cityDataArrayList
                // by index.
                cityData = (CityData) parent.getItemAtPosition(position);
                mCity = cityData.getCityName();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Checked in order: empty text, no suggestion chosen, then text changed after
                // choosing.
                if (etCity.getText().toString().isEmpty()) {
                    Utility.showToast(mContext, getString(R.string.select_city));
                } else if (etCity == null || cityData == null) {
                    Utility.showToast(mContext, getString(R.string.select_valid_city));
                } else if (!cityData.getCityName().equalsIgnoreCase(etCity.getText().toString())) {
                    Utility.showToast(mContext, getString(R.string.select_valid_city));
                } else {
                    if (!etCity.getText().toString().isEmpty()) {
                        Intent i = new Intent();
                        // The caller reads the chosen city from the "CityData" extra.
                        i.putExtra("CityData", cityData);
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Utility.showToast(mContext, getString(R.string.select_city));
                    }
                }
                break;
            case R.id.imv_close:
                finish();
                break;
        }
    }
}
