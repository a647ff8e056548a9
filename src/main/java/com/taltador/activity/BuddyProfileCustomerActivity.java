/*
 * Shows a buddy's profile to a customer and drives favouriting, booking, cancelling and chatting
 * from that screen, with card payment through Stripe before a booking is sent. The profile arrives
 * as a parcelable extra, is reloaded from the server on every onResume and a matching
 * "BUDDY_PROFILE" broadcast, and setData redraws the views and the main button from it. Booking
 * runs through a date and city dialog (or dates from the JSON_DATA extra), a price built from the
 * saved "bookingAmount", an optional exchange-rate lookup, and a confirmation dialog. Pay Now
 * creates and confirms a payment intent, and the Stripe result returns through onActivityResult to
 * stripeAuthentication, which posts the booking. The booking fields, the chosen card, isCardActive
 * and the tryConsume counter are shared across these asynchronous steps, and tryConsume caps how
 * often a customer session is created.
 */
package com.taltador.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.Utility.Utility;
import com.taltador.adapter.GalleryAdapter;
import com.taltador.adapter.ReviewListAdapter;
import com.taltador.animation.smallBang.SmallBang;
import com.taltador.beans.BuddyProfileData;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.CountryCurrency;
import com.taltador.beans.Gallery;
import com.taltador.beans.Review;
import com.taltador.beans.StripePaymentIntent;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.customview.SimpleDividerItemDecoration;
import com.taltador.customview.mask.MaskedCardView;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateUniversal;
import com.taltador.interfaces.UpdateUniversalWithException;
import com.taltador.stripe.StripeConnect;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentMethodsActivityStarter;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateUniversalWithException so the activity itself can be passed as the callback to
 * Utility.getStripeEphemeralKey; its onSuccess re-enters createStripeSession for status 1.
 */
public class BuddyProfileCustomerActivity extends Methods implements View.OnClickListener, UpdateUniversalWithException {
    private Context context;
    private AlertBox alertBox;
    private Button btnBookNow;
    private TextView txtDisclaimer;
    private RecyclerView reviewRecyclerView;
    private RecyclerView.Adapter rAdapter;
    private LinearLayoutManager rLayoutManager;
    private Toolbar mToolbar;
    private BuddyProfileData buddyProfileData;
    private ImageView imvFav;
    private ImageView ivNoImage;
    private SmallBang mSmallBang;
    private BroadcastReceiver mReceiver;
    /**
     * position is read from the extras and handed back in the finish result; type 1 makes Book Now
     * take its dates from the JSON_DATA extra instead of opening the date dialog.
     */
    private int position = 0, type;
    /**
     * Favourite flag as last drawn by setData ("1" or "0"); finish compares the current flag with
     * it to decide whether to return a result.
     */
    private String oldStatus = "";
    /**
     * Both lists are the same instances passed to their adapters, so setReview and setGallery
     * refill them with clear and addAll and then only need notifyDataSetChanged.
     */
    ArrayList<Review> reviewList = new ArrayList<>();
    ArrayList<Gallery> galleryArrayList = new ArrayList<>();
    private RecyclerView mRcGallery;
    private RecyclerView.Adapter rGalleryAdapter;
    private LinearLayoutManager rGalleryLayoutManager;
    private RelativeLayout rlReview;
    private TextView txtReviewLoad, txtProfileName, txtProfileLocation, txtRating, txtReview, txtEmail, txtExp, txtBiography,
            txtAvailability, txtFacility, txtLanguage, txtDescription, txtCity;
    private ImageView imvProfile, imvLanguage, imvFacility;
    /**
     * Booking dates as text in Utility.displayDateFormat; confirmationDialog stores them here so
     * that stripeAuthentication can still read them after the Stripe round trip.
     */
    private String startDate = "";
    /**
     * Raw JSON_DATA extra; confirmationDialog parses it for AvailableFrom and AvailableTo when
     * type is 1.
     */
    private String json;
    private String endDate = "";
    private TextView noReviewFound;
    /**
     * Decides in payNow whether to charge straight away or to open the card picker first.
     */
    private boolean isCardActive = false;
    private Customer customer;
    /**
     * Holds the confirmation dialog from askForConformation so that bookMyBuddy, called later from
     * stripeAuthentication, can dismiss it.
     */
    Dialog dd = null;
    /**
     * Counts customer-session set-up attempts; every retry path creates a session only while it is
     * below 2, and the explicit card actions reset it to 0.
     */
    private int tryConsume = 0;
    /**
     * Destination city from the "CityData" extra or from the city picker result; when set, its
     * name and id go into the booking and its name into the confirmation dialog.
     */
    private CityCountryData cityCountryData;
    /*stripe*/
    private Stripe mStripe;
    /**
     * Id of the Stripe payment intent, sent as PaymentId in bookMyBuddy.
     */
    private String paymentId;
    TextView txtCityDialog;
    /**
     * Amount shown and charged by the confirmation dialog; checkValues can overwrite it with a
     * value returned by the server.
     */
    private float tobePaidAmount = 0;
    int numberOfDay = 1;
    float amount = 0, baseAmount = 0;
    /**
     * Defaults of rate 1 and the pound sign make the local amount in the dialog equal the GBP
     * amount when no rate is found.
     */
    float currencyRate = 1;
    String symbol = "\u00A3 ";
    MaskedCardView maskedCardView;
    /**
     * Card chosen for payment; once set, setMaskedCardView returns early so a card picked by the
     * user is not replaced by the first stored card.
     */
    private PaymentMethod paymentMethod = null;
    public LinearLayout llCardDetail;
    TextView txtBookingAmnt;
    TextView btnPayNow;


