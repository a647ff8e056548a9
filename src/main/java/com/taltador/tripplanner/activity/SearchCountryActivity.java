/*
 * Loads the country list from the server as soon as the screen opens, feeds it to an autocomplete
 * field, and returns the chosen country to the caller. onCreate builds the views, then callCityApi
 * opens a progress dialog and posts to the country endpoint. On success, setData fills
 * mCountryList, attaches the adapter and shows the search row. Tapping a dropdown entry stores it
 * in countryData, and submit returns it only while it still matches the typed text. A failed
 * request, or an empty list, shows a toast and closes the screen.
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
import com.taltador.beans.CountryData;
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

/**
 * Finishes with RESULT_OK and the chosen CountryData under the "CountryData" extra; the close icon
 * finishes without setting a result, so the caller sees a cancelled result.
 */
public class SearchCountryActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imvClose;
    private AutoCompleteTextView etCountry;
    private Button btnSubmit;
    private RelativeLayout rlSearch;
    private ArrayAdapter<CountryData> mCountryAdapter;
    private Context mContext;
    /**
     * Backing list for the dropdown adapter; it starts empty and setData appends the server's
     * entries to it.
     */
    private ArrayList<CountryData> mCountryList = new ArrayList<>();
    private String mCountry;
    /**
     * Set only by a dropdown tap, so it stays null until the user picks an entry, which onClick
     * treats as an invalid selection.
     */
    private CountryData countryData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_country);
        initView();
        // Runs after initView because the success path uses rlSearch and etCountry.
        callCityApi();
    }

    private void initView() {
        imvClose = findViewById(R.id.imv_close);
        etCountry = findViewById(R.id.et_country);
        btnSubmit = findViewById(R.id.btn_submit);
        rlSearch = findViewById(R.id.rl_search);

        imvClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void callCityApi() {
        try {

            MyDialogProgress.open(mContext);
            // Posts an empty parameter map. The dialog opened above is closed by setData on
            // success, or by either failure callback, which also finishes the screen.
            new AqueryCall(this).postWithToken(ConstantUrl.GETCOUNTRY, new HashMap<>(), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String message) {
                    setData(result);
                }

                @Override
                public void onFailed(JSONObject result, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                    finish();
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                    finish();
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(JSONObject obj) {
        try {
            JSONObject jsonObject = obj.getJSONObject("CountryData");
            JSONArray jsonArray = jsonObject.getJSONArray("CountryDetail");
            // An empty CountryDetail array ends the screen with a toast rather than showing an
            // empty dropdown.
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<CountryData>>() {
                }.getType();
                List<CountryData> mArray = new Gson().fromJson(jsonArray.toString(), listType);
                // Inserting at the current size appends, so any entries already in the list stay
                // ahead of the new ones.
                mCountryList.addAll(mCountryList.size(), mArray);
                setAdapter();
                rlSearch.setVisibility(View.VISIBLE);
            } else {
                Utility.showToast(mContext, getString(R.string.error_no_country));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the dialog also closes when a key is missing and a
        // JSONException is caught.
        MyDialogProgress.close(mContext);
    }

    private void setAdapter() {
        // ArrayAdapter shows each CountryData by its toString() and filters on that text as the
        // user types.
        mCountryAdapter = new ArrayAdapter<CountryData>(mContext, android.R.layout.simple_dropdown_item_1line, mCountryList);
        etCountry.setAdapter(mCountryAdapter);
        etCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countryData = (CountryData) parent.getItemAtPosition(position);
                mCountry = countryData.getCountry();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                SearchCountryActivity.this.finish();
                break;
            case R.id.btn_submit:
                // Three checks run in order: empty text, no dropdown pick yet, then typed text
                // that no longer equals the picked country name, ignoring case. For example,
                // picking "India" and then editing the field to "Indi" keeps countryData set but
                // fails the third check.
                if (etCountry.getText().toString().isEmpty()) {
                    Utility.showToast(mContext, getString(R.string.select_country));
                } else if (countryData == null) {
                    Utility.showToast(mContext, getString(R.string.select_valid_country));
                } else if (!countryData.getCountry().equalsIgnoreCase(etCountry.getText().toString())) {
                    Utility.showToast(mContext, getString(R.string.select_valid_country));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("CountryData", countryData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
