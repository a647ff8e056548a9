/*
 * Shows one deal's details, taking the deal either as a parcelable "data" extra or by fetching it
 * from the server with the "Id" extra. Both paths end in setValues, which fills the header, HTML
 * sections, code and validity rows from mDealsModel. The fetch path shows a progress dialog that
 * each callback closes, and failures close the screen. finish is overridden so that leaving a
 * screen that is the task root first rebuilds its parent stack.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.DealsModel;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.google.gson.Gson;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity for Deals Activity detail
 */
public class DealsDetailActivity extends Methods {

    private Context mContext;
    /**
     * Set from the intent extra or from the parsed response, and read by setValues, which expects
     * it non-null.
     */
    private DealsModel mDealsModel;
    private ImageView ivDealsHeader;
    private TextView mTvTitle, mTvValid, mTvCode, mTvLabelHow, mTvLabelAbout;
    private RelativeLayout mRlCode, mRlValid, mRlDealHeader;
    private WebView wvAbout, wvHow;
    private View mViewAfterAbout, mViewBeforeAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_deals_detail);
        Utility.setUpToolbarWithColor(this, "", android.R.color.transparent, false).setBackgroundColor(getResources().getColor(R.color.colorToolbar));
        // Views must be bound before either branch below, since setValues writes straight into
        // them.
        initView();
        // The "data" extra wins when both extras are present. With neither, the screen closes at
        // once through the overridden finish.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            mDealsModel = getIntent().getParcelableExtra("data");
            setValues();
        } else if (getIntent() != null && getIntent().hasExtra("Id")) {
            callAPI();
        } else {
            finish();
        }
    }

    /**
     * Init View
     */
    private void initView() {
        ivDealsHeader = findViewById(R.id.iv_deals_header);
        mRlCode = findViewById(R.id.rl_code);
        mRlValid = findViewById(R.id.rl_valid_date);
        mRlDealHeader = findViewById(R.id.rl_deal_header);
        mTvTitle = findViewById(R.id.tv_title);
        mTvValid = findViewById(R.id.tv_valid);
        mTvCode = findViewById(R.id.tv_code);
        wvAbout = findViewById(R.id.wv_about);
        wvHow = findViewById(R.id.wv_how);
        mViewAfterAbout = findViewById(R.id.view_after_about);
        mViewBeforeAbout = findViewById(R.id.view_before_about);
        mTvLabelHow = findViewById(R.id.tv_label_how);
        mTvLabelAbout = findViewById(R.id.tv_label_about);
        // Both web views get the same setup here, before any HTML is loaded into them by
        // setValues.
        Utility.setWebview(true, new WebView[]{wvAbout, wvHow});
        mTvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only non-empty text. When there is no code the field holds "NA", but its
                // row is hidden, so it cannot be tapped.
                if (!mTvCode.getText().toString().isEmpty()) {
                    Utility.copyToClipboard(mContext, mTvCode.getText().toString());
                }
            }
        });
    }

    /**
     * Set Values in to Fields
     */
    private void setValues() {
        Utility.setImage(mContext, mDealsModel.getImage(), ivDealsHeader);
        if (mDealsModel.getDescription() != null && !mDealsModel.getDescription().isEmpty()) {
            Utility.setHtml(mDealsModel.getDescription(), wvAbout);
            Utility.setVisible(wvAbout, mViewBeforeAbout, mTvLabelAbout);
            mTvLabelAbout.setVisibility(View.GONE);
        }
        if (mDealsModel.getHowTouse() != null && !mDealsModel.getHowTouse().isEmpty()) {
            Utility.setHtml(mDealsModel.getHowTouse(), wvHow);
            Utility.setVisible(wvHow, mViewAfterAbout, mTvLabelHow);
            mTvLabelHow.setVisibility(View.GONE);
        }
        // The title must be non-null, because trim is called without a check.
        mTvTitle.setText(mDealsModel.getTitle().trim());
        if (mDealsModel.getUniqueCode() != null && !mDealsModel.getUniqueCode().isEmpty()) {
            mTvCode.setText(mDealsModel.getUniqueCode());
            mRlCode.setVisibility(View.VISIBLE);
        } else {
            // The placeholder keeps the text non-empty while the whole code row is hidden.
            mTvCode.setText("NA");
            mRlCode.setVisibility(View.GONE);
        }

        // The validity row is only ever shown here and never hidden, so with no date it keeps the
        // visibility the layout gives it.
        if (mDealsModel.getValidTill() != null && !mDealsModel.getValidTill().isEmpty()) {
            mTvValid.setText(mDealsModel.getValidTill());
            mRlValid.setVisibility(View.VISIBLE);
        }
        // The header is revealed last, after all its fields are filled, on both the extra path and
        // the fetched path.
        mRlDealHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Call API to Get Details of Deals
     */
    private void callAPI() {
        MyDialogProgress.open(mContext);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deal_id", getIntent().getStringExtra("Id"));
            try {
                // getRawOffset excludes daylight saving. For a zone at UTC+02:00 the offset is
                // 7,200,000 ms, so the value sent is 7,200,000 less than the current epoch
                // milliseconds.
                int timeZone = TimeZone.getDefault().getRawOffset();
                Date date = new Date();
                long millisUTC = date.getTime();
                millisUTC -= timeZone;
                jsonObject.put("UTCtime", millisUTC);
            } catch (Exception e) {
                e.printStackTrace();
                // If the time cannot be computed, the request still goes out, with an empty string
                // in place of the time.
                jsonObject.put("UTCtime", "");
            }
            AqueryCall call = new AqueryCall(this);
            call.postWithToken(ConstantUrl.DEALDETAIL, jsonObject, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject jsonObject, String message) {
                    closeProgress();
                    saveData(jsonObject);
                }

                @Override
                public void onFailed(JSONObject jsonObject, String message) {
                    // Closing the screen before the toast is fine, because the toast only needs
                    // the context that mContext still holds.
                    closeProgress();
                    finish();
                    Utility.showToast(mContext, message);
                }

                @Override
                public void onAddOn(JSONObject jsonObject, String message) {
                    // An add-on response is handled exactly like a failure: close the dialog,
                    // leave the screen and show the server message.
                    closeProgress();
                    finish();
                    Utility.showToast(mContext, message);
                }

                @Override
                public void onException(int statusCode, String message) {
                    // Unlike the other failure callbacks, this one keeps the screen open, with its
                    // views still unfilled.
                    Utility.showToast(mContext, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers errors thrown while building the request, so the dialog opened above is not
            // left showing.
            closeProgress();
        }
    }

    /**
     * Close Dialog
     */
    private void closeProgress() {
        MyDialogProgress.close(mContext);
    }

    /**
     * Parse Details Of Deals
     * @param jsonObject API response
     */
    private void saveData(JSONObject jsonObject) {
        try {
            // The response must hold the deal under Data.deals; any parse error shows the generic
            // message and closes the screen, as a failed request does.
            JSONObject dealsObject = jsonObject.getJSONObject("Data").getJSONObject("deals");
            mDealsModel = new Gson().fromJson(dealsObject.toString(), DealsModel.class);
            // A null model closes the screen instead of calling setValues, which would fail on it.
            if (mDealsModel != null) {
                setValues();
            } else {
                finish();
            }
            closeProgress();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.wentWrongToast(mContext);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit uses this path, including the early one in onCreate and the error callbacks.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // When this screen is the task root, for example when it was opened directly by "Id", the
        // parent screen and its stack are launched first, so leaving does not end the app.
        if (upIntent != null && isTaskRoot()) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        }
        super.finish();
        // Must follow super.finish to replace the default exit animation with the slide-out.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }
}