    /**
     * Set true in callRegister and false in callUnregister, so it reads true while this screen's
     * receiver is registered.
     */
    public static boolean sBuddyProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = BuddyProfileCustomerActivity.this;
        // Views must exist before initView runs, since initView looks them all up.
        Utility.setContentView(context, R.layout.activity_buddy_profile_customer);
        initView();
        // Runs after initView; when no customer session exists this can create one, which on
        // success opens the card picker.
        checkIsCardActive();
        mStripe = StripeConnect.paymentAuth(context);
        // Fetches the base price that confirmationDialog later reads from preferences under
        // "bookingAmount".
        getBookingAmount();
    }

    /**
     * The stored "customer" JSON gives a first answer, but a live CustomerSession overrides it: a
     * cached customer with a card means active, otherwise inactive. If the session is not set up yet, the
     * stored answer stays and a session is created while tryConsume is below 2. An empty stored
     * value skips the first check; null sources or bad JSON are caught.
     */
    private void checkIsCardActive() {
        try {
            if (!Utility.getSharedPreferences(this, "customer").isEmpty()) {
                customer = Customer.fromString(Utility.getSharedPreferences(this, "customer"));
                Utility.printLog(Utility.getSharedPreferences(this, "customer"));
                if (customer.getSources().isEmpty()) {
                    isCardActive = false;
                } else {
                    isCardActive = true;
                }
            }

            try {
                if (CustomerSession.getInstance().getCachedCustomer() != null
                        && !CustomerSession.getInstance().getCachedCustomer().getSources().isEmpty()) {
                    isCardActive = true;
                } else {
                    isCardActive = false;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (tryConsume < 2) {
                    // Status 1 makes the session callback raise tryConsume and open the card
                    // picker once the session is ready.
                    createStripeSession(null, 1);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void initView() {


        mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setTitle("");
        // The back arrow goes through finish so the favourite change is still returned to the
        // caller.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // SmallBang draws the burst animation played on the heart when a buddy is made a
        // favourite.
        mSmallBang = SmallBang.attach2Window(this);
        alertBox = new AlertBox(context);

        findViewById(R.id.btn_book_now).setVisibility(View.VISIBLE);
        findViewById(R.id.imv_fav).setVisibility(View.VISIBLE);

        rlReview = findViewById(R.id.rl_review);
        // Reviews stay hidden until setReview finds at least one.
        rlReview.setVisibility(View.GONE);

        imvFacility = findViewById(R.id.imv_facility);
        imvLanguage = findViewById(R.id.imv_language);
        imvProfile = findViewById(R.id.imv_profile);

        txtProfileName = findViewById(R.id.txt_profile_name);
        txtProfileLocation = findViewById(R.id.txt_profile_location);
        txtRating = findViewById(R.id.txt_rating);
        txtReview = findViewById(R.id.txt_review);
        txtEmail = findViewById(R.id.txt_email);
        txtExp = findViewById(R.id.txt_exp);
        txtBiography = findViewById(R.id.txt_biography);
        txtAvailability = findViewById(R.id.txt_availability);
        txtFacility = findViewById(R.id.txt_facility);
        txtLanguage = findViewById(R.id.txt_language);
        txtDescription = findViewById(R.id.txt_description);
        txtCity = findViewById(R.id.txt_city);
        ivNoImage = findViewById(R.id.iv_no_image);

        btnBookNow = findViewById(R.id.btn_book_now);
        txtDisclaimer = findViewById(R.id.txt_disclaimer);
        txtReviewLoad = findViewById(R.id.txt_review_load);
        txtDisclaimer.setVisibility(View.VISIBLE);
        btnBookNow.setOnClickListener(this);
        findViewById(R.id.ll_review).setOnClickListener(this);
        findViewById(R.id.ll_rating).setOnClickListener(this);
        txtReviewLoad.setOnClickListener(this);

        imvFav = findViewById(R.id.imv_fav);

        // Adapters must exist before setData, because setReview and setGallery call
        // notifyDataSetChanged on them.
        setRecyclerview();
        setGalleryRecyclerview();
        try {
            // Missing extras raise an exception that is caught here, leaving the profile empty;
            // setData runs only when a profile parcel was passed.
            buddyProfileData = getIntent().getExtras().getParcelable("data");
            position = getIntent().getExtras().getInt("position", 0);
            type = getIntent().getExtras().getInt("type", 0);
            json = getIntent().getExtras().getString("JSON_DATA");
            if (buddyProfileData != null)
                setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        imvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavoriate();
            }
        });

        /*register here*/
        callRegister();
        try {
            // The city extra is optional; without it cityCountryData stays null until the city
            // picker returns one.
            cityCountryData = getIntent().getParcelableExtra("CityData");
        } catch (Exception e) {

        }

    }

    private void setGalleryRecyclerview() {
        mRcGallery = findViewById(R.id.rc_gallery);
        mRcGallery.setHasFixedSize(true);
        rGalleryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRcGallery.setLayoutManager(rGalleryLayoutManager);
        rGalleryAdapter = new GalleryAdapter(context, galleryArrayList, false);
        mRcGallery.setAdapter(rGalleryAdapter);
    }

    /**
     * Replaces the gallery only when the profile carries a non-empty list, so an empty or missing
     * gallery keeps whatever the list already holds.
     */
    private void setGallery() {
        if (buddyProfileData.getGallerydata() != null) {
            if (buddyProfileData.getGallerydata().getGallery() != null) {

                if (!buddyProfileData.getGallerydata().getGallery().isEmpty()) {
                    galleryArrayList.clear();
                    galleryArrayList.addAll(buddyProfileData.getGallerydata().getGallery());
                    rGalleryAdapter.notifyDataSetChanged();
                }
            }
        }

        // The placeholder image shows only when the list is empty after the update.
        if (galleryArrayList.size() > 0) {
            ivNoImage.setVisibility(View.GONE);
        } else {
            ivNoImage.setVisibility(View.VISIBLE);
        }

    }

    private void setRecyclerview() {

        noReviewFound = findViewById(R.id.no_review_found);
        rlReview = findViewById(R.id.rl_review);
        reviewRecyclerView = findViewById(R.id.rv_review);
        reviewRecyclerView.setHasFixedSize(true);
        rLayoutManager = new LinearLayoutManager(context);
        reviewRecyclerView.setLayoutManager(rLayoutManager);
        rAdapter = new ReviewListAdapter(context, reviewList, 1);
        reviewRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
        reviewRecyclerView.setAdapter(rAdapter);
        // Nested scrolling is off so the list scrolls with the surrounding page instead of on its
        // own.
        reviewRecyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Like setGallery, a missing or empty review list leaves the previous reviews in place; the
     * load link, empty message and review block follow the final list size.
     */
    private void setReview() {

        if (buddyProfileData.getReviews() != null) {
            if (!buddyProfileData.getReviews().isEmpty()) {
                reviewList.clear();
                reviewList.addAll(buddyProfileData.getReviews());
                rAdapter.notifyDataSetChanged();

            }
        }


        if (reviewList.size() > 0) {
            txtReviewLoad.setVisibility(View.VISIBLE);
            noReviewFound.setVisibility(View.GONE);
            rlReview.setVisibility(View.VISIBLE);
        } else {
            txtReviewLoad.setVisibility(View.GONE);
            noReviewFound.setVisibility(View.VISIBLE);
            rlReview.setVisibility(View.GONE);
        }


    }

    /**
     * Each getter is expected to return non-null text; an empty field leaves the view's current
     * text unchanged rather than clearing it.
     */
    private void setData() {

        if (!buddyProfileData.getUserImage().isEmpty())
            new AQuery(context).id(imvProfile).image(buddyProfileData.getUserImage(), false, false
                    , 0, R.drawable.avtar_white);
        else
            imvProfile.setImageResource(R.drawable.avtar_white);

        if (!buddyProfileData.getName().isEmpty()) {
            txtProfileName.setText(buddyProfileData.getName());
        }
        if (!buddyProfileData.getCity().isEmpty()) {
            txtProfileLocation.setText(buddyProfileData.getCity());
        }

        if (!buddyProfileData.getLanguage().isEmpty()) {
            txtLanguage.setText(buddyProfileData.getLanguage());
        }
        if (!buddyProfileData.getFacility().isEmpty()) {
            txtFacility.setText(buddyProfileData.getFacility());
        }
        if (!buddyProfileData.getServiceableCity().isEmpty()) {
            txtCity.setText(buddyProfileData.getServiceableCity());
        }
        // Texts longer than 75 characters go through Utility.addReadMoreText with a limit of 75,
        // shorter ones are set directly; for example a 76-character city list gets the read-more
        // treatment and one of 75 does not.
        if (!buddyProfileData.getServiceableCity().isEmpty()) {

            if (buddyProfileData.getServiceableCity().length() > 75)
                Utility.addReadMoreText(buddyProfileData.getServiceableCity(), txtCity, context, 75);
            else
                txtCity.setText(buddyProfileData.getServiceableCity());
        }
        if (!buddyProfileData.getAvailability().isEmpty()) {
            txtAvailability.setText(buddyProfileData.getAvailability());
        }
        if (!buddyProfileData.getReviewCount().isEmpty())
            txtReview.setText(buddyProfileData.getReviewCount());
        if (!buddyProfileData.getAvgRating().isEmpty())
            txtRating.setText(buddyProfileData.getAvgRating());
        if (!buddyProfileData.getBiography().isEmpty()) {

            if (buddyProfileData.getBiography().length() > 75)
                Utility.addReadMoreText(buddyProfileData.getBiography(), txtBiography, context, 75);
            else
                txtBiography.setText(buddyProfileData.getBiography());
        }
        if (!buddyProfileData.getExperience().isEmpty())
            txtExp.setText(buddyProfileData.getExperience());

        if (!buddyProfileData.getDescription().isEmpty()) {

            if (buddyProfileData.getDescription().length() > 75)
                Utility.addReadMoreText(buddyProfileData.getDescription(), txtDescription, context, 75);
            else
                txtDescription.setText(buddyProfileData.getDescription());
        }
        // oldStatus is reset on every redraw, including the one after each server reload, and an
        // empty flag counts as not favourite.
        if (!buddyProfileData.getIsFavourite().isEmpty()) {
            if (buddyProfileData.getIsFavourite().equalsIgnoreCase("1")) {
                imvFav.setImageResource(R.drawable.fav_active);
                oldStatus = "1";
            } else {
                imvFav.setImageResource(R.drawable.fav_gray);
                oldStatus = "0";
            }
        } else {
            oldStatus = "0";
            imvFav.setImageResource(R.drawable.fav_gray);
        }

        // Button text first, since onClick chooses its action from that text.
        setButton();
        setReview();
        setGallery();
    }

    /**
     * Runs on every onResume; it returns silently when offline or when no profile was passed, and
     * failed or exceptional responses are ignored.
     */
    private void getProfile() {
        if (!Utility.isConnectingToInternet(this))
            return;
        try {
            JSONObject jsonObject = new JSONObject();

            if (buddyProfileData == null) return;
            jsonObject.put("Id", buddyProfileData.getId());
            new AqueryCall(this).postWithToken(ConstantUrl.GETBUDDYPROFILE, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String message) {
                    // On success the whole profile is replaced and redrawn.
                    saveProfileData(result, message);
                }

                @Override
                public void onFailed(JSONObject result, String message) {
                }

                @Override
                public void onException(int status, String message) {

                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the profile under "data"; any parse problem is caught and the old profile and views
     * stay as they were.
     */
    private void saveProfileData(JSONObject result, String message) {
        try {

            JSONObject jsonObject = result.getJSONObject("data");
            buddyProfileData = new Gson().fromJson(jsonObject.toString(), BuddyProfileData.class);
            setData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the opposite of the current flag: "1" becomes "0", any other value becomes "1".
     */
    private void setFavoriate() {


        try {

            String status = "1";
            JSONObject jsonObject = new JSONObject();
            if (buddyProfileData == null) return;
            if (buddyProfileData.getIsFavourite().equalsIgnoreCase("1")) {
                status = "0";
            }
            jsonObject.put("BuddyId", buddyProfileData.getId());
            jsonObject.put("Status", status);
            // Copied into an effectively final local so the anonymous callback can read it.
            String finalStatus = status;
            new AqueryCall(this).postWithToken(ConstantUrl.FAVOURITE, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String message) {
                    // Local state and the heart image change only after the server accepts;
                    // failures just show the server message.
                    if (finalStatus.equalsIgnoreCase("0")) {
                        buddyProfileData.setIsFavourite(finalStatus);
                        imvFav.setImageResource(R.drawable.fav_gray);
                    } else {
                        buddyProfileData.setIsFavourite(finalStatus);
                        mSmallBang.bang(imvFav);
                        imvFav.setImageResource(R.drawable.fav_active);
                    }
                    Utility.showToast(context, message);
                }

                @Override
                public void onFailed(JSONObject result, String message) {

                    Utility.showToast(context, message);
                }

                @Override
                public void onException(int status, String message) {
                    Utility.showToast(context, message);

                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns RESULT_OK with position and the new flag string under "type" only when the flag
     * differs from oldStatus; any exception, such as a null profile, is swallowed so the activity
     * still closes.
     */
    @Override
    public void finish() {

        try {
            if (!buddyProfileData.getIsFavourite().equalsIgnoreCase(oldStatus)) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("type", buddyProfileData.getIsFavourite());
                setResult(RESULT_OK, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getProfile();
    }

    @Override
    public void onClick(View v) {

        // The book button's action is chosen from its text, which setButton derives from the
        // request status, so those string resources must stay distinct.
        switch (v.getId()) {
            case R.id.btn_book_now:
                if (btnBookNow.getText().toString().equalsIgnoreCase(getString(R.string.cancel_request))) {
                    cancelRequest();

                } else if (btnBookNow.getText().toString().equalsIgnoreCase(getString(R.string.book_now))) {
                    // type 1 skips the date dialog and books the dates given in JSON_DATA.
                    if (type == 1) {
                        confirmationDialog(1, "", "");
                    } else {
                        openDialogForDate();
                    }
                } else if (btnBookNow.getText().toString().equalsIgnoreCase(getString(R.string.start_chat))) {
                    Intent intent = new Intent(context, ConversationActivity.class);
                    // The chat user id is the buddy id with a "B_" prefix.
                    intent.putExtra("userId", "B_" + buddyProfileData.getId());
                    intent.putExtra("displayName", buddyProfileData.getName());
                    intent.putExtra("takeOrder", true);

                    context.startActivity(intent);
                }
                break;
            case R.id.ll_rating:
                setReviewRating("1", getString(R.string.ratings));
                break;
            case R.id.txt_review_load:
            case R.id.ll_review:
                setReviewRating("2", getString(R.string.review));
                break;
        }
    }

    /**
     * reviewType "1" lists ratings and "2" lists reviews, each with its own heading.
     */
    private void setReviewRating(String reviewType, String heading) {
        Intent intent = new Intent(context, ReviewRatingListActivity.class);
        intent.putExtra("Id", buddyProfileData.getId());
        intent.putExtra("type", reviewType);
        intent.putExtra("HEADING", heading);
        startActivity(intent);
    }

    /**
     * type 1 reads dates from JSON_DATA; any other type uses the given dates, which are stored in
     * fields for the later Stripe callback.
     */
    private void confirmationDialog(int type, String startDate, String endDate) {

        try {
            if (type == 1) {
                JSONObject jsonObject = new JSONObject(json);
                this.startDate = jsonObject.getString("AvailableFrom");
                this.endDate = jsonObject.getString("AvailableTo");
            } else {
                this.startDate = startDate;
                this.endDate = endDate;
            }

            SimpleDateFormat displayDateFormat = Utility.displayDateFormat;
            Date d1 = displayDateFormat.parse(this.startDate);
            Date d2 = displayDateFormat.parse(this.endDate);

            long diff = d2.getTime() - d1.getTime();

            // Whole days between the dates, truncated; a start after the end gives a negative
            // count.
            numberOfDay = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            // price grows by one base amount per started 60-day block
            baseAmount = Float.parseFloat(Utility.getSharedPreferences(this, "bookingAmount"));
            // Up to 60 days costs one base amount, and a zero or negative day count is raised to 1
            // while keeping that price.
            if (numberOfDay <= 60) {
                amount = baseAmount;
                if (numberOfDay <= 0) {
                    numberOfDay = 1;
                }
            } else if (numberOfDay > 60 && numberOfDay <= 120) {
                amount = baseAmount * 2;
            } else if (numberOfDay > 120 && numberOfDay <= 180) {
                amount = baseAmount * 3;
            } else if (numberOfDay > 180 && numberOfDay <= 240) {
                amount = baseAmount * 4;
            } else if (numberOfDay > 240 && numberOfDay <= 300) {
                amount = baseAmount * 5;
            } else if (numberOfDay > 300 && numberOfDay <= 360) {
                amount = baseAmount * 6;
            } else if (numberOfDay > 360 && numberOfDay <= 420) {
                amount = baseAmount * 7;
            } else if (numberOfDay > 420 && numberOfDay <= 480) {
                amount = baseAmount * 8;
            } else if (numberOfDay > 480 && numberOfDay <= 540) {
                amount = baseAmount * 9;
            } else if (numberOfDay > 540 && numberOfDay <= 600) {
                amount = baseAmount * 10;
            } else if (numberOfDay > 600 && numberOfDay <= 660) {
                amount = baseAmount * 11;
            } else {
                // Beyond 660 days the integer division rounds up to whole 60-day blocks: 700 days
                // gives (700 + 59) / 60 = 12, so 12 base amounts.
                amount = baseAmount * ((numberOfDay + 59) / 60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Continues only when Utility.buttonClickTime1 returns true.
        if (Utility.buttonClickTime1()) {
            // With no stored country code the amount is shown without a new rate lookup, using the
            // current currencyRate and symbol.
            if (Utility.getSharedPreferences(this, "CountryAlphaCode").isEmpty()) {
                askForConformation(this.startDate, this.endDate, amount, numberOfDay);
            } else {
                callFixerAPI();
                Utility.printLog("Currency is " + currencyRate);
            }
        }
    }

    /**
     * Fetches exchange rates from GET_FIXER_IO behind the progress dialog; every outcome, success,
     * null result or exception, ends in the confirmation dialog.
     */
    private void callFixerAPI() {

        if (!MyDialogProgress.isOpen(this)) {
            MyDialogProgress.open(this);
        }

        new AQuery(this).ajax(ConstantUrl.GET_FIXER_IO, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                Utility.printLog("url " + url + " result....." + result);
                try {
                    // A non-null result goes to getCurrency, which itself always opens the
                    // confirmation dialog.
                    if (result != null) {
                        MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                        getCurrency(result);
                    } else {
                        status.getError().isEmpty();
                        MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                        askForConformation(startDate, endDate, amount, numberOfDay);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    askForConformation(startDate, endDate, amount, numberOfDay);
                    MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                }
            }
        });

    }

    /**
     * Loads the country and currency list bundled in raw resources and looks up the entry whose
     * name_code matches the stored "CountryAlphaCode", ignoring case.
     */
    private void getCurrency(JSONObject result) {
        try {
            // read the country/currency list from raw resources
            Gson gson = new Gson();
            JSONResourceReader jsonReader = new JSONResourceReader();
            String jsonString = jsonReader.getJsonString(getResources(), R.raw.country_currency);

            if (jsonString != null) {
                Type type = new TypeToken<List<CountryCurrency>>() {
                }.getType();
                List<CountryCurrency> countryCurrencyList = gson.fromJson(jsonString, type);

                // find exact data using name_code of country here
                for (CountryCurrency countryCurrency : countryCurrencyList) {
                    if (Utility.getSharedPreferences(this, "CountryAlphaCode").equalsIgnoreCase(countryCurrency.getName_code())) {
                        // The rate is read from result.rates under that country's currency code;
                        // if it is missing the exception leaves both the rate and the symbol
                        // unchanged.
                        currencyRate = Float.parseFloat(result.getJSONObject("rates").getString(countryCurrency.getCurrency_code()));
                        // find the symbol for this countryCurrency with respect to currency code
                        symbol = countryCurrency.getCurrency_symbol() + " ";

                        // Only the first matching country is used; with no match the previous rate
                        // and symbol stay, initially 1 and the pound sign.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an error, so the dialog still opens with the fields as they stand.
        askForConformation(startDate, endDate, amount, numberOfDay);
    }



    private void openDialogForDate() {

        // RequestStatus "0" is the pending state that setButton labels Cancel Request, so a new
        // booking is refused while one is open.
        if (buddyProfileData.getRequestStatus().equalsIgnoreCase("0")) {
            Utility.showToast(context, "Buddy is not available, Please try after sometime");
        } else {
            try {
                // This local dialog hides the field dd, so the field keeps the confirmation
                // dialog, not this date dialog.
                Dialog dd = new Dialog(context);
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.dialog_travellling_time);
                dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dd.setCancelable(true);
                TextView txtStartDate = dd.findViewById(R.id.txt_start_date);
                TextView txtEndDate = dd.findViewById(R.id.txt_end_date);
                // Kept in a field because the picked city arrives later in onActivityResult, which
                // writes it into this view.
                txtCityDialog = dd.findViewById(R.id.txt_city);
                txtStartDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.buttonClickTime1()) {
                            Utility.openCalendarDialog(context, txtStartDate);
                        }
                    }
                });
                txtEndDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.buttonClickTime1()) {
                            Utility.openCalendarDialog(context, txtEndDate);
                        }
                    }
                });
                txtCityDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.buttonClickTime1()) {
                            // Type 5 and the buddy id go to the city picker; its result comes back
                            // under Constant.REQUEST_FOR_CITY.
                            startActivityForResult(new Intent(context, SelectCountryCity.class)
                                    .putExtra("type", 5)
                                    .putExtra("Id", buddyProfileData.getId())
                                    , Constant.REQUEST_FOR_CITY
                            );
                        }
                    }
                });
                dd.findViewById(R.id.btn_book_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String startDate = txtStartDate.getText().toString();
                        String endDate = txtEndDate.getText().toString();
                        String city = txtCityDialog.getText().toString();

                        // Checks run in order start date, end date, city, then Utility.checkDate,
                        // and only the first failure is reported.
                        if (startDate.isEmpty()) {
                            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.travel_start_date)));
                        } else if (endDate.isEmpty()) {
                            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.travel_end_date)));
                        } else if (city.isEmpty()) {
                            Utility.showToast(context, getString(R.string.select_field, getString(R.string.destination).toLowerCase()));
                        } else if (!Utility.checkDate(startDate, endDate)) {
                            Utility.showToast(context, getString(R.string.date_validation1));
                        } else {
                            // Validated dates go on as type 2, and the date dialog closes only
                            // when all checks pass.
                            confirmationDialog(2, startDate, endDate);
                            dd.dismiss();
                        }

                    }

                });
                dd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the booking request from the dates, day count, amount and the stored payment id;
     * called from stripeAuthentication once the payment intent has succeeded or awaits capture.
     */
    private void bookMyBuddy(String startDate, String endDate, float amount, int numberOfDay, Dialog dialog) {
        JSONObject jsonObject = new JSONObject();

        MyDialogProgress.open(this);
        try {
            jsonObject.put("TravelFrom", startDate);
            jsonObject.put("TravelTo", endDate);
            jsonObject.put("Id", buddyProfileData.getId());
            jsonObject.put("PaymentId", paymentId);
            jsonObject.put("NoofDays", numberOfDay);
            jsonObject.put("Amount", amount);
            jsonObject.put("StripeToken", "");
            // The base price and Stripe customer id are read from preferences as stored strings.
            jsonObject.put("baseprice", Utility.getSharedPreferences(BuddyProfileCustomerActivity.this, "bookingAmount"));
            jsonObject.put("StripeCustomerId", Utility.getSharedPreferences(BuddyProfileCustomerActivity.this, "StripeCustomerId"));
            // City and CityId are sent only when a city was chosen or passed in.
            if (cityCountryData != null) {
                jsonObject.put("City", cityCountryData.getCityName());
                jsonObject.put("CityId", cityCountryData.getCityId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AqueryCall(BuddyProfileCustomerActivity.this).postWithToken(ConstantUrl.BOOKNOW_TRAVELLER, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                // The confirmation dialog is dismissed and the progress dialog closed before the
                // success dialog appears.
                dialog.dismiss();

                MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                completeBooking(result);
            }

            @Override
            public void onFailed(JSONObject result, String message) {
                // A failure may carry a replacement base amount, which checkValues applies.
                checkValues(result, message, dialog);
            }

            @Override
            public void onException(int status, String message) {
                MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                alertBox.openMessage(message, "Ok", "", false);
            }
        }, false);

    }

    /**
     * When a failed booking returns an integer under "data", it is stored as the new base amount
     * and also used as the amount to pay and shown in the dialog's views, e.g. a "data" of 25
     * shows "£ 25.0". The progress dialog closes and the message shows either way.
     */
    private void checkValues(JSONObject result, String message, Dialog dialog) {
        if (result.has("data")) {
            try {
                Utility.setSharedPreference(this, "bookingAmount", "" + result.getInt("data"));
                tobePaidAmount = Float.parseFloat(Utility.getSharedPreferences(BuddyProfileCustomerActivity.this, "bookingAmount"));
                if (txtBookingAmnt != null)
                    txtBookingAmnt.setText("\u00A3 " + tobePaidAmount);

                if (btnPayNow != null)
                    btnPayNow.setText(getString(R.string.pay_now, tobePaidAmount + ""));

                dialog.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MyDialogProgress.close(this);
        alertBox.openMessage(message, "Ok", "", false);
    }


    /**
     * Builds the payment confirmation dialog; the amount is kept in tobePaidAmount so Pay Now and
     * checkValues share the same value.
     */
    private void askForConformation(String startDate, String endDate, float amount, int numberOfDay) {
        tobePaidAmount = amount;
        Date date;
        try {
            date = Calendar.getInstance().getTime();
            SimpleDateFormat displayDateFormat = Utility.displayDateFormat;
            String strDate = displayDateFormat.format(date);
            dd = new Dialog(context);
            dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dd.setContentView(R.layout.layout_dialog_book_now);
            dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dd.setCancelable(true);

            ImageView btnCancel = dd.findViewById(R.id.btn_cancel);
            TextView tvStartDate = dd.findViewById(R.id.tv_start_date);
            TextView tvEndDate = dd.findViewById(R.id.tv_end_date);
            TextView tvBuddyName = dd.findViewById(R.id.tv_buddy_name);
            TextView tvCity = dd.findViewById(R.id.tv_city);
            TextView tvLocalAmount = dd.findViewById(R.id.tv_local_amount);
            txtBookingAmnt = dd.findViewById(R.id.txt_booking_amnt);
            btnPayNow = dd.findViewById(R.id.btn_pay_now);
            TextView txtChangeCard = dd.findViewById(R.id.txt_change_card);
            llCardDetail = dd.findViewById(R.id.ll_card_detail);
            maskedCardView = dd.findViewById(R.id.masked_card_item);

            // Runs after llCardDetail and maskedCardView are assigned, since it reads both.
            setMaskedCardView();

            btnPayNow.setText(getString(R.string.pay_now, tobePaidAmount + ""));
            tvStartDate.setText(startDate);
            tvEndDate.setText(endDate);
            // The booking amount is always labelled in pounds; the local currency appears
            // separately below.
            txtBookingAmnt.setText("\u00A3 " + tobePaidAmount);
            tvBuddyName.setText(buddyProfileData.getName());

            if (cityCountryData != null && cityCountryData.getCityName() != null && !cityCountryData.getCityName().isEmpty()) {
                tvCity.setText(cityCountryData.getCityName());
            } else {
                tvCity.setText(buddyProfileData.getCity());
            }

            // Local amount is the GBP amount times the rate, rounded to two decimals: 40 at a rate
            // of 1.1734 gives 46.936, shown as 46.94.
            if (currencyRate >= 0) {
                float am = tobePaidAmount * currencyRate;
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                String strLocalAmount = decimalFormat.format(am);
                tvLocalAmount.setText(symbol + strLocalAmount);
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dd.dismiss();
                }
            });

            txtChangeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a card by hand resets tryConsume so session creation can be tried
                    // again.
                    tryConsume = 0;
                    openPaymentActivity(true);
                }
            });
            btnPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tobePaidAmount is read when the button is clicked, so an amount changed by
                    // checkValues is the one charged.
                    payNow(startDate, endDate, tobePaidAmount, numberOfDay, dd);
                }
            });
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the card row, then loads the customer's stored cards and shows the first one; errors
     * leave the row hidden. A missing session is created with status 1, which opens the picker on
     * success.
     */
    private void setMaskedCardView() {
        if (paymentMethod != null) return;

        llCardDetail.setVisibility(View.GONE);
        try {
            CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card, new CustomerSession.PaymentMethodsRetrievalListener() {
                @Override
                public void onPaymentMethodsRetrieved(@NonNull List<PaymentMethod> paymentMethods) {
                    if (paymentMethods != null && paymentMethods.size() > 0) {
                        isCardActive = true;
                        maskedCardView.setPaymentMethod(paymentMethods.get(0));
                        paymentMethod = paymentMethods.get(0);
                        llCardDetail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int errorCode, @NonNull String errorMessage,
                                    @Nullable StripeError stripeError) {

                }


            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (tryConsume < 2) {
                createStripeSession(null, 1);
            }
        }
    }


    /**
     * With an active card, a payment intent in "gbp" is created through StripeConnect with
     * "manual" as its last argument, then confirmed with the chosen card's id and the intent's
     * client secret. Without a card the picker opens instead.
     */
    private void payNow(String startDate, String endDate, float amount, int numberOfDay, Dialog dialog) {
        if (isCardActive) {
            StripeConnect.intentPay(context, amount, "gbp", new UpdateUniversal() {
                @Override
                public void onSuccess(int page, int status, Object result) {
                    // Does nothing when no intent came back or no card is selected.
                    if (result == null || paymentMethod == null) return;

                    StripePaymentIntent intent = (StripePaymentIntent) result;
                    // Stored so bookMyBuddy can send it after the payment result returns.
                    paymentId = intent.getId();

                    StripeConnect.confirmPayment(context, mStripe, StripeConnect
                            .createConfirmPaymentIntentParams(paymentMethod.id, intent.getClient_secret()));
                    if (!MyDialogProgress.isOpen(context)) {
                        MyDialogProgress.open(context);
                    }
                }
            }, "manual");
        } else {
            tryConsume = 0;
            openPaymentActivity(true);
        }
    }

    /**
     * Opens Stripe's card picker when online; its result is read in the 6000 branch of
     * onActivityResult. A missing customer session is created with status 1, which reopens the
     * picker once ready.
     */
    private void openPaymentActivity(boolean change) {
        if (Utility.isConnectingToInternet(BuddyProfileCustomerActivity.this)) {
            try {
                if (CustomerSession.getInstance() != null) {
                    new PaymentMethodsActivityStarter(BuddyProfileCustomerActivity.this).startForResult();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (change) {
                    if (tryConsume < 2) {
                        createStripeSession(null, 1);
                    }
                } else {
                    if (tryConsume < 2) {
                        createStripeSession(null, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.noInternetToast(this);
        }
    }

    /**
     * Stores the new RequestId when present and marks the request pending ("0") either way, so the
     * button turns into Cancel Request before the success dialog shows.
     */
    private void completeBooking(JSONObject result) {
        try {
            String requestId = result.getJSONObject("data").getString("RequestId");
            buddyProfileData.setRequestId(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buddyProfileData.setRequestStatus("0");
        setButton();
        try {
            Dialog dd = new Dialog(context);
            dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dd.setContentView(R.layout.layout_dialog_confirm_booking);
            dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dd.setCancelable(true);
            dd.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dd.dismiss();
                }
            });
            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status "3" offers booking, "0" offers cancelling and "1" offers chat; any other value leaves
     * the button text unchanged.
     */
    private void setButton() {
        if (buddyProfileData.getRequestStatus().equalsIgnoreCase("3")) {
            btnBookNow.setText(getString(R.string.book_now));
        } else if (buddyProfileData.getRequestStatus().equalsIgnoreCase("0")) {
            btnBookNow.setText(getString(R.string.cancel_request));
        } else if (buddyProfileData.getRequestStatus().equalsIgnoreCase("1")) {
            btnBookNow.setText(getString(R.string.start_chat));
        }
    }

    /**
     * Cancels the request whose id is stored on the profile; on success the status becomes "3", so
     * the button offers booking again.
     */
    private void cancelRequest() {

        JSONObject jsonObject = new JSONObject();

        MyDialogProgress.open(this);
        try {
            jsonObject.put("RequestId", buddyProfileData.getRequestId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AqueryCall(BuddyProfileCustomerActivity.this).postWithToken(ConstantUrl.CANCELREQUEST_TRAVELLER, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result, String message) {

                MyDialogProgress.close(BuddyProfileCustomerActivity.this);

                Utility.showToast(BuddyProfileCustomerActivity.this, message);
                buddyProfileData.setRequestStatus("3");
                setButton();
            }

            @Override
            public void onFailed(JSONObject result, String message) {
                MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                Utility.showToast(BuddyProfileCustomerActivity.this, message);
            }

            @Override
            public void onException(int status, String message) {
                MyDialogProgress.close(BuddyProfileCustomerActivity.this);
                Utility.showToast(BuddyProfileCustomerActivity.this, message);
            }
        }, false);

    }

    /**
     * Listens for "BUDDY_PROFILE" broadcasts and reloads the profile only when the broadcast's
     * RequestId matches this profile's request, compared ignoring case.
     */
    private void callReceiver() {

        // Returning early when a receiver exists prevents registering it twice.
        if (mReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter("BUDDY_PROFILE");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String requestId = intent.getStringExtra("RequestId");
                if (buddyProfileData.getRequestId().equalsIgnoreCase(requestId)) {
                    getProfile();
                }

            }
        };
        registerReceiver(mReceiver, filter);
    }


    @Override
    public void onDestroy() {
        // Unregisters before the base class tears down.
        callUnregister();
        super.onDestroy();
    }

    private void callUnregister() {
        try {
            sBuddyProfile = false;
            if (mReceiver != null)
                unregisterReceiver(mReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*register here*/
    private void callRegister() {
        try {
            sBuddyProfile = true;
            if (mReceiver == null)
                callReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress dialog closes for every result, including cancelled ones, before the result
        // code is checked.
        MyDialogProgress.close(context);

        if (resultCode != RESULT_OK)
            return;

        try {
            // Request code 55 rebuilds the customer session through Utility.setCustomerSession,
            // then rechecks the card and redraws it.
            if (requestCode == 55) {
                Utility.setCustomerSession(BuddyProfileCustomerActivity.this, new UpdateUniversalWithException() {
                    @Override
                    public void onSuccess(int page, int status, Object result) {
                        checkIsCardActive();
                        setMaskedCardView();
                    }

                    @Override
                    public void onError(int page, int status) {
                    }
                });
            } else if (requestCode == Constant.REQUEST_FOR_CITY) {
                if (null != data && data.hasExtra("data")) {
                    cityCountryData = data.getExtras().getParcelable("data");
                    if (txtCityDialog != null)
                        txtCityDialog.setText(cityCountryData.getCityName());
                }
            } else if (requestCode == 6000) {
                // The card picker's result; a chosen card becomes the payment method and is shown
                // in the dialog.
                PaymentMethodsActivityStarter.Result result = PaymentMethodsActivityStarter.Result.fromIntent(data);
                paymentMethod = result != null ? result.paymentMethod : null;

                if (paymentMethod != null) {

                    // Returns straight away because paymentMethod is already set, so the view is
                    // filled by the lines below.
                    setMaskedCardView();
                    isCardActive = true;

                    maskedCardView.setPaymentMethod(paymentMethod);
                    llCardDetail.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other request code is treated as a Stripe payment result.
                stripeAuthentication(requestCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stripeAuthentication(int requestCode, Intent data) {
        mStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(@NonNull PaymentIntentResult result) {
                PaymentIntent paymentIntent = result.getIntent();

                StripeIntent.Status status = paymentIntent.getStatus();
                // Both a completed payment and one awaiting capture count as paid and go on to the
                // booking request, using the dates, amount and dialog stored in fields.
                if (status == StripeIntent.Status.Succeeded || status == StripeIntent.Status.RequiresCapture) {
                    paymentId = paymentIntent.getId();
                    bookMyBuddy(startDate, endDate, amount, numberOfDay, dd);
                } else if (StripeIntent.Status.RequiresPaymentMethod == status) {
                    Utility.showToast(context, "Failed");
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                Utility.showToast(context, "error");
            }
        });
    }

    /**
     * Sets up the Stripe CustomerSession. A non-null resultObject is saved as "rawKey"; otherwise
     * the saved key is reused, and with neither a key is fetched first. The key provider always returns
     * whatever "rawKey" holds when the SDK asks.
     */
    private void createStripeSession(JSONObject resultObject, final int status) {
        try {
            if (resultObject != null || !Utility.getSharedPreferences(this, "rawKey").isEmpty()) {
                if (resultObject != null) {
                    String rawKey = resultObject.toString();
                    Utility.setSharedPreference(this, "rawKey", rawKey);
                }
                // initialize EphemeralKeyProvider here
                CustomerSession.initCustomerSession(
                        BuddyProfileCustomerActivity.this,
                        new EphemeralKeyProvider() {
                            @Override
                            public void createEphemeralKey(
                                    @NonNull String apiVersion,
                                    @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {

                                keyUpdateListener.onKeyUpdate(Utility.getSharedPreferences(BuddyProfileCustomerActivity.this, "rawKey"));

                            }
                        });
                // Once the session is ready the card state is rechecked; with status 1 the counter
                // rises and the picker opens.
                Utility.setCustomerSession(this, new UpdateUniversalWithException() {
                    @Override
                    public void onSuccess(int page, int resultStatus, Object result) {
                        checkIsCardActive();
                        if (status == 1) {
                            tryConsume = tryConsume + 1;
                            openPaymentActivity(false);
                        }
                    }

                    @Override
                    public void onError(int page, int errorStatus) {
                        // On failure the counter rises and a fresh key is requested, with this
                        // same listener as the callback.
                        tryConsume = tryConsume + 1;
                        Utility.getStripeEphemeralKey(status, BuddyProfileCustomerActivity.this, this);
                    }
                });
            } else {
                // With no key at all a key is requested first; the activity's onSuccess then calls
                // createStripeSession again.
                Utility.getStripeEphemeralKey(status, this, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from Utility.getStripeEphemeralKey when the activity is passed; only status 1 acts,
     * by retrying the session set-up.
     */
    @Override
    public void onSuccess(int status, int ephemeral, Object data) {
        if (status == 1) {
            createStripeSession(null, 1);
        }
    }

    @Override
    public void onError(int status, int ephemeral) {

    }

    /**
     * Posts an empty body; only success stores a value, so on failure the previously saved base
     * price stays in use.
     */
    private void getBookingAmount() {
        try {
            new AqueryCall(this).postWithToken(ConstantUrl.GETBOOKINGAMOUNT, new JSONObject(), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String message) {
                    setBookingAmount(result);
                }

                @Override
                public void onFailed(JSONObject result, String message) {

                }

                @Override
                public void onException(int status, String message) {

                }
            }, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setBookingAmount(JSONObject result) {
        try {
            // The integer under "data" is saved as text, e.g. 20 becomes "20", which
            // confirmationDialog parses back with Float.parseFloat.
            Utility.setSharedPreference(this, "bookingAmount", "" + result.getInt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
