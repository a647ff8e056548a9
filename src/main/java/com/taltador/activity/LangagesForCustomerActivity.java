/*
 * Lets a customer choose languages and returns the choice to the calling screen. The caller must
 * pass a non-null "LanguageData" string extra: an empty string triggers a fetch from the server,
 * and any other value is parsed as a JSON array of Language. Both paths fill Arraylist, which
 * LanguageAdapter displays, and collect into selectedLanguage the ids of entries whose isSelected
 * is "1". changeData adds or removes ids as selections change. Save marks dataChange, serialises
 * the list and gathers the selected names, and finish attaches the result only in that case.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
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
import com.taltador.adapter.LanguageAdapter;
import com.taltador.beans.Language;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangagesForCustomerActivity extends AppCompatActivity {
    /**
     * Backing list for LanguageAdapter. Both load paths insert at index 0, ahead of any entries
     * already present.
     */
    private ArrayList<Language> Arraylist = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Context context;
    private MenuItem menuItem;
    private RecyclerView.Adapter mAdapter;
    private ProgressView progressDialog;
    /**
     * Language ids to return. The LinkedHashSet keeps insertion order and ignores an id that is
     * already present.
     */
    Set<String> selectedLanguage = new LinkedHashSet<>();
    /**
     * Display names gathered in setLanguage from entries still marked "1" in Arraylist, returned
     * as languagesString.
     */
    Set<String> selectedLanguageString = new LinkedHashSet<>();
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;
    /**
     * Set only by setLanguage. When it is false, finish sets no result.
     */
    private boolean dataChange = false;
    String json = "";
    String languageData = "";
    String languageString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_langages_for_customer);
        Utility.setUpToolbarWithColor(context, "", 0, false);

        // getExtras() and the LanguageData string must both be non-null, or this line or the
        // isEmpty check below throws.
        languageData = getIntent().getExtras().getString("LanguageData");
        initView();

        if (languageData.isEmpty()) {
            getFacilityLanguage();
        } else {
            setDataInView();
        }
    }

    private void initView() {

        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.match_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new LanguageAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the server fetch; new results are inserted ahead of anything
                // already listed.
                getFacilityLanguage();
            }
        });

    }


    private void getFacilityLanguage() {
        // closeProgress reverses both steps, stopping the bar and hiding it.
        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);
        HashMap<String, Object> mMap = new HashMap<>();
        // Posts an empty map. On success, the connection layout is hidden and the reply is parsed.
        new AqueryCall(this).postWithToken(ConstantUrl.GET_LANGUAGE_TRAVELLER, mMap, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                llInternet.setVisibility(View.GONE);
                saveFacilityLanguage(data, message);
            }

            @Override
            public void onFailed(JSONObject data, String message) {
                failed(data, message);
            }

            @Override
            public void onException(int code, String message) {
                failed(code, message);
                closeProgress();
            }
        }, false);
    }

    private void saveFacilityLanguage(JSONObject data, String message) {
        try {

            // Expects data.LanguageArr.language. A missing key throws JSONException, which is
            // logged, and the progress bar still closes below. An empty array skips parsing, but
            // the adapter is still notified.
            JSONObject jdata = data.getJSONObject("LanguageArr");
            JSONArray jMatchesArray = jdata.getJSONArray("language");

            if (jMatchesArray.length() > 0) {
                Type type = new TypeToken<List<Language>>() {
                }.getType();
                List<Language> fabListRequests = new Gson().fromJson(jMatchesArray.toString(), type);
                Arraylist.addAll(0, fabListRequests);


                // Walks the whole list, not only the new entries; ids already in the set are not
                // added twice.
                for (Language l : Arraylist) {
                    if (l.getIsSelected().equalsIgnoreCase("1")) {
                        selectedLanguage.add(l.getLanguageId());
                    }
                }
                setSelected();
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    private void failed(int ErrorCode, String ErrorMessage) {
        // With an empty list the message fills the connection layout with a retry button;
        // otherwise a toast shows it over the existing list.
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, ErrorMessage, 2, btnRetry);
        } else {
            Utility.showToast(context, ErrorMessage);
        }
        this.closeProgress();
    }

    /**
     * This method is used for set the failed msg to a layout
     *
     * @param data
     * @param msg
     */
    private void failed(JSONObject data, String msg) {
        // Unlike the overload that takes an error code, this one stays silent when entries are
        // already listed.
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        }

        this.closeProgress();
    }

    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
    }


    /**
     * Called with i == 1 to add an id, and with any other value to remove it. Removing an id that
     * is absent changes nothing.
     */
    public void changeData(int i, String languageId) {

        if (i == 1) {

            selectedLanguage.add(languageId);
        } else {
            selectedLanguage.remove(languageId);
        }

        setSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Refreshes the save item reference each time the menu is prepared.
            menuItem = menu.findItem(R.id.save);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.save) {

            // setLanguage ends by calling finish, and the item is still passed to the superclass
            // afterwards.
            setLanguage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setLanguage() {
        dataChange = true;
        // With an empty list, json keeps its initial empty string, and that value is returned as
        // LanguageData.
        if (!Arraylist.isEmpty()) {
            Gson gson = new Gson();
            json = gson.toJson(Arraylist);

        }
        for (Language l : Arraylist) {
            if (l.getIsSelected().equalsIgnoreCase("1")) {
                selectedLanguageString.add(l.getLanguage());
            }
        }
        finish();

    }

    @Override
    public void finish() {
        if (dataChange) {
            Intent intent = new Intent();
            // Ids and names are joined with commas. For example, ids 3 and 7 give "3,7", and an
            // empty set gives an empty string.
            intent.putExtra("data", TextUtils.join(",", selectedLanguage));
            intent.putExtra("LanguageData", json);
            intent.putExtra("languagesString", TextUtils.join(",", selectedLanguageString));
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    private void setSelected() {
    }

    public void setDataInView() {
        // Parses the LanguageData extra. Malformed JSON is logged and leaves the list empty, but
        // the adapter is then not notified.
        try {
            Type type = new TypeToken<List<Language>>() {
            }.getType();
            List<Language> fabListRequests = new Gson().fromJson(languageData, type);
            Arraylist.addAll(0, fabListRequests);
            for (Language obj : Arraylist) {
                if (obj.getIsSelected().equalsIgnoreCase("1")) {
                    selectedLanguage.add(obj.getLanguageId());
                }
            }
            mAdapter.notifyDataSetChanged();
            setSelected();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
