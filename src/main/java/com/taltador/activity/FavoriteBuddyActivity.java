/*
 * Shows the user's favourite buddies as a paged list and lets buddies be removed from favourites.
 * Each page comes from FAVOURITELIST, using the CreateOn of the last shown row as a cursor ("0"
 * for the first page), and is appended to Arraylist, the list the adapter was built with. The
 * loading flag gates every fetch: getBuddy clears it, a non-empty page sets it again, and an empty
 * page or an error leaves it off so that scrolling stops asking. Unfavouriting a buddy, or a type
 * "0" result from another screen, removes a row and reloads from the start once the list is empty.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.BuddyListAdapter;
import com.taltador.beans.BuddyProfileData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateFavoriate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBuddyActivity extends Methods {

    /**
     * Kept as a field so the scroll listener can read the child count and the first visible
     * position.
     */
    private LinearLayoutManager mLayoutManager;
    private ArrayList<BuddyProfileData> Arraylist = new ArrayList<>();
    private Context context;
    private Button btnRetry;
    private LinearLayout llInternet;
    private TextView txtConnection;
    private ProgressView progressDialog;
    private RecyclerView mRecyclerView;
    private BuddyListAdapter mAdapter;
    /**
     * True means another page may be requested. It is set back to true by retry, by a page with
     * rows, and before each reload of an emptied list.
     */
    private boolean loading = true;
    /**
     * Scratch values rewritten on every scroll event.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_favoriate_buddy);
        Utility.setUpToolbarWithColor(FavoriteBuddyActivity.this, getString(R.string.favorite), 0, false);
        initView();
        getBuddy();
    }

    private void initView() {
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_my_buddy);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The callback passes the tapped row's data to unfavoriate. The int and String arguments
        // are passed as they stand.
        mAdapter = new BuddyListAdapter(context, Arraylist, 2, new UpdateFavoriate() {
            @Override
            public void onSuccess(int position, BuddyProfileData data) {
                unfavoriate(data);
            }
        },"");
        mRecyclerView.setAdapter(mAdapter);
        // Installs scroll paging, which also sets loading to true before the first getBuddy call
        // in onCreate.
        setUpRecyclerListener();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is forced back on because a failure left it false, and getBuddy would
                // otherwise return at once. Without a connection only a toast is shown.
                loading = true;
                if (Utility.isConnectingToInternet(context))
                    getBuddy();
                else
                    Utility.showToast(context, getString(R.string.connection));
            }
        });
    }

    /**
     * Posts Status "0" for this buddy. On success the buddy's row is removed, wherever it is by
     * then. If that empties the list, loading restarts from the first page.
     */
    private void unfavoriate(final BuddyProfileData data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BuddyId", data.getId());
            jsonObject.put("Status", "0");
            new AqueryCall(FavoriteBuddyActivity.this).postWithToken(ConstantUrl.FAVOURITE, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    Arraylist.remove(data);
                    mAdapter.notifyDataSetChanged();
                    if (Arraylist.size() == 0) {
                        loading = true;
                        getBuddy();
                    }
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    // Failure leaves the row in the list.
                    Utility.showToast(context, message);
                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(context, message);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checking the flag and clearing it at once stops duplicate fetches while one is pending, such
     * as from a burst of scroll events. The first page uses the modal dialog and later pages use
     * the inline progress bar.
     */
    private void getBuddy() {
        if (!loading)
            return;
        loading = false;
        if (Arraylist.isEmpty()) {
            MyDialogProgress.open(context);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The cursor is the CreateOn of the last row held. With three rows the third row's
            // value is sent, and an empty list sends "0".
            if (Arraylist.isEmpty()) {
                jsonObject.put("CreateOn", "0");
            } else
                jsonObject.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
            new AqueryCall(FavoriteBuddyActivity.this).postWithToken(ConstantUrl.FAVOURITELIST, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(object, message);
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
            // Unlike the request callbacks, an error while building the body closes the progress
            // but leaves loading false.
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Expects {"data": {"FavouriteBuddy": [...]}}. Rows are appended in server order and loading
     * is turned back on. An empty page is handled as a failure, which shows the panel if nothing
     * is listed and turns paging off. A JSONException is only printed, and the progress still
     * closes.
     */
    private void saveBuddyList(JSONObject object, String message) {
        List<BuddyProfileData> list;
        try {
            JSONObject jsonObject = object.getJSONObject("data");
            JSONArray jsonArray = jsonObject.getJSONArray("FavouriteBuddy");

            if (jsonArray.length() > 0) {
                Type listType = new TypeToken<List<BuddyProfileData>>() {
                }.getType();
                list = new Gson().fromJson(jsonArray.toString(), listType);
                Arraylist.addAll(Arraylist.size(), list);
                loading = true;
            } else {
                failed(object, message);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * With no rows yet, the message goes into the no-connection panel with retry; otherwise it
     * appears as a toast. Both overloads clear loading, so fetching resumes only through a path
     * that sets it true again.
     */
    private void failed(int code, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        else
            Utility.showToast(context, message);
        loading = false;
        closeProgress();
    }

    /**
     * Same rule as the int overload without the toast. It is also reached for an empty page,
     * carrying whatever message the server sent with it.
     */
    private void failed(JSONObject object, String message) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, message, 2, btnRetry);
        loading = false;
        closeProgress();

    }


    /**
     * Closes both indicators, since either one may be open depending on whether the list was empty
     * when getBuddy ran. Any exception from closing is printed and ignored.
     */
    private void closeProgress() {
        try {
            MyDialogProgress.close(context);
            progressDialog.stop();
            progressDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUpRecyclerListener() {
        loading = true;
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Fires once the last visible position reaches the item count, so 5 visible rows
                // from position 15 out of 20 items gives 20 >= 20. A list shorter than the screen
                // meets this on any scroll.
                if ((loading) && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getBuddy();
                    loading = false;

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a Constant.DATA_UPDATE result. The "position" and "type" extras are read without
        // null checks, and type "0" removes the row at that position, which must be within the
        // list. If that removal empties the list, loading restarts from the first page.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.DATA_UPDATE) {
            if (Arraylist != null && Arraylist.size() > 0) {
                int position = data.getExtras().getInt("position");
                if (data.getExtras().getString("type").equalsIgnoreCase("0")) {
                    Arraylist.remove(position);
                    if (Arraylist.size() == 0) {
                        Arraylist.clear();
                        loading = true;
                        getBuddy();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
