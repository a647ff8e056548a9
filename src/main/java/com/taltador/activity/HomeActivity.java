/*
 * Runs the home screen for the buddy role: a paged, swipe-refreshable list of incoming requests, a
 * navigation drawer, a floating action menu and a notification badge. getRequest pages through the
 * server list using the last row's CreateOn as a cursor. It is guarded by the shared loading flag
 * and the lastRequest counter. Each reply goes to saveRequestList, addOn or one of the two failed
 * overloads, which choose between the list, a profile or empty-state panel and a retry panel. Row
 * actions either accept or reject a request, or open a facility dialog. That dialog's charges are
 * checked by checkAllFields and then submitted or converted to a local currency. A removed row
 * reloads the list from the start once the list is empty.
 */
package com.taltador.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.Utility.Utility;
import com.taltador.adapter.FacilityRequestItemAdapter;
import com.taltador.adapter.RequestAdapter;
import com.taltador.beans.CountryCurrency;
import com.taltador.beans.Facilty;
import com.taltador.beans.RequestList;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.AcceptRejectChanges;
import com.taltador.interfaces.OpenRequestDialog;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.taltador.interfaces.SendBroadcast;
import com.taltador.interfaces.UpdateChanges;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Methods implements View.OnClickListener {
    private Context context;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView mProfileImage;
    private TextView txtLocation, txtName;
    private RecyclerView mRecyclerView;
    private RequestAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows shown by RequestAdapter. Every change here is followed by notifyDataSetChanged, and
     * getRequest pages from the CreateOn of the last element.
     */
    private ArrayList<RequestList> requestLists = new ArrayList<>();
    /**
     * Facility items of the request open in the accept dialog. checkAllFields rewrites each charge
     * in place and then serializes the whole list.
     */
    private ArrayList<Facilty> facilties = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    /**
     * Starts true so that the first fetch from onResume or from the scroll listener can pass the
     * gate in getRequest.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a refresh)
    // replaced is dropped.
    private int lastRequest;
    private LinearLayout llInternet, llProfileIncomplete;
    private RelativeLayout rlFooter, rlFab;
    private Button btnRetry;
    private TextView btnUpdateProfile;
    private TextView txtConnection, txtErrorHeading, txtErrorSubHeading;
    private ImageView mIvBadge;
    /**
     * Parallel arrays read at index 1 for an incomplete profile, 2 for a profile under review and
     * 3 for no new bookings. Index 0 is not read in this class.
     */
    private int[] images = {R.drawable.ic_home_icon, R.drawable.ic_home_icon, R.drawable.ic_home_icon, R.drawable.ic_home_icon};
    private int[] message = {0, R.string.profile_update, R.string.profile_pending, R.string.no_new_booking};
    private int[] subMessage = {R.string.connection, R.string.profile_update_sub, R.string.profile_pending_sub, R.string.no_new_booking_sub};
    private boolean typeOfUpdateProfile = false;
    /**
     * Size of the first page. refreshItems raises it to the current row count, so a refresh
     * reloads as many rows as were shown. The next successful reply sets it back to 10.
     */
    private int createLimit = 10;
    private ProgressView progressDialog;
    private FloatingActionMenu fabParent;
    /**
     * True after an add-on reply. It makes onResume fetch again even when the list already holds
     * rows.
     */
    private boolean isAddon = false;
    /**
     * Layer-list icon of the notification menu item. It stays null until the options menu is
     * built, which is why setCounter checks it.
     */
    LayerDrawable icon;
    private TextView txtCounter;
    private RelativeLayout rlCounter;
    private LinearLayout ll_amount;
    private TextView tv_chk_amount, tv_label_amount, tv_local_amount;
    /**
     * Sum of the charges from the last full pass of checkAllFields. getCurrency multiplies it by
     * the looked-up rate.
     */
    private float finalPrice = 0.0f;
    /**
     * Defaults used until getCurrency finds the user's country and overwrites the rate and the
     * symbol.
     */
    float currencyRate = 1.0f;
    String symbol = "\u00a3 ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_home);
        // initView must run before callBroadcast, because the receiver uses rlCounter, txtCounter
        // and mAdapter, which initView creates.
        initView();
        callBroadcast();

    }

    public static boolean sHome;

    /**
     * sHome stays true from here until onDestroy. The receiver refreshes the notification badge on
     * every broadcast, the chat counter when the intent carries an "applozic" extra, and otherwise
     * (a request pushed to the buddy) the request list.
     */
    private void callBroadcast() {
        sHome = true;
        mReceiver = Utility.callReceiver(context, new SendBroadcast() {
            @Override
            public void onSuccess(Intent intent) {
                if (intent.hasExtra("applozic")) {
                    Utility.updateApplozicCounter(context, rlCounter, txtCounter, true);
                } else
                    refreshItems();
                setCounter();
            }
        }, "HOME");
    }

    private void initView() {

        drawerLayout = (DrawerLayout) findViewById(R.id.mydrawerlayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_request);
        mProfileImage = (ImageView) findViewById(R.id.img_profile_pic);
        txtLocation = (TextView) findViewById(R.id.txt_location);
        txtName = (TextView) findViewById(R.id.txt_name);
//        Recycler View
        mLayoutManager = new LinearLayoutManager(HomeActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Row callbacks: accept and reject go to acceptReject. Open with move 1 fetches the
        // facilities and shows the dialog, and any other move rejects the request at once. The
        // first argument is the row index, later passed on as status.
        mAdapter = new RequestAdapter(HomeActivity.this, requestLists, new AcceptRejectChanges() {
            @Override
            public void onSuccess(int position, String requestId, int requestStatus) {
                acceptReject(position, requestId, requestStatus);
            }
        }, new OpenRequestDialog() {
            @Override
            public void onSuccess(int pos, int move, RequestList list) {
                if (move == 1)
                    getFacility(pos, list, move);
                else
                    cancelFacilityRequest(pos, move, list, null);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Needs mRecyclerView and mLayoutManager set just above. It also opens the loading gate
        // and wires the swipe layout.
        setUpRecyclerListener();

//        Navigation Drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenLeft();
            }
        });


        // All of these ids go to onClick(View) below, which toggles the drawer after handling the
        // item.
        findViewById(R.id.rl_image_header).setOnClickListener(this);
        findViewById(R.id.txt_booking).setOnClickListener(this);
        findViewById(R.id.txt_history).setOnClickListener(this);
        findViewById(R.id.txt_account_details).setOnClickListener(this);
        findViewById(R.id.txt_settings).setOnClickListener(this);
        findViewById(R.id.txt_feedback).setOnClickListener(this);
        findViewById(R.id.txt_faq).setOnClickListener(this);
        findViewById(R.id.txt_logout).setOnClickListener(this);
        findViewById(R.id.txt_share).setOnClickListener(this);
        findViewById(R.id.txt_gallery).setOnClickListener(this);

        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        llProfileIncomplete = (LinearLayout) findViewById(R.id.ll_profile_incomplete);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnUpdateProfile = (TextView) findViewById(R.id.btn_update_Profile);

        txtErrorHeading = (TextView) findViewById(R.id.txt_error_heading);
        txtErrorSubHeading = (TextView) findViewById(R.id.txt_error_sub_heading);
        mIvBadge = (ImageView) findViewById(R.id.iv_badge);
        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ProfileActivity.class));
            }
        });

        btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate must be reopened because the failed handlers cleared it. Without this
                // line getRequest would return at once.
                if (Utility.isConnectingToInternet(context)) {
                    loading = true;
                    getRequest();
                } else
                    Utility.showToast(context, getString(R.string.connection));
            }
        });
        progressDialog =
                (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        txtCounter = (TextView) findViewById(R.id.txt_counter);
        rlFooter = (RelativeLayout) findViewById(R.id.rl_footer);
        rlFab = (RelativeLayout) findViewById(R.id.rl_fab);


        rlCounter = (RelativeLayout) findViewById(R.id.rl_counter);

        // The single chat button opens the conversation list directly, with no delay, unlike the
        // menu entries in closeFab.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationActivity.class);
                startActivity(intent);
            }
        });
        setUpFab();
    }

    //    Set Up Fab
    private void setUpFab() {
        fabParent = (FloatingActionMenu) findViewById(R.id.multiple_actions);
        fabParent.setClosedOnTouchOutside(true);
        FloatingActionButton fabChat = (FloatingActionButton) findViewById(R.id.fab_chat);
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFab(1);
            }
        });
        FloatingActionButton fabMyBuddy = (FloatingActionButton) findViewById(R.id.fab_mybuddy);
        fabMyBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFab(2);
            }
        });
    }

    /**
     * Closes the menu with its animation, then waits 350 ms before starting the next screen. Type
     * 1 opens chat and type 2 opens booking history with extra type 2. Any other value only closes
     * the menu.
     */
    private void closeFab(final int type) {
        fabParent.close(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == 2) {
                    startActivity(new Intent(context, MyBuddyHistoryActivity.class).putExtra("type", 2));
                } else if (type == 1) {
                    Intent intent = new Intent(context, ConversationActivity.class);
                    startActivity(intent);
                }
            }
        }, 350);
    }


    /**
     * Rejects a request. status is the row index in requestLists, and dialog is null when the call
     * comes straight from a list row. The progress is opened only if it is not showing, because
     * the dialog path may already be showing it.
     */
    private void cancelFacilityRequest(final int status, final int move, RequestList list, final Dialog dialog) {
        if (!MyDialogProgress.isOpen(context))
            MyDialogProgress.open(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RequestId", list.getRequestId());
            new AqueryCall(HomeActivity.this).postWithToken(ConstantUrl.REJECTTRAVELLERREQUEST_BUDDY, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    // On success the dialog goes away first, then updateList removes the row and
                    // closes the progress.
                    if (dialog != null)
                        dialog.dismiss();
                    updateList(response, msg, status);
                    Utility.showToast(context, msg);
                }

                @Override
                public void onFailed(JSONObject response, String msg) {
                    // A failure can still remove the row when the server marks the request as
                    // already settled; see failedTravelFacility.
                    failedTravelFacility(response, msg, status, dialog);
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the facility items for one request. On success saveFacility fills facilties and opens
     * the accept dialog for that row index.
     */
    private void getFacility(final int status, final RequestList requestList, final int move) {
        MyDialogProgress.open(context);
        final JSONObject object = new JSONObject();
        try {
            object.put("RequestId", requestList.getRequestId());
            new AqueryCall(HomeActivity.this).postWithToken(ConstantUrl.TRAVELLERFACILITYREQUEST_BUDDY, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    MyDialogProgress.close(context);
                    saveFacility(status, requestList, response);
                }

                @Override
                public void onFailed(JSONObject response, String msg) {
                    failedTravelFacility(response, msg, status, null);
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces facilties with the RequestFacility array of the reply. An empty array opens no
     * dialog. A reply without data or RequestFacility is only logged. Both cases still reach
     * closeProgress.
     */
    private void saveFacility(int status, RequestList requestList, JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray facility = data.getJSONArray("RequestFacility");
            if (facility.length() > 0) {
                Type listType = new TypeToken<List<Facilty>>() {
                }.getType();
                List<Facilty> newFacility = new Gson().fromJson(facility.toString(), listType);
                facilties.clear();
                facilties.addAll(facilties.size(), newFacility);
                dialogBox(status, requestList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * Builds the accept dialog. The amount fields are reassigned to this dialog's views, so
     * getCurrency writes into the dialog opened most recently. Submit sends the charges, the check
     * link converts the total, and reject cancels the request with this dialog, so the dialog is
     * dismissed on success.
     */
    private void dialogBox(final int status, final RequestList requestList) {
        final Dialog dialog = new Dialog(context);
        // The window feature must be requested before setContentView, or Android throws when the
        // content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.custom_accept_req_dialogue);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText etNotes = (EditText) dialog.findViewById(R.id.et_notes);
        ll_amount = (LinearLayout) dialog.findViewById(R.id.ll_amount);
        tv_chk_amount = (TextView) dialog.findViewById(R.id.tv_chk_amount);
        tv_label_amount = (TextView) dialog.findViewById(R.id.tv_label_amount);
        tv_local_amount = (TextView) dialog.findViewById(R.id.tv_local_amount);

        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_request_popup);
        mRecyclerView.setHasFixedSize(true); // Optimize recycler view for fixed size
        //Required for better performance (non-dynamic adapter)
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, facilties.size());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // When the adapter reports a change, the converted total is hidden and the check link is
        // shown again, so an old conversion does not stay on screen next to new charges.
        mRecyclerView.setAdapter(new FacilityRequestItemAdapter(context, facilties, new UpdateChanges() {
            @Override
            public void onSuccess() {
                if (ll_amount != null && ll_amount.getVisibility() == View.VISIBLE) {
                    ll_amount.setVisibility(View.GONE);
                    tv_chk_amount.setVisibility(View.VISIBLE);
                }
            }
        }));
        mRecyclerView.setNestedScrollingEnabled(false);

        dialog.show();
        View imgClose = dialog.findViewById(R.id.imv_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button submit = (Button) dialog.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes text is read at click time, so edits made until the button is pressed
                // are sent.
                checkAllFields(true, dialog, linearLayoutManager, facilties, requestList, status, etNotes.getText().toString());
            }
        });

        tv_chk_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllFields(false, dialog, linearLayoutManager, facilties, requestList, status, etNotes.getText().toString());
            }
        });

        Button btnReject = (Button) dialog.findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFacilityRequest(status, 0, requestList, dialog);
            }
        });
    }

    /**
     * Walks the charges in order and stops at the first row that is blank, not numeric or zero. It
     * shows a toast and scrolls to that row. Each valid charge is stored back in float form and
     * added to finalPrice. Example: "10" and "2.5" give finalPrice 12.5 and are sent as "10.0" and
     * "2.5". An empty list runs no loop pass, so nothing is sent or converted.
     */
    private void checkAllFields(boolean isSubmit, final Dialog dialog, LinearLayoutManager linearLayoutManager, ArrayList<Facilty> facilties, final RequestList requestList, final int status, String comments) {
        // Reset on every pass, so a pass that stops early leaves only a partial sum that no later
        // step reads.
        finalPrice = 0.0f;
        float charge;
        String data = "";
        int count = 0;
        for (Facilty f : facilties) {
            if (f.getCharge().isEmpty()) {
                Utility.showToast(context, f.getFacility() + "'s amount can't be blank");
                linearLayoutManager.scrollToPosition(count);
                return;
            } else {
                try {
                    charge = Float.parseFloat(f.getCharge());
                    // Storing the parsed value back means the serialized list below carries
                    // normalized numbers rather than the raw text that was typed.
                    f.setCharge(charge + "");
                    finalPrice = finalPrice + charge;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Utility.showToast(context, "please enter valid amount");
                    linearLayoutManager.scrollToPosition(count);
                    return;
                }
                if (charge == 0) {
                    Utility.showToast(context, f.getFacility() + "'s amount can't be zero");
                    linearLayoutManager.scrollToPosition(count);
                    return;
                }
            }
            count++;
            // This runs only on the last item, which is reached only after every earlier item
            // passed the checks. The list is then turned into a JSONArray for the server or handed
            // to the currency lookup.
            if (count >= facilties.size()) {
                if (!facilties.isEmpty())
                    data = new Gson().toJson(facilties);
                try {
                    JSONArray requestFacility
                            = new JSONArray(data);
                    if (isSubmit)
                        submitCharge(requestFacility, dialog, requestList, status, comments);
                    else {
                        callFixerAPI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Posts RequestId, the FacilityRequest array and the Note. On success it dismisses the dialog
     * and removes the row at index status. If that leaves the list empty, it reopens the gate and
     * reloads the first page.
     */
    private void submitCharge(JSONArray requestFacility, final Dialog dialog, final RequestList requestList, final int status, String comments) {
        MyDialogProgress.open(context);
        final JSONObject object = new JSONObject();
        try {
            object.put("RequestId", requestList.getRequestId());
            object.put("FacilityRequest", requestFacility);
            object.put("Note", comments);
            new AqueryCall(HomeActivity.this).postWithToken(ConstantUrl.SUBMITCHARGE_TRAVELLER, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, msg);
                    dialog.dismiss();
                    // status is the row index carried from the adapter callback. It must still
                    // point at the same row when the reply arrives.
                    requestLists.remove(status);
                    mAdapter.notifyDataSetChanged();
                    if (requestLists.size() == 0) {
                        loading = true;
                        getRequest();
                    }
                }

                @Override
                public void onFailed(JSONObject response, String msg) {
                    failedTravelFacility(response, msg, status, dialog);
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed reply that may still carry data.status "true", which this code treats as a
     * request already settled. In that case the row is removed as on success. A reply without a
     * data object throws before the toast, so only the progress is closed.
     */
    private void failedTravelFacility(JSONObject response, String msg, int status, Dialog dialog) {
        try {
            JSONObject data = response.getJSONObject("data");
            if (data.has("status")) {
                if (data.getString("status").equalsIgnoreCase("true")) {
                    if (dialog != null)
                        dialog.dismiss();
                    updateList(response, msg, status);
                }
            }
            Utility.showToast(context, msg);
            MyDialogProgress.close(context);
        } catch (JSONException e) {
            e.printStackTrace();
            MyDialogProgress.close(context);
        }

    }


    /**
     * Toggles the left drawer: it opens when closed and closes when open.
     */
    public void OpenLeft() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        MenuItem menuItem = menu.findItem(R.id.notification);
        // The cast requires the notification item's icon to be a LayerDrawable, the form
        // Utility.setBadgeCount draws the badge into.
        icon = (LayerDrawable) menuItem
                .getIcon();
        setCounter();
        return super.onCreateOptionsMenu(menu);
    }

    private void setCounter() {
        if (icon != null)
            Utility.setBadgeCount(context, icon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notification) {
            startActivity(new Intent(context, NotificationActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then an open floating menu, and only then leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            OpenLeft();
        } else if (fabParent.isOpened()) {
            fabParent.close(true);
        } else
            super.onBackPressed();
    }

    /**
     * Drawer entries either start a screen at once (booking history), set intent to be started
     * after the switch, show a toast, or ask to confirm logout. OpenLeft at the end toggles the
     * drawer, so it closes after an item picked from the open drawer.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.txt_booking:
                startActivity(new Intent(context, MyBuddyHistoryActivity.class).putExtra("type", 2));
                break;
            case R.id.rl_image_header:
                intent = new Intent(HomeActivity.this, ProfileActivity.class);
                break;
            case R.id.txt_history:
                Utility.showToast(context, "Coming Soon");
                break;
            case R.id.txt_account_details:
                intent = new Intent(HomeActivity.this, AccountDetailActivity.class);
                break;
            case R.id.txt_settings:
                intent = new Intent(HomeActivity.this, SettingsActivity.class);
                break;
            case R.id.txt_feedback:
                intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                break;
            case R.id.txt_gallery:
                intent = new Intent(context, GalleryForBuddyActivity.class);
                break;

            case R.id.txt_faq:
                Utility.showToast(context, "Coming Soon");
                break;

            case R.id.txt_share:
                intent = new Intent(context, ReferNEarnActivity.class);
                break;
            case R.id.txt_logout:
                // logoutApi runs only after the user confirms in the dialog.
                Utility.openDialogToLogout(context, new UpdateChanges() {
                    @Override
                    public void onSuccess() {
                        SettingsActivity.logoutApi(context);
                    }
                });
                break;
        }
        if (intent != null)
            startActivity(intent);
        OpenLeft();
    }


    @Override
    protected void onResume() {
        // An empty City preference hides the label but keeps its space, since INVISIBLE still
        // takes part in the layout.
        if (!Utility.getSharedPreferences(context, "City").isEmpty()) {
            txtLocation.setText(Utility.getSharedPreferences(context, "City"));
        } else {
            txtLocation.setVisibility(View.INVISIBLE);
        }
        txtName.setText(Utility.getSharedPreferences(context, "Name"));
        AQuery aQuery = new AQuery(context);
        // AQuery loads the saved profile image URL with memory and file caching and no target
        // width, and shows avtar_white as the fallback.
        aQuery.id(mProfileImage).image(Utility.getSharedPreferences(context, "UserImage"), true, true, 0, R.drawable.avtar_white);
        setCounter();
        // Fetches only when nothing is loaded yet or the last reply was an add-on, so pages loaded
        // earlier are kept when the user comes back to this screen.
        if (isAddon || requestLists.size() == 0) {
            getRequest();
        }

        Utility.updateApplozicCounter(context, rlCounter, txtCounter, false);

        try {
            // it will remove the keyboard on starting activity if exist
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Utility.checkVersion(context);

        super.onResume();
    }

    /**
     * Loads one page of requests. The loading flag is the gate: it is cleared here and set again
     * only by a non-empty page, an add-on reply, a retry, a refresh or an emptied list. This keeps
     * scroll events from sending overlapping or endless requests.
     */
    private void getRequest() {
        if (!loading)
            return;
        loading = false;
        // The first page shows the full-screen progress dialog. Later pages show only the thin
        // linear bar above the list.
        if (requestLists.isEmpty()) {
            if (!MyDialogProgress.isOpen(context))
                MyDialogProgress.open(context);
        } else {
            progressDialog.start();
            progressDialog.setVisibility(View.VISIBLE);
        }
        llInternet.setVisibility(View.GONE);
        llProfileIncomplete.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject();
            // The paging cursor. The first page sends CreateOn "0" with createLimit, and later
            // pages send the last row's CreateOn with 10. Example: a refresh after 23 rows sends
            // CreateOn "0" and Limit "23".
            if (requestLists.isEmpty()) {
                object.put("CreateOn", "0");
                object.put("Limit", createLimit + "");
            } else {
                object.put("CreateOn", requestLists.get(requestLists.size() - 1).getCreateOn());
                object.put("Limit", "10");
            }
            final int request = ++lastRequest;
            new AqueryCall(HomeActivity.this).postWithToken(ConstantUrl.REQUESTCHATLIST_BUDDY, object, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    if (request != lastRequest) return;
                    // Undoes the enlarged limit from refreshItems, so the next first-page load
                    // asks for 10 again.
                    if (createLimit != 10)
                        createLimit = 10;
                    isAddon = false;
                    llInternet.setVisibility(View.GONE);
                    llProfileIncomplete.setVisibility(View.GONE);
                    saveRequestList(response, msg);
                }

                // The add-on reply means no requests are served yet because of the profile state.
                // isAddon, with the gate opened again, makes onResume ask again, e.g. after the
                // user returns from ProfileActivity.
                @Override
                public void onAddOn(JSONObject object, String msg) {
                    addOn();
                    closeProgress();
                    isAddon = true;
                    loading = true;
                }

                @Override
                public void onFailed(JSONObject response, String msg) {
                    // The server answered but gave no usable page; the JSON overload may show the
                    // no-bookings panel.
                    failed(response, msg);
                }

                @Override
                public void onException(int statusCode, String message) {
                    // A network or parsing failure uses the int overload, which offers a retry
                    // panel when the list is empty.
                    failed(statusCode, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Chooses which profile panel to show after an add-on reply. Experience, Language, Facility
     * and ServiceableCity are read from saved preferences. Only when all four are non-empty does
     * it show the under-review panel with the pending badge. Otherwise it shows the update-profile
     * prompt without a badge.
     */
    private void addOn() {
        typeOfUpdateProfile = false;
        // Pending only when the profile is complete
        boolean pendingRequest = !Utility.getSharedPreferences(context, "Experience").isEmpty();
        if (pendingRequest) {
            if (Utility.getSharedPreferences(context, "Language").isEmpty()) {
                pendingRequest = false;
                typeOfUpdateProfile = true;
            }
            if (Utility.getSharedPreferences(context, "Facility").isEmpty()) {
                pendingRequest = false;
                typeOfUpdateProfile = true;
            }
            if (Utility.getSharedPreferences(context, "ServiceableCity").isEmpty()) {
                pendingRequest = false;
                typeOfUpdateProfile = true;
            }
        }
        llProfileIncomplete.setVisibility(View.VISIBLE);
        llInternet.setVisibility(View.GONE);
        if (pendingRequest) {
            txtErrorHeading.setText(getString(message[2]));
            txtErrorSubHeading.setText(getString(subMessage[2]));
            txtErrorHeading.setCompoundDrawablesWithIntrinsicBounds(0, images[2], 0, 0);
            mIvBadge.setImageResource(R.drawable.ic_pending);
            mIvBadge.setVisibility(View.VISIBLE);
        } else {
            txtErrorHeading.setText(getString(message[1]));
            txtErrorSubHeading.setText(getString(subMessage[1]));
            txtErrorHeading.setCompoundDrawablesWithIntrinsicBounds(0, images[1], 0, 0);
            mIvBadge.setVisibility(View.GONE);
        }

    }


    /**
     * Appends the parsed page after the rows already loaded. A non-empty page reopens the gate for
     * the next scroll. An empty page goes through failed, which closes the gate so that scrolling
     * past the end stops asking. A reply without data or RequestList is only logged and leaves the
     * gate closed.
     */
    private void saveRequestList(JSONObject response, String msg) {
        try {
            JSONObject data = response.getJSONObject("data");
            JSONArray requestList = data.getJSONArray("RequestList");
            if (requestList.length() > 0) {
                Type listType = new TypeToken<List<RequestList>>() {
                }.getType();
                List<RequestList> newRequest = new Gson().fromJson(requestList.toString(), listType);
                requestLists.addAll(requestLists.size(), newRequest);
                loading = true;
            } else {
                failed(response, msg);
            }
            // Runs in both branches, so the list also redraws after an empty page.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeProgress();
    }

    /**
     * For network-level failures: with no rows it shows the retry panel through Utility.setMsg,
     * otherwise just a toast. The gate stays closed until retry, refresh or an emptied list
     * reopens it.
     */
    private void failed(int code, String msg) {
        llProfileIncomplete.setVisibility(View.GONE);
        if (requestLists.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, msg, 2, btnRetry);
        } else
            Utility.showToast(context, msg);
        loading = false;
        closeProgress();
    }

    /**
     * For replies without data: with no rows it shows the no-new-bookings panel with the verified
     * badge, otherwise nothing is shown. The gate is closed either way.
     */
    private void failed(JSONObject response, String msg) {
        llProfileIncomplete.setVisibility(View.GONE);
        llInternet.setVisibility(View.GONE);
        if (requestLists.size() == 0) {
            txtErrorHeading.setText(getString(message[3]));
            txtErrorSubHeading.setText(getString(subMessage[3]));
            txtErrorHeading.setCompoundDrawablesWithIntrinsicBounds(0, images[3], 0, 0);
            llProfileIncomplete.setVisibility(View.VISIBLE);
            mIvBadge.setImageResource(R.drawable.ic_verify_badge_circle);
            mIvBadge.setVisibility(View.VISIBLE);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Closes both the dialog progress and the linear bar, whichever is showing. Any exception from
     * either is logged and ignored.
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


    /**
     * Scroll metrics read from mLayoutManager on each scroll event.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;

    public void setUpRecyclerListener() {
        loading = true;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // Fetches when the last visible row reaches the end of the list. Example: 10
                    // rows, first visible position 4 and 6 visible rows gives 4 + 6 >= 10, so the
                    // next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
//                        Do pagination.. i.e. fetch new data
                        getRequest();
                        loading = false;
                    }
                }

                // The floating menu hides while scrolling down, or while scrolling up with the
                // footer on screen. It returns when scrolling goes idle.
                if (dy > 0 || (dy < 0 && rlFooter.isShown())) {
                    fabParent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fabParent.setVisibility(View.VISIBLE);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        setSwipeLayout();
    }

    /**
     * Sends RequestId and RequestStatus for a row. On success the row is removed. On failure the
     * row is removed only when the server message equals "Request already cancelled." (case
     * ignored), because such a row can no longer be acted on.
     */
    private void acceptReject(final int position, final String requestId, final int requestStatus) {
        if (!MyDialogProgress.isOpen(context))
            MyDialogProgress.open(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RequestId", requestId);
            jsonObject.put("RequestStatus", requestStatus);
            new AqueryCall(HomeActivity.this).postWithToken(ConstantUrl.REQUEST_ACCEPT_REJECT_BUDDY, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response, String msg) {
                    updateList(response, msg, position);
                    Utility.showToast(context, msg);
                }

                @Override
                public void onFailed(JSONObject response, String msg) {
                    if (msg.equalsIgnoreCase("Request already cancelled.")) {
                        updateList(response, msg, position);
                    }
                    Utility.showToast(context, msg);
                    MyDialogProgress.close(context);
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row by index, so position must still match the current list. Emptying the list
     * reopens the gate and reloads the first page.
     */
    private void updateList(JSONObject response, String msg, int position) {
        MyDialogProgress.close(context);
        requestLists.remove(position);
        mAdapter.notifyDataSetChanged();
        if (requestLists.size() == 0) {
            loading = true;
            getRequest();
        }
    }

    /**
     * A swipe reloads through refreshItems and stops the swipe spinner at once, since the
     * activity's own progress views show the load.
     */
    public void setSwipeLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
                onItemsLoadComplete();
            }
        });
    }

    /**
     * Offline, nothing changes and the rows on screen are kept. Online, the first-page size
     * becomes the current row count when it is above 10. The list is cleared and loaded again from
     * CreateOn "0".
     */
    private void refreshItems() {
        if (Utility.isConnectingToInternet(context)) {

            if (requestLists.size() > 10)
                createLimit = requestLists.size();
            else
                createLimit = 10;
            loading = true;
            requestLists.clear();
            mAdapter.notifyDataSetChanged();
            getRequest();
        }
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Clears the static flag and unregisters the receiver registered in callBroadcast.
        sHome = false;
        Utility.callUnregister(context, mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance reloads the list from the start.
        refreshItems();
    }


    /**
     * Fetches exchange rates as JSON through AQuery. A null result, as on a failed request, only
     * closes the progress. Otherwise getCurrency does the conversion.
     */
    private void callFixerAPI() {
        if (!MyDialogProgress.isOpen(context))
            MyDialogProgress.open(context);
        AQuery aQuery = new AQuery(context);
        aQuery.ajax(ConstantUrl.GET_FIXER_IO, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Utility.printLog("url " + url + " result....." + json);
                try {
                    if (json != null) {
                        getCurrency(json);
                    } else {
                        MyDialogProgress.close(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyDialogProgress.close(context);
                }
            }
        });

    }

    /**
     * Reads the bundled country_currency list and finds the entry whose name_code matches the
     * saved CountryAlphaCode, ignoring case. It takes that currency's rate from rates, converts
     * finalPrice and shows it with the symbol. Example: 12.5 at rate 1.2 shows as the symbol plus
     * "15". With no match the panel stays hidden. A missing rate throws, is logged, and the
     * progress is closed.
     */
    private void getCurrency(JSONObject json) {
        try {
            JSONResourceReader jsonResourceReader = new JSONResourceReader();
            String dataJson = jsonResourceReader.getJsonString(getResources(), R.raw.country_currency);
            if (dataJson != null) {
                Type listType = new TypeToken<List<CountryCurrency>>() {
                }.getType();
                List<CountryCurrency> currencyList = new Gson().fromJson(dataJson, listType);

                for (CountryCurrency currency : currencyList) {
                    if (Utility.getSharedPreferences(context, "CountryAlphaCode").equalsIgnoreCase(currency.getName_code())) {
                        final JSONObject rates = json.getJSONObject("rates");
                        currencyRate = Float.parseFloat(rates.getString(currency.getCurrency_code()));

                        symbol = currency.getCurrency_symbol() + " ";
                        if (currencyRate >= 0) {
                            float amount = finalPrice * currencyRate;
                            // at most two decimal places
                            DecimalFormat df = new DecimalFormat("#.##");
                            String dd = df.format(amount);

                            dd = symbol + dd;

                            tv_local_amount.setText(dd);
                        }
                        // After the first match the converted panel replaces the check link and
                        // the search stops.
                        ll_amount.setVisibility(View.VISIBLE);
                        tv_chk_amount.setVisibility(View.GONE);
                        break;
                    }

                }
                MyDialogProgress.close(context);
            } else
                MyDialogProgress.close(context);
        } catch (Exception e) {
            e.printStackTrace();
            MyDialogProgress.close(context);
        }
    }
}
