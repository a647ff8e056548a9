/*
 * Shows a currency picker. The list is read from a bundled raw JSON resource, and the entry whose
 * display name matches the "data" extra is pre-marked as selected before CurrencyAdapter renders
 * it. checkValidation returns the chosen Currency to the caller as the "data" extra with
 * RESULT_OK. The close icon finishes without a result.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.Utility.Utility;
import com.taltador.beans.Currency;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.tripplanner.adapter.CurrencyAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CurrencyActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private CurrencyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Currency> mCurrencyList = new ArrayList<>();
    private String mCurrency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_currency);
        mContext = this;
        // initView has to run before setRecycler, which reads the parsed list and the passed-in
        // name.
        initView();
        setRecycler();
    }

    private void initView() {
        mIvClose = findViewById(R.id.imv_close);
        mIvClose.setOnClickListener(this);
        String jsonString = new JSONResourceReader().getJsonString(getResources(), R.raw.currency);
        Type listType = new TypeToken<List<Currency>>() {
        }.getType();
        List<Currency> data = new Gson().fromJson(jsonString, listType);
        // Appends at the current end. The list is empty at this point, so it ends up holding
        // exactly the parsed entries.
        mCurrencyList.addAll(mCurrencyList.size(), data);
        if (getIntent().hasExtra("data")) {
            mCurrency = getIntent().getStringExtra("data");
        }
    }

    /**
     * A non-null currency is put into a result intent and the screen finishes. A null one leaves
     * the screen open with a toast asking for a selection.
     */
    public void checkValidation(Currency currency) {
        if (currency != null) {
            Intent intent = new Intent();
            intent.putExtra("data", currency);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Utility.showToast(mContext, getString(R.string.select_currency));
        }
    }

    private void setRecycler() {
        // Null is checked too, because getStringExtra returns null when the extra holds no string.
        // Matching ignores case, so "usd" marks "USD", and every entry with that name is marked.
        if (mCurrency != null && !mCurrency.isEmpty()) {
            for (Currency data : mCurrencyList) {
                if (data.getDisplayName().equalsIgnoreCase(mCurrency)) {
                    data.setSelected(true);
                }
            }
        }
        mRecyclerView = findViewById(R.id.rv_city_country);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CurrencyAdapter(mContext, mCurrencyList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imv_close) {
            // Closing sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
    }
}
