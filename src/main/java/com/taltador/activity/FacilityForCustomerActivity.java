/*
 * Lets the user pick facilities for one buddy request and send the picks to the server. onCreate
 * reads the buddy and its list position from the launching intent, sets up the list, then loads
 * facilities by the buddy's UniqueId. Parsed rows are prepended to Arraylist, the list the adapter
 * was built with. The public changeData keeps selectedLanguage, and the save item is shown only
 * while that set is non-empty. Saving posts every row marked "1", and on success finish hands the
 * position back with RESULT_OK.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityForCustomerActivity extends AppCompatActivity {

    private Context context;
    private Button btnRetry;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private ProgressView progressDialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Facility rows passed to FacilityAdapter at creation. Every load adds to this same instance
     * and then calls notifyDataSetChanged instead of swapping in a new list.
     */
    private ArrayList<Facilty> Arraylist = new ArrayList<>();
    /**
     * Scratch list that setLanguage rebuilds on each save from the rows whose isSelected is "1".
     */
    private ArrayList<Facilty> selectedFacilities = new ArrayList<>();
    /**
     * Ids ticked so far, and the size of this set alone decides whether the save item is visible.
     * Being a set, a repeated add of the same id has no effect.
     */
    Set<String> selectedLanguage = new LinkedHashSet<>();
    Set<String> selectedLanguageString = new LinkedHashSet<>();
    /**
     * The save item, cached by onPrepareOptionsMenu. It stays null until the menu is first
     * prepared, which is why setSelected checks it.
     */
    private MenuItem menuItem;
    /**
     * Set only after a successful submit, and finish reads it to decide whether to return a
     * result.
     */
    private boolean dataChange = false;
    /**
     * Last JSON built by setLanguage, kept between saves.
     */
    String json = "";
    /**
     * Source text that setDataInView parses as a Facilty list.
     */
    String languageData = "";
    String languageString = "";
    int position;
    MyBuddy myBuddy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_langages_for_customer);
        Utility.setUpToolbarWithColor(context, getString(R.string.select_facility), 0, false);

        // Both extras are read without null checks, so the launching intent must carry a Bundle
        // with a MyBuddy parcelable under "data". The "position" value is the caller's row index
        // and is echoed back on success; it reads as 0 when absent.
        myBuddy = getIntent().getExtras().getParcelable("data");
        position = getIntent().getExtras().getInt("position");

        // initView must run first, because getFacilityLanguage uses progressDialog and its
        // callbacks use llInternet and mAdapter.
        initView();
        getFacilityLanguage();
    }


    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.match_list);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FacilityAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
        // Retry reruns the same load. Rows that already loaded stay, and a new success prepends
        // its rows again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFacilityLanguage();
            }
        });

    }

    /**
     * Shows the inline progress bar, then posts {"UniqueId": buddy id}. Success hides the
     * no-connection panel before parsing, and both failure paths go to a failed overload, which
     * closes the progress.
     */
    private void getFacilityLanguage() {
        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UniqueId", myBuddy.getUniqueId());
            new AqueryCall(FacilityForCustomerActivity.this).postWithToken(ConstantUrl.GETBUDDYFACILITY_TRAVELLER, jsonObject, new RequestCallback() {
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
                public void onException(int code, String message) {
                    failed(code, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen facilities with the buddy's RequestId and an Id made by deleting "B_" from
     * the UniqueId, so "B_42" becomes "42". A modal progress dialog stays open until a callback
     * closes it. Both failure paths only toast, which keeps the screen open for another save.
     */
    private void submitRequest(JSONArray json) {
        MyDialogProgress.open(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RequestId", myBuddy.getRequestId());
            jsonObject.put("Id", myBuddy.getUniqueId().replace("B_",""));
            jsonObject.put("FacilityRequest", json);
            new AqueryCall(FacilityForCustomerActivity.this).postWithToken(ConstantUrl.SENDFACILITYREQUEST_TRAVELLER, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                    // Only a sent request sets dataChange, so this finish returns RESULT_OK with
                    // the position.
                    dataChange = true;
                    finish();
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"FacilityArr": {"Facility": [...]}}. A missing key throws a JSONException that is
     * only printed, and the progress still closes because closeProgress sits outside the try. An
     * empty array adds nothing, but the list is still refreshed.
     */
    private void saveFacilityLanguage(JSONObject object, String message) {
        List<Facilty> list;
        try {
            JSONObject jsonObject = object.getJSONObject("FacilityArr");
            JSONArray jsonArray = jsonObject.getJSONArray("Facility");
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<Facilty>>() {
                }.getType();
                list = new Gson().fromJson(jsonArray.toString(), listType);
                // Inserting at index 0 prepends, so a second successful load puts its rows before
                // the existing ones rather than replacing them.
                Arraylist.addAll(0, list);
                // Only refreshes save visibility from selectedLanguage. Unlike setDataInView, this
                // path does not add the ids of rows that arrive already marked "1".
                setSelected();
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * With no rows yet, Utility.setMsg fills the no-connection panel and wires the retry button.
     * Once rows exist, a toast is shown instead, so the list stays visible.
     */
    private void failed(int code, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        else
            Utility.showToast(context, message);
        closeProgress();
    }

    /**
     * Uses the same panel rule as the int overload, but when rows are already shown the message is
     * dropped without a toast.
     */
    private void failed(JSONObject object, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        closeProgress();
    }

    private void closeProgress() {
        progressDialog.stop();
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Flag 1 adds the id and any other flag removes it, and removing an absent id changes nothing.
     * For example, add "7", add "7", then remove "7" leaves the set empty and hides save.
     */
    public void changeData(int flag, String id) {
        if (flag == 1) {
            selectedLanguage.add(id);
        } else {
            selectedLanguage.remove(id);
        }
        setSelected();
    }

    /**
     * Called after each load and each toggle, so the save item keeps step with selectedLanguage
     * once the menu exists.
     */
    private void setSelected() {
        if (selectedLanguage.size() > 0) {
            if (menuItem != null)
                menuItem.setVisible(true);
        } else {
            if (menuItem != null)
                menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs whenever the menu is prepared. It caches the save item so that setSelected can later
     * toggle it directly.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menuItem = menu.findItem(R.id.save);

            if (selectedLanguage.size() > 0) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Save triggers setLanguage. The result of super is returned for every item, save included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.save:
                setLanguage();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(mi);
    }


    /**
     * Sends the entries whose isSelected is "1" (any case), not the ids held in selectedLanguage.
     * When nothing is marked, json keeps whatever value it had before.
     */
    private void setLanguage() {
        // Cleared first so that repeated saves do not send the same row twice.
        selectedFacilities.clear();
        for (Facilty header : Arraylist) {
            if (header.getIsSelected().equalsIgnoreCase("1"))
                selectedFacilities.add(header);
        }
        if (!selectedFacilities.isEmpty()) {
            // Gson serializes whole Facilty objects, so every field they carry goes into
            // FacilityRequest.
            json = new Gson().toJson(selectedFacilities);
        }
        try {
            // Re-parsing into a JSONArray makes submitRequest put a real array into the body
            // instead of a quoted string. A parse error is only printed, and then no request is
            // sent.
            JSONArray jsonArray = new JSONArray(json);
            submitRequest(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged after the attempt, whether or not a request went out.
        Utility.printLog("Json is" + json);
    }

    @Override
    public void finish() {
        // A result is set only after a request was sent. Otherwise the caller gets the default
        // RESULT_CANCELED.
        if (dataChange) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("position", position);
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }


    /**
     * Parses languageData as a Facilty list and prepends it. It then adds the id of each row
     * marked "1" to selectedLanguage before refreshing the list and the save item. Only
     * JsonSyntaxException is caught.
     */
    public void setDataInView() {
        List<Facilty> list = null;
        try {
            Type listType = new TypeToken<List<Facilty>>() {
            }.getType();
            list = new Gson().fromJson(languageData, listType);
            Arraylist.addAll(0, list);
            // Walks all of Arraylist, not just the new rows, so rows already present that are
            // marked "1" are counted too.
            for (Facilty facilty : Arraylist) {
                if (facilty.getIsSelected().equalsIgnoreCase("1")) {
                    selectedLanguage.add(facilty.getFaciltityId());
                }
            }

            mAdapter.notifyDataSetChanged();
            setSelected();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
