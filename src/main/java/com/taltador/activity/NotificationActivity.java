/*
 * Shows a paged list of the user's notifications, fetched from a server endpoint chosen by the
 * stored user type. getNotification posts a request keyed on the last item's CreateOn value,
 * saveNotification appends the parsed page to the list the adapter shares, and the scroll listener
 * asks for the next page once the end of the list is on screen. The loading flag gates requests:
 * it is cleared when one starts and set again only after a non-empty page arrives, so an empty
 * page or an error stops paging until retry or refresh. A swipe refresh clears the list and
 * reloads it from the start.
 */
package com.taltador.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.NotificationListAdapter;
import com.taltador.beans.NotificationData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Methods {

    private Context context;
    private Button btnRetry;
    private LinearLayout llInternet;
    private TextView txtConnection;
    /**
     * Backs the adapter directly, so each change to it is followed by notifyDataSetChanged; its
     * last item's CreateOn is the paging cursor.
     */
    private ArrayList<NotificationData> Arraylist = new ArrayList<>();
    private NotificationListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressView progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * createLimit is the size of the next request made from the start of the list; a refresh
     * raises it to cover the items shown before, and a successful reply puts it back to 10.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount, createLimit = 10;
    /**
     * True only while another page may be requested; getNotification clears it on entry so further
     * scroll events can't start a second request.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh)
    // replaced is dropped.
    private int lastRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_notification);
        Utility.setUpToolbarWithColor(this, getString(R.string.notifications), 0, false);
        initView();
    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_notification);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificationListAdapter(context, Arraylist, Utility.getSharedPreferences(context, "UserType"));
        mRecyclerView.setAdapter(mAdapter);
        setUpRecyclerListener();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading = true;
                getNotification();
            }
        });
        getNotification();
    }

    /**
     * Sends one list request if loading allows it. With an empty list it asks from CreateOn "0"
     * for createLimit items under a full-screen dialog; otherwise it asks for 10 items after the
     * last item's CreateOn under the inline progress bar. User type "1" selects the buddy URL, any
     * other value the traveller URL.
     */
    private void getNotification() {
        if (!loading) return;
        loading = false;

        if (Arraylist.isEmpty()) {
            MyDialogProgress.open(context);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject obj = new JSONObject();
            if (Arraylist.isEmpty()) {
                obj.put("CreateOn", "0");
                obj.put("Limit", createLimit);
            } else {
                obj.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
                obj.put("Limit", "10");
            }
            String url;
            if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
                url = ConstantUrl.NOTIFICATIONLIST_BUDDY;
                obj.put("UserType", "1");
            } else {
                url = ConstantUrl.NOTIFICATIONLIST_TRAVELLER;
                obj.put("UserType", "2");
            }

            // Each request takes a new number, so after a refresh bumps lastRequest, a success
            // reply to the earlier request fails the check below and is ignored.
            final int request = ++lastRequest;
            new AqueryCall(this).postWithToken(url, obj, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, String statusMessage) {
                    if (request != lastRequest) return;
                    // Example: a refresh over 25 items sent Limit 25; once that reply lands, later
                    // pages go back to asking for 10.
                    if (createLimit != 10)
                        createLimit = 10;
                    llInternet.setVisibility(View.GONE);
                    saveNotification(jsonObject, statusMessage);
                }

                @Override
                public void onException(int code, String statusMessage) {
                    failed(code, statusMessage);
                    closeProgress();
                }

                @Override
                public void onFailed(JSONObject jsonObject, String statusMessage) {
                    failed(jsonObject, statusMessage);
                }
            }, false);

        } catch (Exception e) {
            // An error while building the request leaves loading false, so only retry or refresh
            // will try again.
            e.printStackTrace();
            closeProgress();
        }
    }

    private void saveNotification(JSONObject jsonObject, String statusMessage) {
        try {
            // Expects {"NotificationList":{"Notification":[...]}}; a missing key throws
            // JSONException, which skips the append but still closes progress and leaves loading
            // false.
            JSONArray array = jsonObject.getJSONObject("NotificationList").getJSONArray("Notification");
            if (array.length() > 0) {
                Type collectionType = new TypeToken<List<NotificationData>>() {
                }.getType();
                List<NotificationData> mList = new Gson().fromJson(array.toString(), collectionType);
                Arraylist.addAll(Arraylist.size(), mList);
                // Paging is re-armed only after a page that held items; an empty page goes to
                // failed, which keeps loading false so scrolling stops asking.
                loading = true;
                // Once the list is fetched, the stored unread count is reset to 0 and the
                // status-bar notification with id 6 is removed.
                Utility.setIntegerSharedPreference(getApplicationContext(), "NOTI_COUNT", 0);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null)
                    manager.cancel(6);
            } else {
                failed(jsonObject, statusMessage);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * When nothing is listed yet, the message goes to the in-page panel with its retry button;
     * otherwise it is only toasted so the loaded items stay visible. The code argument is not
     * used.
     */
    private void failed(int code, String msg) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        else
            Utility.showToast(context, msg);
        loading = false;
        closeProgress();
    }

    /**
     * Unlike the other overload, shows nothing when items are already listed, so an empty next
     * page ends paging silently.
     */
    private void failed(JSONObject jsonObject, String statusMessage) {
        if (Arraylist.size() == 0)
            Utility.setMsg(context, llInternet, txtConnection, statusMessage, 2, btnRetry);
        loading = false;
        closeProgress();
    }

    /**
     * Closes both indicators, whichever one getNotification opened; the try keeps any failure here
     * from escaping to the caller.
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
                // Fires when the last adapter position is on screen: with 10 items, first visible
                // position 3 and 7 children, 3 + 7 = 10 >= 10, so the next page is requested.
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getNotification();
                    loading = false;
                }
            }
        });
        setSwipeLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Constant.DATA_UPDATE results carry the list position of an opened item in the "position"
        // extra, and that item is marked read ("1"). The position must still index the list, and
        // data must have extras.
        if (resultCode == RESULT_OK && requestCode == Constant.DATA_UPDATE) {
            if (Arraylist != null && Arraylist.size() > 0) {
                int pos = data.getExtras().getInt("position");
                Arraylist.get(pos).setReadStatus("1");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void finish() {
        // Null when no parent activity is declared for this one.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null && isTaskRoot()) {
            // This activity is the root of its task, so rebuild
            // a synthesized back stack of its parents.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    // Navigate up to the closest parent
                    .startActivities();
        }
        // With no declared parent and nothing below this activity in the task, the home screen for
        // the user type is opened so the app doesn't simply close: HomeActivity for type "1",
        // DashBoardActivity otherwise.
        if (isTaskRoot() && upIntent == null) {
            if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
                startActivity(new Intent(context, HomeActivity.class));
            } else {
                startActivity(new Intent(context, DashBoardActivity.class));
            }
        }
        super.finish();
        // Applied after finishing so the closing transition slides the screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Does nothing when offline, keeping the current list. Example: with 25 items listed,
     * createLimit becomes 25 and the list is cleared, so the request starts from CreateOn "0" and
     * reloads all 25 at once; with 10 or fewer it asks for 10.
     */
    private void refreshItems() {
        if (Utility.isConnectingToInternet(context)) {
            if (Arraylist.size() > 10) {
                createLimit = Arraylist.size();
            } else {
                createLimit = 10;
            }
            loading = true;
            Arraylist.clear();
            mAdapter.notifyDataSetChanged();
            getNotification();
        }
    }

    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        //Adding listener to swipe layout
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                        // The swipe spinner is stopped at once rather than on reply; the
                        // full-screen dialog opened for the now-empty list shows progress instead.
                        onItemsLoadComplete();

                    }
                }
        );
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
