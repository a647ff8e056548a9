/*
 * Collects hotel search input (city, check-in and check-out dates, currency, adult and child
 * counts) and starts a hotel search. A city chosen here, or handed in by the launching intent, is
 * turned into a search city id by callAPIToFetchId, which stores it in CityId through setCityId.
 * The search button runs checkValidation, then callAPI builds signed query parameters and calls
 * the hotel endpoint; an OK status opens HotelListActivity with the returned search id. A failed
 * search that carries an error is retried through createHandler after a delay, with counter
 * tracking the attempts.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.Currency;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.tripplanner.model.TravelPayoutError;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SearchHotelActivity extends Methods implements View.OnClickListener {

    /**
     * Request codes that tell the city picker's result apart from the currency picker's in
     * onActivityResult.
     */
    private static final int SELECT_CITY = 1411;
    private static final int SELECT_CURRENCY = 1190;

    /**
     * Number of retries already run for the current search; reset to 0 when a search succeeds or
     * when retries are given up.
     */
    private int counter = 0;
    /**
     * Search city id returned by the lookup endpoint and sent as "cityId". It is separate from the
     * int cityId, which comes from the picker and is only passed back to it.
     */
    String CityId= "";
    private TextView tvCheckIn, tvCheckOut, tvSelectCurrency,
            tvSelectCity, tvAdultCount, tvChildCount;
    private ImageView ivAdultMinus, ivAdultPlus, ivChildMinus, ivChildPlus;
    /**
     * Adults run from 1 to 4 and children from 0 to 4; the plus and minus handlers keep them in
     * those ranges.
     */
    private int countChild = 0, countAdult = 1, cityId = 0;
    private Context mContext;
    /**
     * Name of the city last accepted; each new pick is compared with it to decide whether a new id
     * lookup is needed.
     */
    private String mCity = "";
    private Currency mCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        Utility.setContentView(mContext, R.layout.activity_search_hotel);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_search_hotel),0,false);
        initView();
    }

    private void initView() {
        tvCheckIn =  findViewById(R.id.tv_checkin_date);
        tvCheckOut =  findViewById(R.id.tv_checkout_date);
        tvSelectCity =  findViewById(R.id.tv_select_city);
        tvAdultCount =  findViewById(R.id.tv_adult_count);
        tvChildCount =  findViewById(R.id.tv_child_count);
        tvSelectCurrency =  findViewById(R.id.tv_select_currency);
        ivAdultPlus =  findViewById(R.id.iv_adult_plus);
        ivAdultPlus.setOnClickListener(this);
        ivAdultMinus =  findViewById(R.id.iv_adult_minus);
        ivAdultMinus.setOnClickListener(this);
        ivChildMinus =  findViewById(R.id.iv_child_minus);
        ivChildMinus.setOnClickListener(this);
        ivChildPlus =  findViewById(R.id.iv_child_plus);
        ivChildPlus.setOnClickListener(this);
        tvSelectCurrency.setOnClickListener(this);
        tvSelectCity.setOnClickListener(this);
        tvCheckIn.setOnClickListener(this);
        tvCheckOut.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        // The trip planner's city ("data") comes in as if picked.
        onActivityResult(SELECT_CITY, RESULT_OK, getIntent());
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever Utility.buttonClickTime1() returns false, so repeated taps
        // do not open pickers or start searches twice.
        if(!Utility.buttonClickTime1())
            return;
        switch (v.getId()) {
            case R.id.tv_checkin_date:
                Utility.openCalendarDialog(mContext, tvCheckIn);
                break;
            case R.id.tv_checkout_date:
                Utility.openCalendarDialog(mContext, tvCheckOut);
                break;
            case R.id.tv_select_city:
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6)
                        .putExtra("data", cityId), SELECT_CITY);
                break;
            case R.id.tv_select_currency:
                startActivityForResult(new Intent(mContext, CurrencyActivity.class)
                        .putExtra("data", mCurrency != null ? mCurrency.getDisplayName() : ""), SELECT_CURRENCY);
                break;
            case R.id.iv_adult_minus:
            case R.id.iv_child_minus:
                setMinusValue(v);
                break;
            case R.id.iv_adult_plus:
            case R.id.iv_child_plus:
                setPlusValue(v);
                break;
            case R.id.btn_search:
                checkValidation();
                break;
        }
    }

    private void checkValidation() {
        // Checks stop at the first failure, so only one toast shows; the date-order check runs
        // last, only once both dates are filled.
        if (tvSelectCity.getText().toString().isEmpty()) {
            Utility.showToast(mContext, getString(R.string.select_city));
        } else if (tvCheckIn.getText().toString().isEmpty()) {
            Utility.showToast(mContext, getString(R.string.select_field, getString(R.string.label_check_in).toLowerCase()));
        } else if (tvCheckOut.getText().toString().isEmpty()) {
            Utility.showToast(mContext, getString(R.string.select_field, getString(R.string.label_check_out).toLowerCase()));
        } else if (mCurrency == null) {
            Utility.showToast(mContext, getString(R.string.label_pls_select_currency));
        } else if (countAdult == 0) {
            Utility.showToast(mContext, getString(R.string.select_field, getString(R.string.label_guests).toLowerCase()));
        } else if (!Utility.checkDate(tvCheckIn.getText().toString(), tvCheckOut.getText().toString())) {
            Utility.showToast(mContext, getString(R.string.date_checkout_validation));
        } else {
            // The network check happens only after every field has passed.
            if (Utility.isConnectingToInternet(mContext))
                callAPI();
            else
                Utility.noInternetToast(mContext);
        }
    }

    private void setPlusValue(View view) {
        if (view.getId() == R.id.iv_child_plus) {
            // For example, with 3 children a tap raises the count to 4 and greys the plus icon,
            // and further taps leave it at 4. The minus icon turns blue as soon as the count is
            // above 0.
            if (countChild < 4) {
                countChild++;
            }
            if (countChild >= 4)
                ivChildPlus.setImageResource(R.drawable.ic_grey_plus);
            else
                ivChildPlus.setImageResource(R.drawable.ic_blue_plus);
            if (countChild > 0)
                ivChildMinus.setImageResource(R.drawable.ic_blue_minus);
            else
                ivChildMinus.setImageResource(R.drawable.ic_grey_minus);
            tvChildCount.setText("" + countChild);
            tvChildCount.setTextColor(getResources().getColor(R.color.home_color));

        } else {
            // Same cap of 4 for adults, but the minus icon turns blue only above 1, since at least
            // one adult is kept.
            if (countAdult < 4) {
                countAdult++;
            }
            if (countAdult >= 4)
                ivAdultPlus.setImageResource(R.drawable.ic_grey_plus);
            else
                ivAdultPlus.setImageResource(R.drawable.ic_blue_plus);
            if (countAdult > 1)
                ivAdultMinus.setImageResource(R.drawable.ic_blue_minus);
            else
                ivAdultMinus.setImageResource(R.drawable.ic_grey_minus);
            tvAdultCount.setText("" + countAdult);
            tvAdultCount.setTextColor(getResources().getColor(R.color.home_color));
        }
    }

    private void setMinusValue(View view) {
        if (view.getId() == R.id.iv_child_minus) {
            // Never goes below 0; at 0 the minus icon greys and the count text takes the hint
            // colour.
            if (countChild > 0) {
                countChild--;
            }
            if (countChild == 0) {
                ivChildMinus.setImageResource(R.drawable.ic_grey_minus);
                tvChildCount.setTextColor(getResources().getColor(R.color.colorTextHint));
            } else {
                ivChildMinus.setImageResource(R.drawable.ic_blue_minus);
                tvChildCount.setTextColor(getResources().getColor(R.color.home_color));
            }

            // After this branch the count is always under 4, so the plus icon is turned blue
            // again.
            if (countChild < 4) {
                ivChildPlus.setImageResource(R.drawable.ic_blue_plus);
            }
            tvChildCount.setText("" + countChild);
        } else {
            // Adults stop at 1 rather than 0, matching the starting value of countAdult.
            if (countAdult > 1) {
                countAdult--;
            }
            if (countAdult == 1) {
                ivAdultMinus.setImageResource(R.drawable.ic_grey_minus);
                tvAdultCount.setTextColor(getResources().getColor(R.color.colorTextHint));
            } else {
                ivAdultMinus.setImageResource(R.drawable.ic_blue_minus);
                tvAdultCount.setTextColor(getResources().getColor(R.color.home_color));
            }
            tvAdultCount.setText("" + countAdult);

            if (countAdult < 4) {
                ivAdultPlus.setImageResource(R.drawable.ic_blue_plus);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Exceptions while reading the extras are printed and ignored, leaving the previous
        // selection in place.
        try {

            if (requestCode == SELECT_CITY) {
                if (data != null && data.hasExtra("data")) {
                    // When reached from initView with a launching intent that has no "data" extra,
                    // this branch changes nothing.
                    CityCountryData cityData = data.getExtras().getParcelable("data");
                    if (cityData != null) {
                        cityId = cityData.getCityId();
                        // Compared case-insensitively. Only a different city name clears the label
                        // and fetches a new search id; re-picking the same name keeps the current
                        // CityId, unless its lookup failed and cleared mCity.
                        if (!mCity.equalsIgnoreCase(cityData.getCityName())) {
                            tvSelectCity.setText("");
                            // The lookup query joins city name and country with a comma and a
                            // space; for example, city "Rome" and country "Italy" become "Rome,
                            // Italy".
                            callAPIToFetchId(cityData.getCityName()+ ", " + cityData.getCountry());
                        }
                        // The name and label are set before the lookup answers; the asynchronous
                        // failure paths clear both again afterwards.
                        mCity = cityData.getCityName();
                        tvSelectCity.setText(mCity);
                    }
                }
            } else if (requestCode == SELECT_CURRENCY) {
                if (data != null && data.hasExtra("data")) {
                    Currency mCurrencyData = data.getExtras().getParcelable("data");
                    if (mCurrencyData != null) {
                        // The label shows the short code, while mCurrency keeps the whole object,
                        // which supplies the search currency code and the symbol sent to the
                        // listing screen.
                        tvSelectCurrency.setText(mCurrencyData.getShortName());
                        mCurrency = mCurrencyData;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callAPIToFetchId(String cityName) {
        // Opens the dialog only when it is not already open, so a second dialog is never stacked
        // on the first.
        if (!MyDialogProgress.isOpen(mContext))
            MyDialogProgress.open(mContext);
        try {
            JSONObject param = new JSONObject();
            param.put("City", cityName);
            // On success, setCityId closes the dialog. Both failure callbacks close it and clear
            // the city label, so validation asks for a city again.
            new AqueryCall(this).postWithToken(ConstantUrl.GETCITYID, param, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result, String message) {
                    setCityId(result);
                }

                @Override
                public void onFailed(JSONObject result, String message) {
                    MyDialogProgress.close(mContext);
                    Utility.showToast(mContext, message);
                    tvSelectCity.setText("");
                    mCity = "";
                }

                @Override
                public void onException(int statusCode, String message) {
                    Utility.showToast(mContext, message);
                    MyDialogProgress.close(mContext);
                    tvSelectCity.setText("");
                    mCity = "";
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the dialog only on a local exception; the request callbacks handle the other
            // outcomes.
            MyDialogProgress.close(mContext);
        }
    }

    /**
     * If CityData or CityId is missing, the city is cleared as on a failed lookup and the previous
     * CityId is not used. The dialog closes either way.
     */
    private void setCityId(JSONObject result) {
        try {
            // Reads CityData.CityId as a string; on success, the name and label set in
            // onActivityResult stay as they are.
            CityId= result.getJSONObject("CityData").getString("CityId");
        }catch (Exception e){
            Utility.wentWrongToast(mContext);
            tvSelectCity.setText("");
            mCity = "";
        }
        MyDialogProgress.close(mContext);
    }

    private void callAPI() {
        // Dates are sent as the text shown in the fields, so their format is whatever
        // Utility.openCalendarDialog writes there.
        String startDate = tvCheckIn.getText().toString().trim();
        String endDate = tvCheckOut.getText().toString();

        // Also covers retries, where the dialog from the first attempt is still open.
        if (!MyDialogProgress.isOpen(mContext))
            MyDialogProgress.open(mContext);

        HashMap<String, Object> params = new HashMap<>();
        params.put("adultsCount", countAdult);
        params.put("checkIn", startDate);
        params.put("checkOut", endDate);
        params.put("marker", "YOUR_MARKER");
        params.put("cityId", CityId);
        params.put("lang", "en");
        params.put("currency", mCurrency.getShortName());

        // The signature joins adults, check-in, check-out, the child count (only when above 0),
        // CityId and the currency short name with ':', and appends "en" before Utility.md5. For
        // example, 2 adults, no children, city id 123 and currency USD give
        // "2:<check-in>:<check-out>:123:USD:en".
        String decodeStr = countAdult +":"+
                startDate +":"+
                endDate +":";
        if (countChild > 0) {
            // childrenCount is sent, and included in the signature, only when at least one child
            // is chosen.
            params.put("childrenCount", countChild);
            decodeStr = decodeStr + countChild +":"+
                    CityId +":"+
                    mCurrency.getShortName() +":";
        } else {
            decodeStr = decodeStr + CityId +":"+
                    mCurrency.getShortName() +":";
        }
        params.put("signature", Utility.md5(decodeStr+"en"));

        // The URL-encoded parameters are appended to HOTEL_API, and the call is made with AQuery
        // directly rather than through AqueryCall.
        String param = Utility.urlEncodeUTF8(params);
        String url = ConstantUrl.HOTEL_API + param;
        AQuery aq = new AQuery(mContext);
        aq.ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Utility.printLog("Url " + url + " result....." + object);
                try {
                    if (object != null) {
                        // Only a status of "OK" (in any case) opens the listing; any other status
                        // shows the no-results toast. In both cases the dialog closes below.
                        if (object.getString("status").equalsIgnoreCase("OK")) {
                            ListingRedirect(object.getString("searchId"), params,Utility.urlEncodeUTF8(params));
                            counter = 0;
                        } else {
                            Utility.showToast(mContext, getString(R.string.no_result_found));
                        }
                        MyDialogProgress.close(mContext);
                    } else if(status.getError().isEmpty()){
                        Utility.showToast(mContext, Utility.nullCase(mContext, status, -101));
                        MyDialogProgress.close(mContext);
                    }
                    else {
                        // Retry the search a few times before reporting the error
                        if (counter < 3)
                            createHandler();
                        else {
                            // Once counter reaches 3, meaning the first attempt and three retries
                            // have all failed, the error text is parsed as TravelPayoutError JSON
                            // and its message is shown. If that parse throws, the catch below
                            // still closes the dialog.
                            TravelPayoutError error = new Gson().fromJson(status.getError().toString(), TravelPayoutError.class);
                            Utility.showToast(mContext, error.getMessage());
                            counter = 0;
                            MyDialogProgress.close(mContext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyDialogProgress.close(mContext);
                }
            }
        });

    }

    private void createHandler() {
        try {
            // Each retry uses a new Handler whose runnable calls callAPI 15000 ms after the
            // failure, then increments counter before the next response can arrive. Starting from
            // 0, this gives three retries, and the fourth failure reports the error.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAPI();
                    counter++;
                    if (handler != null) {
                        // Clears anything else still queued on this handler once the retry has
                        // been started.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void ListingRedirect(String id, HashMap<String, Object> params, String encodedParam) {
        // The listing screen receives the search id, the currency's narrow symbol and the same
        // URL-encoded parameters used for the search.
        Intent hotelList = new Intent(mContext, HotelListActivity.class);
        hotelList.putExtra("searchId", id);
        hotelList.putExtra("currency", mCurrency.getSymbol_alt_narrow());
        hotelList.putExtra("data", encodedParam);
        startActivity(hotelList);
    }

}
