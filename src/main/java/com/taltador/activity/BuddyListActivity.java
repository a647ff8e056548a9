/*
 * Shows a paged, searchable and filterable list of buddies fetched from the search endpoint,
 * starting from a base request JSON passed in the launching intent under JSON_DATA. getBuddy
 * builds each page request from that base plus the current filter and search strings, the last
 * item's CreateOn and the list size as offset. saveBuddyList appends the parsed page to the list
 * the adapter shows. The loading flag gates requests: it is set before a deliberate reload and
 * after a non-empty page, and cleared when a request starts or fails, so reaching the end of the
 * list fetches at most one page at a time. A search, a changed filter or closing the search reveal
 * clears the list and reloads from offset 0, while favourite toggles and a broadcast-driven badge
 * counter run alongside.
 */
package com.taltador.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.BuddyListAdapter;
import com.taltador.animation.reveal.CircularAnimationUtils;
import com.taltador.animation.reveal.CircularFrameLayout;
import com.taltador.beans.BuddyProfileData;
import com.taltador.beans.FilterData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.SendBroadcast;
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

public class BuddyListActivity extends Methods {

    Display display;
    private Context context;
    private ProgressView progressDialog;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BuddyListAdapter mAdapter;
    /**
     * Base request body from the intent; getBuddy parses it into a fresh JSONObject on every
     * request, so fields added for one request never carry over to the next.
     */
    private String jsonData = "";
    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged; its size also serves as the paging offset.
     */
    private ArrayList<BuddyProfileData> Arraylist = new ArrayList<>();
    /**
     * True means another page may be requested; getBuddy returns at once while it is false.
     */
    private boolean loading = true;
    // Numbers the list requests: a reply to one that a later request (a new search or filter)
    // replaced is dropped.
    private int lastRequest;
    /**
     * Scroll metrics refreshed on every scroll event and compared to detect that the last row is
     * on screen.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private LinearLayout llInternet;
    private Button btnRetry;
    private TextView txtConnection;
    /**
     * Last filter returned by FilterActivity; null until one comes back, and then getBuddy sends
     * the stored strings as they are.
     */
    private FilterData filterData = null;
    /**
     * Current filter and search values sent with every request; all start empty.
     */
    private String facility = "", language = "", rating = "", gender = "", experience = "", search = "";
    /**
     * Page size sent as Limit; reverseAnimation can raise it to the number of rows shown, and it
     * keeps that value for later pages.
     */
    private int limit = 10, newLimit = 0;
    private SearchView searchView;
    /**
     * Static flag that is true from callBroadcast until onDestroy, while this list is alive.
     */
    public static boolean sCustomerList;
    private BroadcastReceiver mReceiver;
    /**
     * Layered icon of the notification menu item; null until the menu is built, and setCounter
     * skips while it is null.
     */
    private LayerDrawable icon;
    private CircularFrameLayout circleFragment;
    private ImageView imv_back;
    /**
     * Reveal geometry computed in startAnimation and reused by reverseAnimation, so the collapse
     * runs over the same circle.
     */
    private int centerX, centerY;
    private float finalRadius;
    private int screenWidth, screenHeight;
    private LinearLayout ll_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_buddy_list);
        Utility.setUpToolbarWithColor(this, "", 0, false);
        // The launching intent must carry extras; the JSON_DATA string becomes the base of every
        // list request.
        jsonData = getIntent().getExtras().getString("JSON_DATA");
        initView();
        // Runs after initView because it needs the adapter and progress views;
        // setUpRecyclerListener has already set loading to true, so this first call passes the
        // guard.
        getBuddy();
        callBroadcast();
    }

    private void initView() {
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        progressDialog = (ProgressView) findViewById(R.id.progress_pv_linear_colors);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_my_buddy);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The favourite callback from the adapter routes each tap to unfavoriate, which toggles
        // the flag on the server.
        mAdapter = new BuddyListAdapter(context, Arraylist, 1
                , new UpdateFavoriate() {
            @Override
            public void onSuccess(int position, BuddyProfileData data) {
                unfavoriate(data);
            }
        }, jsonData, getIntent().getParcelableExtra("data"));
        mRecyclerView.setAdapter(mAdapter);
        setUpRecyclerListener();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // failed leaves loading false, so Retry must set it again or getBuddy would return
                // at once.
                loading = true;
                getBuddy();
            }
        });

        circleFragment = (CircularFrameLayout) findViewById(R.id.simple_reveal);
        imv_back = (ImageView) findViewById(R.id.imv_back);
        ll_animation = (LinearLayout) findViewById(R.id.ll_animation);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (circleFragment.getVisibility() == View.VISIBLE) {
                    reverseAnimation();
                }
            }
        });
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String strSearchKey) {
                // Stores the trimmed query and empties the list, so the next request starts at
                // offset 0 with CreateOn 0; when offline only a toast appears and the old results
                // stay.
                if (strSearchKey != null) {
                    if (Utility.isConnectingToInternet(context)) {
                        search = strSearchKey.trim();
                        loading = true;
                        Arraylist.clear();
                        mAdapter.notifyDataSetChanged();
                        getBuddy();
                    } else
                        Utility.showToast(context, getString(R.string.connection));
                }
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }

    /**
     * Sends one page request unless one is already pending, showing a blocking dialog for the
     * first page and the inline progress bar for later pages.
     */
    private void getBuddy() {
        //To prevent multiple request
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
            JSONObject jsonObject = new JSONObject(jsonData);
            // Once a filter has come back, experience "all" and rating or gender "0" are sent as
            // empty strings, the same values sent before any filter is chosen.
            if (filterData != null) {
                jsonObject.put("Facility", facility);
                jsonObject.put("Experience", experience.equalsIgnoreCase("all") ? "" : experience);
                jsonObject.put("Rating", rating.equalsIgnoreCase("0") ? "" : "" + filterData.getRating());
                jsonObject.put("Gender", gender.equalsIgnoreCase("0") ? "" : "" + filterData.getGender());
                jsonObject.put("Language", language);
            } else {
                jsonObject.put("Facility", facility);
                jsonObject.put("Experience", experience);
                jsonObject.put("Rating", rating);
                jsonObject.put("Gender", gender);
                jsonObject.put("Language", language);
            }

            jsonObject.put("SearchKey", search);
            // Paging cursor: the first page sends CreateOn 0 and offset 0; after 10 loaded items
            // the request sends the tenth item's CreateOn, offset 10 and Limit 10.
            if (Arraylist.isEmpty())
                jsonObject.put("CreateOn", "0");
            else
                jsonObject.put("CreateOn", Arraylist.get(Arraylist.size() - 1).getCreateOn());
            jsonObject.put("offset", Arraylist.size());
            jsonObject.put("Limit", limit);
            // For example, a search submitted while page 2 (request 2) is in flight raises
            // lastRequest to 3, so the late page 2 reply fails this check and is not appended.
            final int request = ++lastRequest;
            new AqueryCall(BuddyListActivity.this).postWithToken(ConstantUrl.SEARCHBUDDY, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String status) {
                    if (request != lastRequest) return;
                    llInternet.setVisibility(View.GONE);
                    saveBuddyList(result, status);
                }

                @Override
                public void onFailed(JSONObject result, String error) {
                    failed(result, error);
                }

                @Override
                public void onException(int statusCode, String errorMessage) {
                    failed(statusCode, errorMessage);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Parses data.AvailableBuddy with Gson and appends the items. A non-empty page sets loading
     * again; an empty one goes through failed, which leaves loading false, so scrolling to the end
     * stops requesting.
     */
    private void saveBuddyList(JSONObject result, String status) {
        try {
            JSONArray jsonArray = result.getJSONObject("data").getJSONArray("AvailableBuddy");
            if (jsonArray.length() > 0) {
                Type type = new TypeToken<List<BuddyProfileData>>() {
                }.getType();
                List<BuddyProfileData> list = new Gson().fromJson(jsonArray.toString(), type);
                Arraylist.addAll(Arraylist.size(), list);
                loading = true;
            } else {
                failed(result, status);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * With an empty list the error goes into the llInternet panel with the retry button through
     * Utility.setMsg; otherwise a toast appears over the rows already shown.
     */
    private void failed(int statusCode, String error) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, error, 2, btnRetry);
        } else
            Utility.showToast(context, error);
        loading = false;
        closeProgress();
    }

    /**
     * Same as the variant above, but when rows are already shown it shows nothing at all.
     */
    private void failed(JSONObject result, String error) {
        if (Arraylist.size() == 0) {
            Utility.setMsg(context, llInternet, txtConnection, error, 2, btnRetry);
        }
        loading = false;
        closeProgress();
    }

    /**
     * Closes both progress indicators whichever one getBuddy opened; exceptions from either are
     * logged and swallowed.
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
                // Fires once the last adapter item is visible: for example, first visible position
                // 5 plus 6 visible children gives 11, which is at least 11 items. getBuddy clears
                // loading, and it stays false until a non-empty page arrives, so repeated scroll
                // events queue no extra requests.
                if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    getBuddy();
                    loading = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A DATA_UPDATE result carries an adapter position: a favourite flag of "1" flips to "0"
        // and any other value to "1", in the local list only.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.DATA_UPDATE) {
                if (Arraylist != null && Arraylist.size() > 0) {
                    // The position must be inside the current list, or get throws.
                    int position = data.getExtras().getInt("position");
                    if (Arraylist.get(position).getIsFavourite().equalsIgnoreCase("1"))
                        Arraylist.get(position).setIsFavourite("0");
                    else
                        Arraylist.get(position).setIsFavourite("1");
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == Constant.FILTER) {
                // Each filter field is compared case-insensitively with its stored value, and only
                // a difference clears the list and reloads from offset 0. Rating and gender are
                // kept as strings by concatenation, so a gender of 2 is stored as "2".
                boolean isChanged = false;
                filterData = data.getExtras().getParcelable("data");
                if (filterData != null) {
                    if (!facility.equalsIgnoreCase(filterData.getFacility())) {
                        facility = filterData.getFacility();
                        isChanged = true;
                    }
                    if (!language.equalsIgnoreCase(filterData.getLanguange())) {
                        language = filterData.getLanguange();
                        isChanged = true;
                    }
                    if (!experience.equalsIgnoreCase(filterData.getExperience())) {
                        experience = filterData.getExperience();
                        isChanged = true;
                    }
                    if (!rating.equalsIgnoreCase("" + filterData.getRating())) {
                        rating = "" + filterData.getRating();
                        isChanged = true;
                    }
                    if (!gender.equalsIgnoreCase("" + filterData.getGender())) {
                        gender = "" + filterData.getGender();
                        isChanged = true;
                    }
                    if (isChanged) {
                        loading = true;
                        Arraylist.clear();
                        mAdapter.notifyDataSetChanged();
                        getBuddy();
                    }
                }
            }
        }
    }

    /**
     * Toggles the favourite on the server: it sends Status 0 when the buddy's flag is "1" and 1
     * otherwise. The local flag changes only after the server reports success, and the server's
     * status text is shown as a toast.
     */
    private void unfavoriate(final BuddyProfileData data) {
        try {
            String status = "1";
            if (data.getIsFavourite().equalsIgnoreCase("1"))
                status = "0";
            JSONObject req = new JSONObject();
            req.put("BuddyId", data.getId());
            req.put("Status", status);
            // status is reassigned above, so the anonymous callback needs this separate final
            // copy.
            final String finalStatus = status;
            new AqueryCall(BuddyListActivity.this).postWithToken(ConstantUrl.FAVOURITE, req, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String status) {
                    Utility.showToast(context, status);
                    data.setIsFavourite(finalStatus);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(JSONObject result, String error) {
                    Utility.showToast(context, error);
                }

                @Override
                public void onException(int statusCode, String errorMessage) {
                    Utility.showToast(context, errorMessage);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        // The menu_submit resource must hold at least three items, or getItem throws.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        // Get the notifications MenuItem and
        // its LayerDrawable (layer-list)
        icon = (LayerDrawable) menu.findItem(R.id.notification).getIcon();
        // Applied here because earlier calls found icon still null.
        setCounter();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called from menu creation, onResume and the receiver; the null check covers calls that
     * arrive before the menu exists.
     */
    private void setCounter() {
        if (icon != null)
            Utility.setBadgeCount(context, icon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.search:
                startAnimation();
                break;
            case R.id.notification:
                startActivity(new Intent(context, NotificationActivity.class));
                break;
            case R.id.filter:
                // Passes the current filter, which is null before any has been chosen; the reply
                // is handled in onActivityResult under Constant.FILTER.
                startActivityForResult(new Intent(context, FilterActivity.class).putExtra("data", filterData), Constant.FILTER);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collapses the search reveal by running the stored circle backwards over 100 ms. When it
     * ends, the search is hidden and cleared and the unfiltered-by-search list reloads.
     */
    public void reverseAnimation() {
        if (circleFragment.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator anim =
                CircularAnimationUtils.createCircularReveal(ll_animation, centerX, centerY, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(100);
        anim.reverse();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circleFragment.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                searchView.clearFocus();
                search = "";
                loading = true;
                // The reload asks for at least 10 rows and otherwise as many as were shown: with
                // 23 items loaded, Limit becomes 23.
                if (Arraylist.size() < 10)
                    limit = 10;
                else
                    limit = Arraylist.size();
                Arraylist.clear();
                mAdapter.notifyDataSetChanged();
                getBuddy();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Opens the search bar with a 1000 ms circular reveal centred on the search menu item, forces
     * the keyboard up and stores the geometry that reverseAnimation reuses.
     */
    public void startAnimation() {
        display = getWindowManager().getDefaultDisplay();
        // Point-based getSize from API 13; older devices fall back to the deprecated getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
        }
        View v = findViewById(R.id.search);
        int[] position = new int[2];
        ll_animation.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];
        circleFragment.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQuery("", false);
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The radius arguments run from the reveal layout's screen position to the right and
        // bottom screen edges.
        finalRadius = CircularAnimationUtils.hypo(screenWidth - x, screenHeight - y);
        // The centre is taken relative to the reveal layout's parent, which is the coordinate
        // space the reveal draws in.
        int[] p = CircularAnimationUtils.getCenter(v, (View) ll_animation.getParent());
        centerX = p[0];
        centerY = p[1];
        ObjectAnimator anim =
                CircularAnimationUtils.createCircularReveal(ll_animation, centerX, centerY, 0, finalRadius);
        System.out.println("------------------> p isss---->>>>" + p[0] + "------------------> p isss---->>>>" + p[1]);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(1000);
        anim.start();
    }

    @Override
    public void onBackPressed() {
        // While the search reveal is open, back collapses it instead of leaving the screen.
        if (circleFragment.getVisibility() == View.VISIBLE) {
            reverseAnimation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers a receiver through Utility for "CUSTOMER_LIST" broadcasts; each one refreshes the
     * badge, and mReceiver is kept so onDestroy can unregister it.
     */
    private void callBroadcast() {
        sCustomerList = true;
        mReceiver = Utility.callReceiver(context, new SendBroadcast() {
            @Override
            public void onSuccess(Intent intent) {
                setCounter();
            }
        }, "CUSTOMER_LIST");
    }

    @Override
    public void onDestroy() {
        // Clears the static flag and unregisters the receiver before the activity is torn down.
        sCustomerList = false;
        Utility.callUnregister(context, mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refreshes the badge whenever the screen returns to the foreground.
        setCounter();
        super.onResume();
    }
}
