/*
 * Lists the languages returned by the server, lets the user tick or untick them, and posts the
 * ticked ids back. onCreate builds the views and starts the fetch. On success, the response is
 * parsed with Gson into the list given to the adapter, the selected-id set is seeded from entries
 * flagged "1", and the list is refreshed. changeData keeps that set in step with user choices and
 * shows the save menu item only while the set is non-empty. Choosing save sends the ids joined by
 * commas in LanguageId and closes the screen once the server reports success.
 */
package com.taltador.activity;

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
import com.taltador.adapter.LanguageAdapter;
import com.taltador.beans.Language;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyLanguagesActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private Button btnRetry;
    private ProgressView progressDialog;
    /**
     * Cached save item; it is null until onPrepareOptionsMenu first runs, so setSelected guards
     * against null.
     */
    private MenuItem menuItem;
    /**
     * Rows shown by the adapter; when a load fails, its size picks between the full retry panel
     * and a toast.
     */
    private ArrayList<Language> Arraylist = new ArrayList<>();
    /**
     * Ticked language ids; as a set, a repeated tick keeps one entry, and its emptiness controls
     * whether save is visible.
     */
    Set<String> selectedLanguage = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BuddyLanguagesActivity.this;

        // Has to precede setContentView, because window features cannot be requested after content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buddy_languages);
        Utility.setUpToolbarWithColor(context, getString(R.string.select_language), 0, false);
        // The views must exist before the fetch, because its callbacks touch the progress view,
        // the retry panel and the adapter.
        initView();
        getFacilityLanguage();
    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.match_list);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout mgr
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the Arraylist field; saveFacilityLanguage fills that field and then
        // calls notifyDataSetChanged.
        mAdapter = new LanguageAdapter(context, Arraylist);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry sends the same request again; the next success hides the panel.
                getFacilityLanguage();
            }
        });
    }

    private void getFacilityLanguage() {
        // Progress is shown here, and every callback path ends in closeProgress.
        progressDialog.start();
        progressDialog.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        // Uses the same fetch endpoint as the facility screen with an empty parameter map; this
        // screen reads only the language part of the reply.
        new AqueryCall(BuddyLanguagesActivity.this).postWithToken(ConstantUrl.GET_FACILITY_LANGUAGE, params, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, String message) {
                llInternet.setVisibility(View.GONE);
                saveFacilityLanguage(jsonObject, message);
            }

            @Override
            public void onFailed(JSONObject jsonObject, String message) {
                failed(jsonObject, message);
            }

            @Override
            public void onException(int code, String error) {
                failed(code, error);
                closeProgress();
            }
        }, false);
    }

    private void saveFacilityLanguage(JSONObject jsonObject, String message) {
        try {
            // Expects an object "LanguageArr" holding an array "language"; if either key is
            // missing, the JSONException is caught below and the list stays unchanged.
            JSONArray jsonArray = jsonObject.getJSONObject("LanguageArr").getJSONArray("language");
            // With an empty array, parsing is skipped and the selection is untouched, yet the
            // adapter is still notified and progress is closed.
            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<Language>>() {
                }.getType();
                List<Language> userList = new Gson().fromJson(jsonArray.toString(), listType);
                // Parsed languages are inserted at the front, ahead of any rows already present.
                Arraylist.addAll(0, userList);
                for (Language language : Arraylist) {
                    // Only "1", ignoring case, marks a language as selected; for example, ids 2, 6
                    // and 8 flagged "0", "1" and "1" give the set {6, 8}.
                    if (language.getIsSelected().equalsIgnoreCase("1")) {
                        selectedLanguage.add(language.getLanguageId());
                    }
                }
                // Applies save visibility now if the menu exists; otherwise onPrepareOptionsMenu
                // reads the same set later.
                setSelected();
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, so the progress bar is hidden whatever the parse
        // outcome.
        closeProgress();
    }

    /**
     * For request exceptions: with an empty list, the error goes to the retry panel (passing 2 and
     * the retry button); with rows loaded, a toast is shown instead.
     */
    private void failed(int code, String error) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, error, 2, btnRetry);
        } else {
            Utility.showToast(context, error);
        }
        closeProgress();
    }

    /**
     * For server-reported failure: the message shows only when the list is empty; otherwise only
     * progress closes.
     */
    private void failed(JSONObject jsonObject, String message) {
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
     * isSelected 1 adds the id and any other value removes it; removing an absent id has no
     * effect. setSelected then refreshes the save item.
     */
    public void changeData(int isSelected, String languageId) {
        if (isSelected == 1) {
            selectedLanguage.add(languageId);
        } else {
            selectedLanguage.remove(languageId);
        }
        setSelected();
    }

    /**
     * Keeps save hidden while the set is empty, so no empty language list is offered for
     * submission.
     */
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
        // Only inflates menu_save; visibility is set in onPrepareOptionsMenu from the selected
        // set.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps a handle on the save item for setSelected and shows it only while ids are selected.
        if (menu != null) {
            menuItem = menu.findItem(R.id.save);
            menuItem.setVisible(selectedLanguage.size() > 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only save triggers the update; every item still reaches the superclass handler.
        if (item.getItemId() == R.id.save) {
            setLanguage();
        }
        return super.onOptionsItemSelected(item);
    }


    private void setLanguage() {
        // A blocking dialog opens before the post, and each callback closes it.
        MyDialogProgress.open(context);
        JSONObject jsonObject = new JSONObject();
        try {
            // Ids are comma-joined in set iteration order, so ids 1 and 5 may be sent as "1,5" or
            // "5,1".
            jsonObject.put("LanguageId", TextUtils.join(",", selectedLanguage));
            // FacilityId is sent empty, so this post carries only the language choice to the
            // shared update endpoint.
            jsonObject.put("FacilityId", "");
            new AqueryCall(BuddyLanguagesActivity.this).postWithToken(ConstantUrl.UPDATE_FACILITY_LANGUAGE, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                    // Finishes only on success; on failure or exception, a toast is shown and the
                    // screen stays open for another try.
                    finish();
                }

                @Override
                public void onFailed(JSONObject jsonObject, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                }

                @Override
                public void onException(int code, String error) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, error);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
