/*
 * Collects registration details for a buddy or a traveller and posts them to the server. After the
 * fields are checked in a fixed order, the sign-up path runs as getDeviceToken, then
 * checkUserConsent (buddy only, a confirmation dialog), then callApiSignUp, then saveData. A
 * progress dialog stays open across these asynchronous steps, and each step closes it on an error
 * or before showing another dialog. The country field is shared by both roles. A traveller's
 * country comes from the CountryCodePicker, while a buddy's country comes from the
 * SelectCountryCity screen through onActivityResult. Each role's choice is kept apart so that
 * switching roles shows the right one.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.helper.GetFCMToken;
import com.taltador.interfaces.GetTokenCallback;
import com.taltador.interfaces.RequestCallbackLogin;
import com.taltador.interfaces.UpdateChanges;
import com.hbb20.CountryCodePicker;

import java.util.UUID;

import org.json.JSONObject;

public class SignUpActivity extends Methods implements View.OnClickListener {

    private Context context;
    private EditText etEmail, etPassword, etConPassword, etName;
    private AppCompatRadioButton radioBuddy, radioTraveller;
    /**
     * Set true by setValues and again whenever a role radio is checked, so the "select user" check
     * in checkValidation only fails if both of those are skipped.
     */
    private boolean checked;
    private AlertBox alertBox;
    private AppCompatCheckBox appCompatCheckBox;
    private TextView txtTerms;
    /**
     * setUpSpan finds its spans by searching this text for "Terms & Conditions.", so a change to
     * the wording must keep that phrase.
     */
    private String termsText = "I agree to Buddy's Terms & Conditions.";
    private TextView txtSignupCountry;
    /**
     * Cached after the first successful token fetch, so a retry after a failed sign-up skips the
     * fetch.
     */
    private String userToken = "";
    private CountryCodePicker ccp;
    /**
     * The picker's alpha code, starting from the device locale; both roles send it as
     * CountryAlphaCode.
     */
    private String locale, countryAlpha = "";
    /**
     * The last country chosen for each role; the radio listener copies the one for the checked
     * role into the country field, or clears the field when it is empty.
     */
    private String mBuddyCountry = "", mTravellerCountry = "";
    /**
     * The server's id for the buddy's country, set only from onActivityResult and sent only for a
     * buddy; it stays 0 until a country is picked there.
     */
    private int mCountryId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_sign_up);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConPassword = (EditText) findViewById(R.id.et_con_password);
        txtSignupCountry = (TextView) findViewById(R.id.txt_signup_country);
        etName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.btn_register).setOnClickListener(this);
        radioBuddy = findViewById(R.id.radio_buddy);
        radioTraveller = findViewById(R.id.radio_traveller);
        appCompatCheckBox = findViewById(R.id.checkbox);
        txtTerms = (TextView) findViewById(R.id.txt_terms);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        // The country part of the device locale, for example "US", or an empty string when the
        // locale has none; countryPicker falls back to GB in that case.
        locale = context.getResources().getConfiguration().locale.getCountry();
        Utility.printLog("" + locale);
        txtSignupCountry.setOnClickListener(this);

        countryPicker();

        setValues();


        // The two radios are kept exclusive by hand. Checking one unchecks the other, which fires
        // this listener again with isChecked false, and that call only refreshes the country text.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioBuddy.setChecked(radioBuddy == buttonView);
                    radioTraveller.setChecked(radioTraveller == buttonView);
                    checked = true;
                }

                // Runs for checks and unchecks alike, so the field always shows the country kept
                // for whichever role ends up checked.
                if (radioBuddy.isChecked()) {
                    if (!mBuddyCountry.isEmpty()) {
                        txtSignupCountry.setText(mBuddyCountry);
                    } else {
                        txtSignupCountry.setText("");
                    }
                } else {
                    if (!mTravellerCountry.isEmpty()) {
                        txtSignupCountry.setText(mTravellerCountry);
                    } else {
                        txtSignupCountry.setText("");
                    }
                }
            }
        };
        radioBuddy.setOnCheckedChangeListener(listener);
        radioTraveller.setOnCheckedChangeListener(listener);
        alertBox = new AlertBox(context);
        setUpSpan();
    }

    private void countryPicker() {
        try {
            // With a locale such as "FR", the picker is set to that code; the traveller country is
            // then read back as the picker's display name.
            if (!locale.isEmpty()) {
                countryAlpha = locale;
                ccp.setCountryForNameCode(countryAlpha);
            } else {
                // With no locale country, GB is selected and its code is read back from the
                // picker, so countryAlpha is never left empty on this path.
                ccp.setCountryForNameCode("GB");
                countryAlpha = ccp.getSelectedCountryNameCode();
            }
            txtSignupCountry.setText(ccp.getSelectedCountryName());
            mTravellerCountry = ccp.getSelectedCountryName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ccp.setCcpDialogShowPhoneCode(false);
        // Each new selection overwrites the shown text even while a buddy is checked, but the
        // listener only ever updates the traveller's saved country.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                try {
                    txtSignupCountry.setText(ccp.getSelectedCountryName());
                    countryAlpha = ccp.getSelectedCountryNameCode();
                    mTravellerCountry = ccp.getSelectedCountryName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (!Utility.buttonClickTime1()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_register:
                checkValidation();
                break;
            case R.id.txt_signup_country:
                // A buddy picks from the server's countries, whose id is sent; a traveller from the
                // country picker.
                if (radioBuddy.isChecked())
                    startActivityForResult(new Intent(context, SelectCountryCity.class).putExtra("type", 3), 1140);
                else
                    ccp.launchCountrySelectionDialog();
                break;
        }
    }

    private void setValues() {
        // Traveller is the default role. This runs before the radio listener is attached, so no
        // listener call fires here and the field keeps the text set by countryPicker.
        radioTraveller.setChecked(true);
        checked = true;
    }

    private void checkValidation() {
        // Every value is trimmed, so surrounding spaces count neither toward the length limits nor
        // toward the password match.
        String username = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String conPassword = etConPassword.getText().toString().trim();
        String fullName = etName.getText().toString().trim();
        String country = txtSignupCountry.getText().toString().trim();
        etEmail.setError(null);
        etPassword.setError(null);
        etConPassword.setError(null);
        etEmail.setError(null);

        // Checks run in a fixed order and the first failure returns at once, so the user sees one
        // error at a time.
        if (!checked) {
            Utility.showToast(context, getString(R.string.select_user));
            return;
        }

        if (fullName.isEmpty()) {
            etName.setError(getString(R.string.blank_field, getString(R.string.full_name)));
            etName.requestFocus();
            return;
        }

        if (username.isEmpty()) {
            etEmail.setError(getString(R.string.blank_field, getString(R.string.email_address)));
            etEmail.requestFocus();
            return;
        } else if (!Utility.emailValidator(username)) {
            etEmail.setError(getString(R.string.invalid, getString(R.string.email_address)).toLowerCase());
            return;
        }

        if (password.length() == 0) {
            etPassword.setError(getString(R.string.blank_field, getString(R.string.password)));
            etPassword.requestFocus();
            return;
        }

        // A trimmed password such as "abc12" has 5 characters and is rejected here; 6 or more
        // passes.
        if (password.length() < 6) {
            etPassword.setError(getString(R.string.password_count));
            etPassword.requestFocus();
            return;
        }

        if (conPassword.length() == 0) {
            etConPassword.setError(getString(R.string.blank_field, getString(R.string.confirm_password)));
            etConPassword.requestFocus();
            return;
        }

        if (conPassword.length() < 6) {
            etConPassword.setError(getString(R.string.con_password_count));
            etConPassword.requestFocus();
            return;
        }
        // Both lengths have already been checked, so a mismatch is reported only after each field
        // is non-empty and at least 6 characters long.
        if (!password.equals(conPassword)) {
            Toast.makeText(context, getString(R.string.pass_does_not_match), Toast.LENGTH_SHORT).show();
            return;
        }

        if (country.length() == 0) {
            txtSignupCountry.setError(getString(R.string.blank_field, getString(R.string.country)));
            txtSignupCountry.requestFocus();
            return;
        } else if (country.length() < 2) {
            txtSignupCountry.setError(getString(R.string.invalid, getString(R.string.location).toLowerCase()));
            txtSignupCountry.requestFocus();
            return;
        }

        if (!appCompatCheckBox.isChecked()) {
            Utility.showToast(context, getString(R.string.text_terms));
            return;
        }

        // Reached only when every check above passes.
        getDeviceToken();
    }

    private void getDeviceToken() {
        // The progress dialog opens before the connection check, so the offline branch has to
        // close it again.
        MyDialogProgress.openHome(context, getString(R.string.account_setup));

        if (!Utility.isConnectingToInternet(context)) {
            alertBox.openMessage(getString(R.string.connection), "Ok", "", false);
            MyDialogProgress.close(context);
            return;
        }

        // On success the token is stored before branching, so a later attempt in this activity
        // reuses it through the else branch below.
        if (userToken.isEmpty()) {
            GetFCMToken getFCMToken = new GetFCMToken(new GetTokenCallback() {
                @Override
                public void onTokenSuccess(String token) {
                    userToken = token;
                    if (radioBuddy.isChecked()) {
                        checkUserConsent();
                    } else {
                        callApiSignUp();
                    }
                }

                @Override
                public void onTokenFailed() {
                    // A failed token fetch stops the flow; the user retries by pressing register
                    // again.
                    alertBox.openMessage(getString(R.string.something_wrong), "Ok", "", false);
                    MyDialogProgress.close(context);
                }
            });

        } else {
            // Same routing as in the fetch callback: only a buddy goes through the consent dialog
            // before the request.
            if (radioBuddy.isChecked()) {
                checkUserConsent();
            } else {
                callApiSignUp();
            }
        }
    }

    private void checkUserConsent() {
        // The progress dialog is closed so the confirmation can show. callApiSignUp reopens it
        // because it finds it closed, and declining the dialog leaves nothing open.
        MyDialogProgress.close(context);

        Utility.openConfirmationDialog(context, new UpdateChanges() {
            @Override
            public void onSuccess() {
                callApiSignUp();
            }
        }, getString(R.string.label_sign_up_msg), getString((radioBuddy.isChecked() ? R.string.label_buddy : R.string.label_traveller)));
    }

    private void callApiSignUp() {
        // On the traveller path the dialog opened in getDeviceToken is still up, so this check
        // avoids opening a second one.
        if (!MyDialogProgress.isOpen(context))
            MyDialogProgress.openHome(context, getString(R.string.account_setup));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Name", etName.getText().toString().trim());
            jsonObject.put("Email", etEmail.getText().toString().trim());
            jsonObject.put("Password", etPassword.getText().toString().trim());
            jsonObject.put("DeviceType", "android");
            // Uses the hardware serial as the device id, but a serial of "UNKNOWN" is replaced by
            // a random UUID, which differs on every call.
            jsonObject.put("DeviceId", Build.SERIAL);
            if (Build.SERIAL.equalsIgnoreCase("UNKNOWN")) {
                jsonObject.put("DeviceId", UUID.randomUUID().toString());
            }
            jsonObject.put("DeviceToken", userToken);
            jsonObject.put("Country", txtSignupCountry.getText());
            // UserType "1" marks a buddy and "2" a traveller; the same "1" is what
            // SettingsActivity and SplashActivity test when reading the stored UserType.
            jsonObject.put("UserType", radioBuddy.isChecked() ? "1" : "2");
            // Both branches send the picker's alpha code; only the buddy branch sends the server
            // country id, and a traveller always sends 0.
            if (radioBuddy.isChecked()) {
                jsonObject.put("CountryAlphaCode", countryAlpha);
                jsonObject.put("CountryId", mCountryId);
            } else {
                jsonObject.put("CountryAlphaCode", countryAlpha);
                jsonObject.put("CountryId", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field values are read again here rather than taken from checkValidation, so this
        // call depends on the form not changing while the dialogs are open.
        new AqueryCall(this).postWithoutTokenLogin(ConstantUrl.SIGNUP, jsonObject, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                saveData(result, message);
            }

            @Override
            public void onFailed(JSONObject result, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onNull(JSONObject result, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject result, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onAddOn(JSONObject result, String message) {

            }
        });
    }


    private void saveData(JSONObject result, String message) {
        // The returned JSON is not used; only the server message is shown, through the alert's
        // finish variant.
        MyDialogProgress.close(context);
        alertBox.openMessageWithFinish(message, "Ok", "", false);
    }

    private void setUpSpan() {
        SpannableString ss = new SpannableString(termsText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };

        // In the 38-character text the phrase starts at 19, so the click and bold spans cover 19
        // to 37 and leave out the final period, while the color span on the next line runs to 38
        // and includes it.
        ss.setSpan(new MyClickSpan(1), termsText.indexOf("Terms & Conditions."), termsText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorText)), termsText.indexOf("Terms & Conditions."), termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), termsText.indexOf("Terms & Conditions."), termsText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtTerms.setText(ss);
        // ClickableSpan only gets taps when a LinkMovementMethod is set, and the transparent
        // highlight hides the tap background.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        txtTerms.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * An inner, non-static class, so onClick can use the activity's context field.
     */
    public class MyClickSpan extends ClickableSpan {
        int pos = 0;

        public MyClickSpan(int pos) {
            this.pos = pos;
        }

        public void onClick(View tv) {
            Utility.openBrowser(context, ConstantUrl.TERMS_LINK);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1140 is the request code used when a buddy taps the country field, so only the buddy
        // country id and name are updated here.
        if (resultCode == RESULT_OK && requestCode == 1140 && (data != null && data.hasExtra("data"))) {
            CityCountryData cityCountryData = data.getExtras().getParcelable("data");
            if (cityCountryData != null) {
                txtSignupCountry.setText(cityCountryData.getCountry());
                mCountryId = cityCountryData.getCountryId();
                mBuddyCountry = cityCountryData.getCountry();
            }
        }
    }
}
