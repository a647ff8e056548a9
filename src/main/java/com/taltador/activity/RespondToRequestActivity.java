/*
 * Shows the facilities offered in answer to one traveller request, totals their charges in pounds
 * with an optional local-currency figure, and lets the user reject the offer or pay by card and
 * then accept it. On creation the request id, notification id and list position come from the
 * intent extras, the facility list is loaded from the server, and a Stripe customer session is
 * built from a stored ephemeral key so a saved card can be shown. Paying creates a payment intent
 * for the total and confirms it with the selected payment method; activity results other than
 * codes 55 and 6000 are handed to stripeAuthentication, and only a succeeded or capture-pending
 * intent leads to the accept call. After a successful accept or reject, or when the server reports
 * the request facility missing, isDataChange makes finish hand the position back to the caller.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.Utility.Utility;
import com.taltador.adapter.FacilityRespondItemAdapter;
import com.taltador.beans.CountryCurrency;
import com.taltador.beans.Facilty;
import com.taltador.beans.StripePaymentIntent;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateUniversalWithException so the activity itself can be passed as the callback to
 * Utility.getStripeEphemeralKey from createStripeSession.
 */
public class RespondToRequestActivity extends AppCompatActivity implements UpdateUniversalWithException {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private FacilityRespondItemAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced, or the adapter would keep showing the old contents.
     */
    private ArrayList<Facilty> Arraylist = new ArrayList<>();
    private Button btnAccept, btnReject;
    private TextView txtPrice, txtNote;
    private String RequestId, NotificationId;
    /**
     * total is the sum of the facility charges in pounds; it starts at 0, only saveFacility adds
     * to it, and it is used both for the displayed prices and as the payment intent amount.
     */
    private float total = 0, position;
    private ImageView imvClose;
    private TextView txtChangeCard;
    private LinearLayout llNote, llHead;
    private boolean isDataChange;
    private Stripe mStripe;
    private Customer customer;
    /**
     * Decides what Accept does: with a card it pays, without one it opens the card picker.
     */
    private boolean isCardActive = false;
    public LinearLayout llCardDetail;
    private MaskedCardView maskedCardView;
    /**
     * Counts successful session rebuilds made on the way to opening the card picker; each user tap
     * resets it to 0, and retries stop once it reaches 2.
     */
    private int tryConsume = 0;
    /**
     * The card used to confirm payment; once set, setMaskedCardView returns early so a card picked
     * by the user is not replaced by the first saved card.
     */
    private PaymentMethod paymentMethod;
    /**
     * Set once getCurrency has matched the user's country, so saveFacility does not ask for
     * exchange rates again.
     */
    private boolean isCalled = false;
    /**
     * Multiplier from pounds to the local currency; with the default 1 and the pound symbol, the
     * local figure equals the GBP figure until rates arrive.
     */
    float currencyRate = 1;
    String symbol = "\u00A3"+" ";
    private TextView tvLocalAmount;
    private String paymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_respond_to_request);
        mContext = this;

        // Assumes the launching intent carries extras; if getExtras returned null this line would
        // throw.
        RequestId = getIntent().getExtras().getString("RequestId");
        NotificationId = getIntent().getExtras().getString("NotificationId");
        position = getIntent().getExtras().getInt("position");

        initView();

        // Status 0 only refreshes the card display once the session is ready; it does not open the
        // picker.
        createStripeSession(0);
        // mStripe is needed later by stripeAuthentication to read the confirmation result.
        mStripe = StripeConnect.paymentAuth(mContext);
    }

    private void initView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_request_popup);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FacilityRespondItemAdapter(mContext, Arraylist, 1);
        mRecyclerView.setAdapter(mAdapter);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtNote = (TextView) findViewById(R.id.txt_notes);
        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnReject = (Button) findViewById(R.id.btn_reject);
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        llNote = (LinearLayout) findViewById(R.id.ll_note);
        tvLocalAmount = (TextView) findViewById(R.id.tv_local_amount);
        txtChangeCard=(TextView)findViewById(R.id.txt_change_card);
        imvClose = (ImageView) findViewById(R.id.imv_close);
        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //masked
        llCardDetail = (LinearLayout) findViewById(R.id.ll_card_detail);
        maskedCardView = (MaskedCardView) findViewById(R.id.masked_card_item);

        txtChangeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the counter lets this user-initiated open retry the session rebuild
                // again.
                tryConsume=0;
                openPaymentActivity(true);
            }
        });

        // If no customer session exists yet, this triggers a session rebuild through its
        // IllegalStateException handler.
        setMaskedCardView();

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payNow();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptReject(ConstantUrl.REJECTFACILITYREQUEST_TRAVELLER);
            }
        });

        // The load opens the progress dialog, which saveFacility or the failure paths close.
        getFacility();
    }

    private void payNow() {

        // isCardActive is set by checkIsCardActive, setMaskedCardView or a picker result.
        if (isCardActive ){
            // The response is expected to be a StripePaymentIntent, as the cast below requires.
            StripeConnect.intentPay(mContext, total, "gbp", new UpdateUniversal() {
                @Override
                public void onSuccess(int Type, int status, Object response) {
                    // isCardActive can be true from the customer's sources while no payment method
                    // has been loaded; in that case the tap does nothing.
                    if (response==null || paymentMethod==null){
                        return;
                    }

                    StripePaymentIntent stripePaymentIntent = (StripePaymentIntent) response;
                    paymentId = stripePaymentIntent.getId();
                    // Confirmation pairs the chosen card's id with the new intent's client secret.
                    StripeConnect.confirmPayment(mContext,mStripe,
                            StripeConnect.createConfirmPaymentIntentParams(paymentMethod.id,stripePaymentIntent.getClient_secret()));

                    // The dialog stays open until onActivityResult closes it when the confirmation
                    // result comes back.
                    if (!MyDialogProgress.isOpen(mContext)) {
                        MyDialogProgress.open(mContext);
                    }
                }
            },"automatic");
        }else{

            tryConsume=0;
            openPaymentActivity(true);
        }
    }

    private void openPaymentActivity(boolean isUser) {
        if (Utility.isConnectingToInternet(mContext)){
            try {
                // CustomerSession.getInstance throws IllegalStateException when no session has
                // been initialized, which sends control to the catch below.
                if (CustomerSession.getInstance()!=null){
                    // Its result comes back under request code 6000, handled in onActivityResult.
                    new PaymentMethodsActivityStarter(this).startForResult();
                }
            } catch (IllegalStateException e) {

                // Both branches act the same: below two attempts the session is rebuilt with
                // status 1, and its success path increments tryConsume and calls this method
                // again, so retries stop once two rebuilds have succeeded.
                if (isUser) {
                    if (tryConsume < 2) {
                        createStripeSession(1);
                    }
                }else {
                    if (tryConsume < 2) {
                        createStripeSession(1);
                    }
                }
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else
            Utility.noInternetToast(mContext);
    }

    private void getFacility() {

        if (!MyDialogProgress.isOpen(mContext)) {
            MyDialogProgress.open(mContext);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("RequestId", RequestId);
            // The response is handled by saveFacility on success; any failure or exception ends
            // the activity.
            new AqueryCall(RespondToRequestActivity.this).postWithToken(ConstantUrl.RESPONDEDFACILITY_TRAVELLER, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    MyDialogProgress.close(mContext);
                    saveFacility(object);

                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    // For the not-found message this marks isDataChange first, so the finish below
                    // reports the position back.
                    failedTravelFacility(object, message);
                    finish();
                }

                @Override
                public void onException(int responseCode, String message) {
                    // An exception ends the activity without marking a data change.
                    finish();
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void failedTravelFacility(JSONObject object, String message) {
        try {
            Utility.showToast(mContext, message);
            MyDialogProgress.close(mContext);
            // Only this exact server message, ignoring case, marks the request as gone; a null
            // message throws and is caught below.
            if (message.equalsIgnoreCase("Request facility not found."))
            {
                isDataChange = true;
                finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            MyDialogProgress.close(mContext);
        }
    }

    private void saveFacility(JSONObject object) {
        try {
            // Expects data.RequestFacility as an array and data.Note as a string; a missing key
            // throws JSONException, leaving the list and price as they were.
            JSONObject jsonObjectDetail = object.getJSONObject("data");
            JSONArray jsonArray = jsonObjectDetail.getJSONArray("RequestFacility");
            String note = jsonObjectDetail.getString("Note");

            // An empty note hides the note row; the NA text is still set for the hidden view.
            if (!note.isEmpty())
                txtNote.setText(note);
            else{
                llNote.setVisibility(View.GONE);
                txtNote.setText(getString(R.string.NA));
            }

            // An empty facility array leaves the list and price unchanged and skips the
            // exchange-rate lookup.
            if (jsonArray.length() > 0) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Facilty>>() {
                }.getType();
                List<Facilty> posts = gson.fromJson(jsonArray.toString(), type);
                Arraylist.clear();
                // Inserting at size() right after clear() is the same as adding at index 0.
                Arraylist.addAll(Arraylist.size(), posts);
                mAdapter.notifyDataSetChanged();

                int i = 0;
                for (Facilty facilty : Arraylist) {
                    String price = facilty.getCharge();
                    // Each charge must be a numeric string; Float.parseFloat throws otherwise.
                    float f = Float.parseFloat(price);
                    total += f;
                    ++i;
                    // The prices are formatted only once, after the last charge is added, so they
                    // show the full sum.
                    if (i >= Arraylist.size()) {

                        // "#.##" keeps at most two decimals and drops trailing zeros: charges "10"
                        // and "2.5" give a total of 12.5, shown as "£ 12.5".
                        DecimalFormat df = new DecimalFormat("#.##");
                        String totalGBP = df.format(total);
                        totalGBP = "\u00A3" + " " + totalGBP;
                        txtPrice.setText(totalGBP);

                        // A negative rate leaves the local amount text as it was.
                        if (currencyRate>=0) {
                            String totallocal = df.format(total*currencyRate);
                            totallocal = symbol + totallocal;
                            tvLocalAmount.setText(totallocal);
                        }

                    }
                }

                // Rates are fetched only when a country code is stored and no match has been made
                // yet; in that path the header is shown after the rates are handled.
                if (!Utility.getSharedPreferences(mContext, "CountryAlphaCode").isEmpty() && !isCalled) {
                    callFixerAPI();
                }
                else {
                    llHead.setVisibility(View.VISIBLE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is closed even when parsing failed.
        MyDialogProgress.close(mContext);
    }

    @Override
    public void finish() {

        // The result is set only when the request changed, so the caller updates its list only
        // then.
        if (isDataChange) {
            if (MyDialogProgress.isOpen(mContext)){
                MyDialogProgress.close(mContext);
            }
            Intent intent = new Intent();
            // position arrived as an int and is held in a float field; it goes back as the int
            // NotificationActivity reads.
            intent.putExtra("position", (int) position);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Used both for reject and, after a confirmed payment, for accept, depending on the endpoint
     * passed in.
     */
    private void acceptReject(String url) {

        if (!MyDialogProgress.isOpen(mContext)) {
            MyDialogProgress.open(mContext);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RequestId", RequestId);
            jsonObject.put("NotificationId", NotificationId);
            // Token and StripeToken are sent as empty strings; only the stored customer id goes
            // with the request.
            jsonObject.put("Token", "");
            jsonObject.put("StripeToken", "");
            jsonObject.put("StripeCustomerId", Utility.getSharedPreferences(mContext, "StripeCustomerId"));

            new AqueryCall(RespondToRequestActivity.this).postWithToken(url, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    MyDialogProgress.close(mContext);
                    Utility.showToast(mContext, message);
                    // Marking the change makes finish return the position to the caller.
                    isDataChange = true;
                    finish();
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    // A failure keeps the activity open so the user can try again.
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                }

                @Override
                public void onException(int responseCode, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                }
            }, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkIsCardActive() {

        try {
            // The session check below overwrites this value whenever it completes, so the stored
            // customer JSON decides only when that lookup throws.
            if (!Utility.getSharedPreferences(mContext, "customer").isEmpty()) {
                customer = Customer.fromString(Utility.getSharedPreferences(mContext, "customer"));
                Utility.printLog(Utility.getSharedPreferences(mContext, "customer"));
                if (customer.getSources().isEmpty()) {
                    isCardActive = false;
                } else {
                    isCardActive = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        try {
            //is card active from session
            //false as card not present, true as card present
            if (CustomerSession.getInstance().getCachedCustomer()!=null && !CustomerSession.getInstance().getCachedCustomer().getSources().isEmpty()){
                isCardActive = true;
            }else {
                isCardActive = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // No session yet: rebuild it with status 0, which refreshes the card display without
            // opening the picker.
            createStripeSession(0);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }

    /**
     * status 1 means the card picker is opened once the session is ready; 0 only refreshes the
     * card state.
     */
    private void createStripeSession(final int status) {

        try {
            // A session is built from the stored ephemeral key; with no key, one is fetched first.
            if (!Utility.getSharedPreferences(mContext,"rawKey").isEmpty()){

                CustomerSession.initCustomerSession(this, new EphemeralKeyProvider() {
                    @Override
                    public void createEphemeralKey(@NonNull String s, @NonNull EphemeralKeyUpdateListener ephemeralKeyUpdateListener) {
                        // The provider always hands back the stored raw key; it never fetches a
                        // new one itself.
                        ephemeralKeyUpdateListener.onKeyUpdate(Utility.getSharedPreferences(mContext,"rawKey"));
                    }
                });

                // On success the card state and display are refreshed; on error a new ephemeral
                // key is fetched with this anonymous callback, not the activity, as its listener.
                Utility.setCustomerSession(mContext, new UpdateUniversalWithException() {
                    @Override
                    public void onSuccess(int status1, int toast, Object object1) {
                        //get card
                        checkIsCardActive(); setMaskedCardView(); if (status==1){tryConsume++;openPaymentActivity(false);}
                    }

                    @Override
                    public void onError(int status1, int object1) {

                        Utility.getStripeEphemeralKey(status,mContext,this);
                    }
                });
            }else {
                // Here this is the activity, whose onSuccess with Type 1 rebuilds the session once
                // the key has been fetched.
                Utility.getStripeEphemeralKey(status,mContext,this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMaskedCardView() {

        try {
            // A card already chosen is kept; the lookup below would otherwise replace it with the
            // first saved card.
            if (paymentMethod!=null)
                return;

            // The card row stays hidden until the lookup finds a card.
            llCardDetail.setVisibility(View.GONE);
            CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card, new CustomerSession.PaymentMethodsRetrievalListener() {
                @Override
                public void onPaymentMethodsRetrieved(@NonNull List<PaymentMethod> paymentMethods) {

                    if (paymentMethods != null && paymentMethods.size() > 0) {
                        isCardActive = true;
                        // The first saved card becomes the default payment method.
                        maskedCardView.setPaymentMethod(paymentMethods.get(0));
                        paymentMethod = paymentMethods.get(0);
                        llCardDetail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {

                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            createStripeSession(0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result closes the dialog, including the one opened after payment confirmation.
        MyDialogProgress.close(mContext);
        if (requestCode == 55 && resultCode == RESULT_OK) {
            Utility.setCustomerSession(mContext, new UpdateUniversalWithException() {
                @Override
                public void onSuccess(int status1, int toast, Object object1) {
                    checkIsCardActive();setMaskedCardView();
                }

                @Override
                public void onError(int status1, int object1) {
                }
            });
        }else if (requestCode == 6000){
            final PaymentMethodsActivityStarter.Result result =
                    PaymentMethodsActivityStarter.Result.fromIntent(data);

            // A cancelled picker yields no result, which leaves paymentMethod null.
            paymentMethod = (result != null ? result.paymentMethod : null);

            if (paymentMethod!=null) {
                // Since paymentMethod is already set, setMaskedCardView returns at once; the lines
                // below show the chosen card instead.
                setMaskedCardView();
                isCardActive = true;
                maskedCardView.setPaymentMethod(paymentMethod);
                llCardDetail.setVisibility(View.VISIBLE);
            }
        } else
            stripeAuthentication(requestCode,data);

    }

    @Override
    public void onSuccess(int Type, int status, Object response) {
        // Type 1 rebuilds the session with status 1, which opens the card picker once the session
        // is ready.
        if (Type==1){
            createStripeSession(1);
        }
    }

    @Override
    public void onError(int Type, int status) {

    }

    private void callFixerAPI() {

        if (!MyDialogProgress.isOpen(mContext)) {
            MyDialogProgress.open(mContext);
        }

        AQuery aQuery = new AQuery(mContext);
        // A plain request with no parameters; the reply is parsed as a JSON object.
        aQuery.ajax(ConstantUrl.GET_FIXER_IO, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Utility.printLog("url " + url + " result....." + json);
                try {

                    // A null reply means the request failed; the header is then shown with the GBP
                    // figures and the default rate.
                    if (json!=null){
                        //success, got exchange rates
                        getCurrency(json);

                    }else {
                        //failure
                        status.getError().isEmpty();
                        MyDialogProgress.close(mContext);
                        llHead.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    llHead.setVisibility(View.VISIBLE);
                    MyDialogProgress.close(mContext);
                }
            }
        });
    }

    private void getCurrency(JSONObject json) {

        try {
            JSONResourceReader mJsonResourceReader;
            mJsonResourceReader = new JSONResourceReader();
            String text=null;
            // Reads the bundled country-to-currency table from the raw resources.
            text= mJsonResourceReader.getJsonString(getResources(),R.raw.country_currency);
            if (text!=null)
            {
                Type type = new TypeToken<List<CountryCurrency>>() {}.getType();
                List<CountryCurrency> countryCurrencyList = new Gson().fromJson(text, type);
                for (CountryCurrency countryCurrency : countryCurrencyList){

                    // Matches the stored country code to an entry, then reads that currency's rate
                    // from json.rates; a missing rate throws JSONException, leaving the rate
                    // unchanged. With a rate of 1.2 and a total of 12.5 the local text becomes the
                    // symbol followed by "15".
                    if (Utility.getSharedPreferences(mContext, "CountryAlphaCode").equalsIgnoreCase(countryCurrency.getName_code()))
                    {
                        currencyRate = Float.parseFloat(json.getJSONObject("rates").getString(countryCurrency.getCurrency_code()));
                        symbol = countryCurrency.getCurrency_symbol()+" ";

                        if(currencyRate>=0){
                            float totallocalFloat = (total*currencyRate);
                            DecimalFormat df = new DecimalFormat("#.##");
                            String totallocal = df.format(totallocalFloat);
                            totallocal = symbol + totallocal;
                            tvLocalAmount.setText(totallocal);
                        }
                        llHead.setVisibility(View.VISIBLE);
                        isCalled = true;

                        // Only the first matching country is used.
                        break;
                    }
                }
                // When no country matches, the rate and symbol stay as they were and the header
                // shows the GBP figures.
                llHead.setVisibility(View.VISIBLE);
                MyDialogProgress.close(mContext);
            }else {
                llHead.setVisibility(View.VISIBLE);
                MyDialogProgress.close(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            llHead.setVisibility(View.VISIBLE);
            MyDialogProgress.close(mContext);
        }
    }

    private void stripeAuthentication(final int requestCode, Intent data){
        // The confirmation result is read from the returned request code and data.
        mStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(@NonNull PaymentIntentResult paymentIntentResult) {
                PaymentIntent paymentIntent = paymentIntentResult.getIntent();
                StripeIntent.Status status = paymentIntent.getStatus();
                // Succeeded and RequiresCapture both count as paid and trigger the accept call,
                // with the intent id kept in paymentId.
                if (status == StripeIntent.Status.Succeeded || status== StripeIntent.Status.RequiresCapture) {
                    paymentId = paymentIntent.getId();
                    acceptReject(ConstantUrl.ACCEPTRESPONDEDREQUEST_TRAVELLER);

                } else if (StripeIntent.Status.RequiresPaymentMethod == status) {
                    // Payment failed
                    Utility.showToast(mContext, "Failed");
                }

            }

            @Override
            public void onError(@NonNull Exception e) {
                // Errors show a short toast and leave the activity open.
                Utility.showToast(mContext, "error");
            }
        });
    }
}
