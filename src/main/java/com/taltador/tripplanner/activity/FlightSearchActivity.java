/*
 * Collects the inputs for a flight search and opens FlightListActivity with them. Origin and
 * destination codes come back from IATACodeActivity and the currency from CurrencyActivity through
 * onActivityResult, dates come from a calendar dialog, passenger counts from plus and minus icons,
 * and cabin class from a dialog that is built once and then reused. The counts, isRoundTrip,
 * mCurrency and filter fields hold that state until the search button runs checkValidation, which
 * calls callAPIKiWi, which then calls ListingRedirect. A second route, callAPI, posts a signed
 * JSON request and opens the listing with the search_id the server returns.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.DateTimePicker;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.Currency;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.model.flight.FlightRequest;
import com.taltador.tripplanner.model.flight.Passengers;
import com.taltador.tripplanner.model.flight.Segments;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method, switching on view id, handles every
 * view that initView registers.
 */
public class FlightSearchActivity extends Methods implements View.OnClickListener {

    /**
     * Holds the activity itself, set in onCreate and used as the Context for intents, toasts,
     * dialogs and AQuery.
     */
    private Context mContext;
    private ImageView ivChildPlus, ivChildMinus, ivAdultPlus, ivAdultMinus, ivInfantMinus, ivInfantPlus;
    private RelativeLayout rlReturnTrip;
    private TextView tvFrom, tvTo, tvDeparture, tvReturn, tvSelectCurrency;
    private TextView tvChildCount, tvAdultCount, tvInfantCount, tvOneWay, tvRoundTrip, tvMultiCity, tvClass;
    /**
     * Children and infants start at 0. Every count is capped at 9 by the four-argument handlePlus
     * and floored at 0 by the three-argument handleMinus.
     */
    private int countChild = 0;
    /**
     * Adults start at 1. The adult minus path only decrements while the count is above 1, and
     * infants are kept no higher than adults.
     */
    private int countAdult = 1;
    private int countInfant = 0;
    /**
     * Each holds the IATA code last picked for its side. It is sent back to IATACodeActivity as
     * the current choice and joined as "from-to" in the listing extras.
     */
    private String fromCity = "", toCity = "";
    /**
     * Starts false, so a search is one-way until the round-trip tab is tapped. It decides whether
     * the return date is validated and sent.
     */
    private boolean isRoundTrip;
    /**
     * Stays null until CurrencyActivity returns one, and checkValidation blocks the search while
     * it is null.
     */
    private Currency mCurrency;
    private AppCompatRadioButton rbEconomy, rbEconomyPremium,
            rbFirst, rbBusiness;
    private LinearLayout ll_economy, ll_economy_premium, ll_first, ll_business;
    /**
     * The cabin-class dialog, created on the first openFlightClass call and reused after that, so
     * its radio buttons are looked up only once.
     */
    private Dialog dd;
    /**
     * Cabin code of the chosen class: Y economy, W premium economy, F first, J business. It is
     * mapped in callAPIKiWi and used to preselect a radio button in openFlightClass.
     */
    private String filter = "Y";
    /**
     * Label shown in tvClass for the chosen class. It starts as a literal, and each later pick
     * replaces it with a string resource.
     */
    private String filter_option = "Economy";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_flight_search);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_search_flight), 0, false);
        // initView looks up views by id, so it has to run after the layout call above.
        initView();
    }

    /**
     * Caches the form views and registers this activity as the click listener for the counters,
     * trip tabs, pickers and search button.
     */
    private void initView() {

        rlReturnTrip = (RelativeLayout) findViewById(R.id.rl_return_trip);
        tvFrom = (TextView) findViewById(R.id.tv_from);
        tvTo = (TextView) findViewById(R.id.tv_to);
        tvDeparture = (TextView) findViewById(R.id.tv_departure);
        tvReturn = (TextView) findViewById(R.id.tv_return);
        tvAdultCount = (TextView) findViewById(R.id.tv_adult_count);
        tvChildCount = (TextView) findViewById(R.id.tv_child_count);
        tvInfantCount = (TextView) findViewById(R.id.tv_infant_count);
        tvSelectCurrency = (TextView) findViewById(R.id.tv_select_currency);
        tvClass = (TextView) findViewById(R.id.tv_class);

        ivAdultPlus = (ImageView) findViewById(R.id.iv_adult_plus);
        ivAdultPlus.setOnClickListener(this);
        ivAdultMinus = (ImageView) findViewById(R.id.iv_adult_minus);
        ivAdultMinus.setOnClickListener(this);
        ivChildMinus = (ImageView) findViewById(R.id.iv_child_minus);
        ivChildMinus.setOnClickListener(this);
        ivChildPlus = (ImageView) findViewById(R.id.iv_child_plus);
        ivChildPlus.setOnClickListener(this);

        ivInfantMinus = (ImageView) findViewById(R.id.iv_infant_minus);
        ivInfantMinus.setOnClickListener(this);
        ivInfantPlus = (ImageView) findViewById(R.id.iv_infant_plus);
        ivInfantPlus.setOnClickListener(this);

        tvOneWay = (TextView) findViewById(R.id.tv_oneway);
        tvOneWay.setOnClickListener(this);
        tvRoundTrip = (TextView) findViewById(R.id.tv_round);
        tvRoundTrip.setOnClickListener(this);
        tvMultiCity = (TextView) findViewById(R.id.tv_multi_city);
        tvMultiCity.setOnClickListener(this);

        tvFrom.setOnClickListener(this);
        tvSelectCurrency.setOnClickListener(this);
        tvTo.setOnClickListener(this);
        tvDeparture.setOnClickListener(this);
        tvReturn.setOnClickListener(this);
        tvClass.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);


        // Shows the default class label so that it matches the default filter "Y".
        tvClass.setText(filter_option);

    }

    @Override
    public void onClick(View v) {
        // When Utility.buttonClickTime1() returns false the tap is dropped before any view id is
        // looked at.
        if (!Utility.buttonClickTime1()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_search:
                checkValidation();
                break;
            case R.id.tv_from:
                // The current code goes along as "data". The picked city comes back in
                // onActivityResult under REQUEST_FOR_SOURCE_IATA, as it does for the destination
                // below.
                startActivityForResult(new Intent(mContext, IATACodeActivity.class).putExtra("data", fromCity), Constant.REQUEST_FOR_SOURCE_IATA);
                break;
            case R.id.tv_to:
                startActivityForResult(new Intent(mContext, IATACodeActivity.class).putExtra("data", toCity), Constant.REQUEST_FOR_DESTINATION_IATA);
                break;
            case R.id.tv_select_currency:
                // Passes the display name of the current currency, or an empty string before one
                // is picked.
                startActivityForResult(new Intent(mContext, CurrencyActivity.class).putExtra("data", mCurrency != null ? mCurrency.getDisplayName() : ""), Constant.REQUEST_FOR_CURRENCY);
                break;
            case R.id.tv_departure:
                // checkValidation and callAPIKiWi read the departure date back from tvDeparture's
                // text, so the picked date has to end up in this view.
                Utility.openCalendarDialog(mContext, tvDeparture);
                break;
            case R.id.tv_return:
                Utility.openCalendarDialog(mContext, tvReturn);
                break;
            case R.id.tv_class:
                openFlightClass();
                break;
            case R.id.tv_oneway:
                // One-way hides the return row. Any return date already entered stays in tvReturn
                // but is neither checked nor sent while isRoundTrip is false.
                isRoundTrip = false;
                setColor(1);
                rlReturnTrip.setVisibility(View.GONE);
                break;
            case R.id.tv_round:
                // Round trip shows the return row, which makes a return date required in
                // checkValidation.
                isRoundTrip = true;
                setColor(2);
                rlReturnTrip.setVisibility(View.VISIBLE);
                break;
            // The three minus icons share one handler, and setMinusValue tells them apart by view
            // id; the plus icons below work the same way.
            case R.id.iv_adult_minus:
            case R.id.iv_child_minus:
            case R.id.iv_infant_minus:
                setMinusValue(v);
                break;
            case R.id.iv_adult_plus:
            case R.id.iv_child_plus:
            case R.id.iv_infant_plus:
                setPlusValue(v);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three tabs to grey and then highlights the one chosen: 1 one-way, 2 round trip, 3
     * multi-city. Any other value leaves all three grey.
     */
    private void setColor(int i) {
        setAllGray(tvMultiCity, tvRoundTrip, tvOneWay);
        if (i == 1)
            setGradient(tvOneWay);
        else if (i == 2)
            setGradient(tvRoundTrip);
        else if (i == 3)
            setGradient(tvMultiCity);
    }

    private void setGradient(TextView tv) {
        tv.setBackground(getResources().getDrawable(R.drawable.bg_rect_gredient));
        tv.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    private void setAllGray(TextView... tv) {
        for (TextView t : tv) {
            t.setBackground(getResources().getDrawable(R.drawable.bg_rect_grey));
            t.setTextColor(getResources().getColor(R.color.colorTextHint));
        }


    }


    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The
     * connectivity check comes last, so a field error is reported even when offline.
     */
    private void checkValidation() {

        if (tvFrom.getText().toString().isEmpty()) {
            Utility.showToast(mContext, Utility.mergeString(mContext, R.string.label_source));
            return;
        }
        if (tvTo.getText().toString().isEmpty()) {
            Utility.showToast(mContext, Utility.mergeString(mContext, R.string.destination));
            return;
        }
        // Source and destination hold IATA codes, so equal codes in any letter case count as the
        // same airport.
        if (tvFrom.getText().toString().equalsIgnoreCase(tvTo.getText().toString())) {

            Utility.showToast(mContext, getString(R.string.label_source_destination));
            return;
        }

        if (tvDeparture.getText().toString().isEmpty()) {

            Utility.showToast(mContext, getString(R.string.error_departure_date));
            return;
        }

        // The return date is required only for round trips.
        if (isRoundTrip) {
            if (tvReturn.getText().toString().isEmpty()) {

                Utility.showToast(mContext, getString(R.string.error_return_date));
                return;
            }
        }

        if (mCurrency == null) {
            Utility.showToast(mContext, getString(R.string.label_pls_select_currency));
            return;
        }

        if (countAdult == 0) {
            Utility.showToast(mContext, getString(R.string.select_field, getString(R.string.label_guests).toLowerCase()));
            return;
        }

        if (!Utility.isConnectingToInternet(mContext)) {
            Utility.noInternetToast(mContext);
            return;
        }
        callAPIKiWi();
    }

    /**
     * Builds the search parameters as a map of strings, URL-encodes them, and hands them to the
     * listing screen with an empty search id.
     */
    private void callAPIKiWi() {
        String to = tvTo.getText().toString().trim();
        String from = tvFrom.getText().toString();
        String ret = tvReturn.getText().toString(), dep = tvDeparture.getText().toString();
        String adt = countAdult + "", child = countChild + "", infant = countInfant + "";

        HashMap data = new HashMap<>();
        data.put("fly_from", from);
        data.put("fly_to", to);
        // date_from and date_to both use the departure date, so the search window is that single
        // day. The same holds for the return dates below. Each date is converted from the display
        // format to DateTimePicker.mDfDateKiwi.
        data.put("date_from", dep.isEmpty() ? "" : DateTimePicker.convertFormat(dep, Utility.displayDateFormat, DateTimePicker.mDfDateKiwi));
        data.put("date_to", dep.isEmpty() ? "" : DateTimePicker.convertFormat(dep, Utility.displayDateFormat, DateTimePicker.mDfDateKiwi));
        if (isRoundTrip) {
            data.put("return_from", ret.isEmpty() ? "" : DateTimePicker.convertFormat(ret, Utility.displayDateFormat, DateTimePicker.mDfDateKiwi));
            data.put("return_to", ret.isEmpty() ? "" : DateTimePicker.convertFormat(ret, Utility.displayDateFormat, DateTimePicker.mDfDateKiwi));
            data.put("flight_type", "round");
        }else
            data.put("flight_type", "oneway");


        data.put("adults", adt);
        data.put("children", child);
        data.put("infants", infant);
        // checkValidation has already rejected a null mCurrency, so getShortName is safe to call
        // here.
        data.put("curr", mCurrency.getShortName());
        // The picked class, in the flight search's cabin codes (M economy, C business).
        data.put("selected_cabins", filter.equals("Y") ? "M" : filter.equals("J") ? "C" : filter);
        data.put("apikey", "YOUR_KIWI_API_KEY");

        // The empty search id and the String parameter select the second ListingRedirect overload,
        // which adds currency, trip type and route extras.
        ListingRedirect("", Utility.urlEncodeUTF8(data));

    }

    /**
     * Children use the plain counter. Adults and infants go through the five-argument overload,
     * which also keeps infants no higher than adults.
     */
    private void setPlusValue(View v) {
        if (v.getId() == R.id.iv_child_plus) {
            countChild = handlePlus(countChild, ivChildPlus, tvChildCount, ivChildMinus);
        } else if (v.getId() == R.id.iv_adult_plus) {
            handlePlus(countAdult, ivAdultPlus, tvAdultCount, ivAdultMinus, 1);
        } else if (v.getId() == R.id.iv_infant_plus) {
            handlePlus(countInfant, ivInfantPlus, tvInfantCount, ivInfantMinus, 2);

        }
    }

    /**
     * Adult and infant counts are written back to their fields here rather than returned. fromView
     * 1 means adults and any other value means infants.
     */
    private void handlePlus(int count, ImageView ivPlus, TextView tvCount, ImageView ivMinus, int
            fromView) {
        if (fromView == 1) {
            countAdult = handlePlus(count, ivPlus, tvCount, ivMinus);
            // A new adult makes room for one more infant, so the infant plus icon turns blue again
            // while infants are below both the adult count and the cap of 9.
            if (countAdult > countInfant && countInfant < 9)
                ivInfantPlus.setImageResource(countInfant < 9 ? R.drawable.ic_blue_plus : R.drawable.ic_grey_plus);

        } else {
            // An infant is added only if infants would still not exceed adults. For example, with
            // 2 adults and 1 infant, a tap gives 2 infants. A further tap would need 3, which is
            // more than 2, so it shows the error toast instead.
            if (count + 1 > countAdult)
                Utility.showToast(mContext, getString(R.string.error_infants));
            else
                countInfant = handlePlus(count, ivPlus, tvCount, ivMinus);

            // The infant plus icon goes grey once infants equal adults, showing that no more can
            // be added.
            ivPlus.setImageResource(countAdult == countInfant ? R.drawable.ic_grey_plus : R.drawable.ic_blue_plus);
        }
    }

    /**
     * Minus icons follow the same split as setPlusValue: children use the plain counter, and
     * adults use the overload that also trims infants.
     */
    private void setMinusValue(View v) {
        if (v.getId() == R.id.iv_child_minus) {
            countChild = handleMinus(countChild, ivChildMinus, tvChildCount);
        } else if (v.getId() == R.id.iv_adult_minus) {
            handleMinus(countAdult, ivAdultMinus, tvAdultCount, 1);
        } else if (v.getId() == R.id.iv_infant_minus) {
            countInfant = handleMinus(countInfant, ivInfantMinus, tvInfantCount);
            // Removing an infant frees a slot, so the infant plus icon turns blue again.
            if (countInfant < countAdult)
                ivInfantPlus.setImageResource(R.drawable.ic_blue_plus);
        }
    }

    /**
     * Adults are decremented only while above 1, so the count never drops below 1. Since infants
     * never exceed adults, one adult fewer can leave at most one extra infant, and removing that
     * one infant restores the rule. For example, 2 adults and 2 infants becomes 1 and 1.
     */
    private void handleMinus(int count, ImageView ivMinus, TextView tvCount, int fromView) {
        if (count > 1) {
            countAdult = handleMinus(count, ivMinus, tvCount);
            if (countAdult < countInfant)
                countInfant = handleMinus(countInfant, ivInfantMinus, tvInfantCount);
        }
    }

    /**
     * Handle plus and disable the plus if count is more then 9
     * increse the number and set it to text
     * On plus click enable the minus that will not be less then zero
     *
     * @param count
     * @param ivPlus
     * @param tvCount
     * @param ivMinus
     */

    private int handlePlus(int count, ImageView ivPlus, TextView tvCount, ImageView ivMinus) {
        // For example, from 8 a tap gives 9 and turns the plus icon grey; at 9 a tap leaves 9 and
        // only refreshes the icons and text.
        if (count < 9)
            count++;
        ivPlus.setImageResource(count >= 9 ? R.drawable.ic_grey_plus : R.drawable.ic_blue_plus);
        ivMinus.setImageResource(count <= 0 ? R.drawable.ic_grey_minus : R.drawable.ic_blue_minus);
        tvCount.setText(count + "");
        tvCount.setTextColor(getResources().getColor(R.color.home_color));
        return count;
    }

    /**
     * Handle minus and disable the minus if count is less then 0
     * decrement the number and set it to text
     *
     * @param count
     * @param ivMinus
     * @param tvCount
     */

    private int handleMinus(int count, ImageView ivMinus, TextView tvCount) {
        // At 0 a tap leaves 0, greys the minus icon and shows the count in the hint color.
        if (count > 0)
            count--;
        ivMinus.setImageResource(count == 0 ? R.drawable.ic_grey_minus : R.drawable.ic_blue_minus);
        tvCount.setTextColor(getResources().getColor(count == 0 ? R.color.colorTextHint : R.color.home_color));
        tvCount.setText(count + "");
        return count;
    }

    /**
     * Each picker returns its choice as a Parcelable under "data". The request code says which
     * field it fills. Exceptions are caught, so a bad result leaves the earlier choice in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == Constant.REQUEST_FOR_SOURCE_IATA) {
                if (data != null && data.hasExtra("data")) {
                    CityCountryData city = data.getExtras().getParcelable("data");
                    if (city != null) {
                        // The city's IATA code is stored for the next picker call and shown in
                        // tvFrom, which checkValidation and callAPIKiWi read.
                        fromCity = city.getIATA();
                        if (!fromCity.equalsIgnoreCase(city.getIATA()))
                            tvFrom.setText("");

                        fromCity = city.getIATA();
                        tvFrom.setText(fromCity);
                    }
                }
            } else if (requestCode == Constant.REQUEST_FOR_DESTINATION_IATA) {
                if (data != null && data.hasExtra("data")) {
                    CityCountryData city = data.getExtras().getParcelable("data");
                    if (city != null) {
                        toCity = city.getIATA();
                        if (!toCity.equalsIgnoreCase(city.getIATA()))
                            tvTo.setText("");

                        toCity = city.getIATA();
                        tvTo.setText(toCity);

                    }
                }
            } else if (requestCode == Constant.REQUEST_FOR_CURRENCY && data != null && data.hasExtra("data")) {

                // Stores the currency for validation and the request, and shows its short name.
                Currency currency = data.getExtras().getParcelable("data");
                if (currency != null) {
                    tvSelectCurrency.setText(currency.getShortName());
                    mCurrency = currency;
                }
            }


        } catch (Exception e) {
            // Any failure while reading the extras is only printed; no field is changed after the
            // point of failure.
            e.printStackTrace();
        }

    }


    /**
     * Builds a FlightRequest with the passengers, one outbound segment and, for round trips, a
     * return segment with the codes swapped. It signs the request and posts it as JSON, then opens
     * the listing with the search_id returned.
     */
    private void callAPI() {
        String to = tvTo.getText().toString().trim();
        String from = tvFrom.getText().toString();
        String ret = tvReturn.getText().toString(), dep = tvDeparture.getText().toString();
        String adt = countAdult + "", child = countChild + "", infant = countInfant + "";


        MyDialogProgress.open(mContext);

        FlightRequest request = new FlightRequest();
        request.setMarker("YOUR_MARKER");
        request.setHost(getPackageName());
        request.setLocale("en-gb");
        request.setUser_ip(Utility.getLocalIpAddress());
        request.setTrip_class("Y");
        request.setCurrency(mCurrency.getShortName());
        request.setPassengers(new Passengers(adt, child, infant));
        ArrayList<Segments> segments = new ArrayList<>();
        segments.add(new Segments(from, to, dep));

        //for sign value creation
        String key = mCurrency.getShortName() + ":", sign = countAdult + ":" + child + ":" + countInfant + ":" + dep + ":" + to + ":" + from;

        // The sign string joins fields with colons in a fixed order: adults, children, infants,
        // departure date, destination, source; round trips add return date, source, destination.
        // For example, a one-way trip gives "1:0:0:<dep>:<to>:<from>" before the suffix below.
        if (isRoundTrip) {

            segments.add(new Segments(to, from, ret));
            sign = sign + ":" + ret + ":" + from + ":" + to;

        }
        request.setSegments(segments);
        // The trip class "Y" and the user IP are appended last, matching setTrip_class("Y") and
        // setUser_ip above.
        sign = sign + ":Y:" + request.getUser_ip();
        // The sign string and the currency-based key go to Utility.md5Flights, and its result is
        // set as the request signature.
        request.setSignature(Utility.md5Flights(mContext, sign, key));
        JSONObject jsonObj = null;
        try {
            // The request goes through Gson to a JSON string and then to a JSONObject for the
            // AQuery post. If parsing fails, jsonObj stays null.
            jsonObj = new JSONObject(new Gson().toJson(request, FlightRequest.class));
            Log.d("Signature is " + sign, " Json is" + jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AQuery aQuery = new AQuery(mContext);
        // The callback receives the parsed JSONObject, or null on failure, with an AjaxStatus
        // describing the call.
        aQuery.post(ConstantUrl.FLIGHT_SEARCH, jsonObj, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Utility.printLog("Url " + url + " result....." + object);
                try {
                    if (object != null) {

                        // A search_id opens the listing through the HashMap overload with an empty
                        // map. Without one, the no-result toast is shown.
                        if (object.has("search_id"))
                            ListingRedirect(object.getString("search_id"), new HashMap<String, Object>());
                        else
                            Utility.showToast(mContext, getString(R.string.no_result_found));

                        MyDialogProgress.close(mContext);
                    } else {
                        // With no response body, the status error text is shown, or
                        // Utility.nullCase's message when that text is empty.
                        if (status.getError().isEmpty())
                            Utility.showToast(mContext, Utility.nullCase(mContext, status, -101));
                        else
                            Utility.showToast(mContext, status.getError());

                        MyDialogProgress.close(mContext);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // The progress dialog opened before the post is closed on every path: success,
                    // missing result, null response and exception.
                    MyDialogProgress.close(mContext);
                }

            }
        });


    }

    /**
     * @param searchId send search id that we you have to call API
     * @param param    extra data passed to the listing screen
     */

    private void ListingRedirect(String searchId, HashMap<String, Object> param) {
        // Passes the search id and the map as extras; unlike the String overload, it adds no
        // currency, trip type or route.
        Intent listing = new Intent(mContext, FlightListActivity.class);
        listing.putExtra("searchId", searchId);
        listing.putExtra("data", param);
        startActivity(listing);
    }

    /**
     * Used by callAPIKiWi. It passes the URL-encoded parameters as "data", along with the currency
     * short name, the round-trip flag and the route as fromCity-toCity, for example "DEL-BOM".
     */
    private void ListingRedirect(String searchId, String param) {
        Intent listing = new Intent(mContext, FlightListActivity.class);
        listing.putExtra("searchId", searchId);
        listing.putExtra("data", param);
        listing.putExtra("currency", mCurrency.getShortName());
        listing.putExtra("is_round_trip", isRoundTrip);
        listing.putExtra("hashmap", fromCity + "-" + toCity);

        startActivity(listing);
    }

    /**
     * Shows the cabin-class dialog with the button for the current filter checked. Picking a row
     * or a radio button updates filter, filter_option and tvClass, then closes the dialog.
     */
    private void openFlightClass() {

        try {
            // Views and listeners are set up only when dd is null, so later calls reuse the same
            // dialog and its stored radio buttons.
            if (dd == null) {
                dd = new Dialog(mContext);
                // Window features have to be requested before content is set, so this call comes
                // before setContentView.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dd.setContentView(R.layout.dialog_flight_class);
                dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dd.setCancelable(true);


                rbEconomy = (AppCompatRadioButton) dd.findViewById(R.id.rb_economy);
                rbEconomyPremium = (AppCompatRadioButton) dd.findViewById(R.id.rb_economy_premium);
                rbFirst = (AppCompatRadioButton) dd.findViewById(R.id.rb_first);
                rbBusiness = (AppCompatRadioButton) dd.findViewById(R.id.rb_business);

                dd.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dd.dismiss();
                    }
                });

                // Tapping a whole row sets the class directly with the same code and label mapping
                // as the radio listener below.
                dd.findViewById(R.id.ll_economy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter = "Y";
                        filter_option = getString(R.string.flight_economy);
                        tvClass.setText(filter_option);
                        dd.dismiss();
                    }
                });
                dd.findViewById(R.id.ll_economy_premium).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter = "W";
                        filter_option = getString(R.string.flight_economy_premium);
                        tvClass.setText(filter_option);
                        dd.dismiss();
                    }
                });
                dd.findViewById(R.id.ll_first).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter = "F";
                        filter_option = getString(R.string.flight_first);
                        tvClass.setText(filter_option);
                        dd.dismiss();
                    }
                });
                dd.findViewById(R.id.ll_business).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter = "J";
                        filter_option = getString(R.string.flight_business);
                        tvClass.setText(filter_option);
                        dd.dismiss();
                    }
                });

                // One listener serves all four radio buttons and keeps them exclusive by
                // unchecking the other three when one becomes checked.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener =

                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {

                                // The setChecked(false) calls made inside this listener fire it
                                // again with isChecked false, and this check ignores those calls.
                                if (isChecked) {

                                    if (radioButton == rbEconomy) {
                                        rbEconomyPremium.setChecked(false);
                                        rbFirst.setChecked(false);
                                        rbBusiness.setChecked(false);
                                        filter = "Y";
                                        filter_option = getString(R.string.flight_economy);
                                    }
                                    if (radioButton == rbEconomyPremium) {
                                        rbEconomy.setChecked(false);
                                        rbFirst.setChecked(false);
                                        rbBusiness.setChecked(false);
                                        filter = "W";
                                        filter_option = getString(R.string.flight_economy_premium);
                                    }
                                    if (radioButton == rbFirst) {
                                        rbEconomy.setChecked(false);
                                        rbEconomyPremium.setChecked(false);
                                        rbBusiness.setChecked(false);
                                        filter = "F";
                                        filter_option = getString(R.string.flight_first);
                                    }
                                    if (radioButton == rbBusiness) {
                                        rbEconomy.setChecked(false);
                                        rbEconomyPremium.setChecked(false);
                                        rbFirst.setChecked(false);
                                        filter = "J";
                                        filter_option = getString(R.string.flight_business);
                                    }

                                    tvClass.setText(filter_option);
                                    dd.dismiss();
                                }
                            }
                        };
                // The listeners are attached before the reset below, so the reset's
                // setChecked(true) call also goes through the listener.
                rbEconomyPremium.setOnCheckedChangeListener(onCheckedChangeListener);
                rbEconomy.setOnCheckedChangeListener(onCheckedChangeListener);
                rbFirst.setOnCheckedChangeListener(onCheckedChangeListener);
                rbBusiness.setOnCheckedChangeListener(onCheckedChangeListener);
            }

            // Clears all four buttons, then checks the one matching filter. Checking it runs the
            // listener, which writes the same code back and calls dismiss before the dialog is
            // shown; show then opens it.
            rbEconomyPremium.setChecked(false);
            rbEconomy.setChecked(false);
            rbFirst.setChecked(false);
            rbBusiness.setChecked(false);

            // Codes are compared in any letter case. A filter outside Y, W, J and F would leave
            // every button unchecked.
            if (filter.equalsIgnoreCase("Y")) {
                rbEconomy.setChecked(true);
            }
            if (filter.equalsIgnoreCase("W")) {
                rbEconomyPremium.setChecked(true);
            }
            if (filter.equalsIgnoreCase("J")) {
                rbBusiness.setChecked(true);
            }
            if (filter.equalsIgnoreCase("F")) {
                rbFirst.setChecked(true);
            }

            dd.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is only printed, and the current
            // class stays as it was.
            e.printStackTrace();

        }


    }


}
