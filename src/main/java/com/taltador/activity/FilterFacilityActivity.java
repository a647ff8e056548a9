/*
 * Lets the user pick facilities for a filter. The list comes from the JSON passed in as
 * "facilitydata" or, when that is empty, from a token-authenticated server request. Both paths
 * parse it with Gson into Arraylist and collect the ids whose isSelected is "1" into
 * selectedFacility, and changeData then adds or removes ids. The save menu item serializes the
 * whole list back to JSON and gathers the names of flagged items, and finish() returns ids, JSON
 * and names with RESULT_OK. Leaving any other way sets no result.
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
import com.taltador.adapter.FacilityAdapter;
import com.taltador.beans.Facilty;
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

public class FilterFacilityActivity extends AppCompatActivity {

    private Context mContext;
    private TextView txtConnection;
    private Button btnRetry;
    private ProgressView progressDialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Backing list shared with FacilityAdapter; call notifyDataSetChanged after changing it.
     */
    private ArrayList<Facilty> Arraylist = new ArrayList<>();

    /**
     * Selected facility ids. LinkedHashSet drops duplicates and keeps insertion order, so ids
     * added as 3 then 7 join to "3,7".
     */
    Set<String> selectedFacility = new LinkedHashSet<>();

    /**
     * Names of selected facilities, filled only when saving.
     */
    Set<String> selectedFacilityString = new LinkedHashSet<>();

    private MenuItem menuItem;
    /**
     * Set only by the save action; finish() returns a result just when it is true.
     */
    private boolean dataChange = false;
    /**
     * JSON of the whole list. It stays empty if the list is empty at save time, and the next
     * launch then fetches from the server again.
     */
    String json = "";
    private LinearLayout llInternet;
    String mFacilityData = "";
    String languageString="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reuses the language selection layout, which provides the list, progress and retry views
        // looked up in initView.
        setContentView(R.layout.activity_langages_for_customer);


        /*Set up Toolbar */
        Utility.setUpToolbarWithColor(mContext, getString(R.string.select_facility), 0, false);
        // Expects extras with a "facilitydata" string; FilterActivity passes its stored facility
        // JSON here.
        mFacilityData = getIntent().getExtras().getString("facilitydata");

        // Views and adapter must exist before either load path fills the list.
        initView();
        if (mFacilityData.isEmpty()) {

            getFacility();
        } else {
            setDataInView();
        }
    }


    /*initialization of view */
    private void initView() {

        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);

        mRecyclerView = (RecyclerView) findViewById(R.id.match_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FacilityAdapter(mContext, Arraylist);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        // Retry simply repeats the server request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            getFacility();
            }
        });
    }


    private void getFacility() {

        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);
        // No body parameters are sent; the empty map is passed as is.
        HashMap<String, Object> hmapValue = new HashMap<String, Object>();

        new AqueryCall(this).postWithToken(ConstantUrl.GET_LANGUAGE_TRAVELLER, hmapValue, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response, String message) {
                // Hides the no-connection panel that a previous failure may have shown.
                llInternet.setVisibility(View.GONE);
                saveFacilityLanguage(response, message);
            }

            @Override
            public void onFailed(JSONObject response, String message) {
                failed(response, message);

            }

            @Override
            public void onException(int number, String message) {
                failed(number, message);
                closeProgress();
            }
        }, false);
    }

    private void saveFacilityLanguage(JSONObject jObject, String message) {
        try {
            // Expects the list under FacilityArr.facilty; a missing key throws JSONException,
            // which is printed and leaves the list unchanged.
            JSONArray jArray = jObject.getJSONObject("FacilityArr").getJSONArray("facilty");
            if (jArray.length() > 0) {
                Type type = new TypeToken<List<Facilty>>() {
                }.getType();
                List<Facilty> list = new Gson().fromJson(jArray.toString(), type);
                // Inserts at the front, ahead of anything already in the list.
                Arraylist.addAll(0, list);
                for (Facilty facilty : Arraylist) {
                    if (facilty.getIsSelected().equalsIgnoreCase("1")) {
                        selectedFacility.add(facilty.getFaciltityId());
                    }
                }
                setSelected();
            }
            // Runs even for an empty array, so the adapter always redraws after a response.
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeProgress();
    }

    /**
     * With nothing loaded yet, the in-layout message with its retry button is shown; otherwise
     * only a toast appears, keeping the loaded list visible.
     */
    private void failed(int number, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(mContext, llInternet, txtConnection, message, 2, btnRetry);
        else
            Utility.showToast(mContext, message);
        closeProgress();
    }

    /**
     * Server-reported failure: the message panel is shown only when the list is empty, with no
     * toast otherwise.
     */
    private void failed(JSONObject jObject, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(mContext, llInternet, txtConnection, message, 2, btnRetry);
        closeProgress();
    }


    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Called with 1 to add an id to the selection and with any other value to remove it; removing
     * an absent id does nothing.
     */
    public void changeData(int isChecked, String id) {
        if (isChecked == 1) {
            selectedFacility.add(id);
        } else {
            selectedFacility.remove(id);
        }
        setSelected();
    }

    private void setSelected() {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menuItem = menu.findItem(R.id.save);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            setFacility();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saving marks the result for return, snapshots the list as JSON and collects names from each
     * item's isSelected flag. The names therefore follow the item flags, while the ids come from
     * selectedFacility.
     */
    private void setFacility() {
        dataChange = true;
        if (!Arraylist.isEmpty()) {
            json = new Gson().toJson(Arraylist);
        }
        for (Facilty facilty : Arraylist) {
            if (facilty.getIsSelected().equalsIgnoreCase("1")) {
                selectedFacilityString.add(facilty.getFacility());
            }
        }
        finish();
    }

    @Override
    public void finish() {
        if (dataChange) {
            Intent intent = new Intent();
            // Ids and names are comma-joined, and an empty set gives an empty string.
            intent.putExtra("data", TextUtils.join(",", selectedFacility));
            intent.putExtra("facilitydata", json);
            intent.putExtra("facilityString", TextUtils.join(",", selectedFacilityString));
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


    /**
     * Rebuilds the list from the JSON passed in; malformed JSON is printed and the list stays
     * empty.
     */
    public void setDataInView() {
        try {
            Type type = new TypeToken<List<Facilty>>() {
            }.getType();
            List<Facilty> list = new Gson().fromJson(mFacilityData, type);
            Arraylist.addAll(0, list);
            for (Facilty facilty : Arraylist) {
                if (facilty.getIsSelected().equalsIgnoreCase("1")) {
                    selectedFacility.add(facilty.getFaciltityId());
                }
            }
            mAdapter.notifyDataSetChanged();
            setSelected();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
