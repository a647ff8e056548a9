/*
 * Asks for an email and a user type, validates the email, and posts both to the forgot-password
 * endpoint without a token. A blocking progress dialog opens before the request and is closed by
 * every callback, which then shows the server message in an alert. Success goes through saveData,
 * which uses openMessageWithFinish instead of openMessage.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallbackLogin;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Methods {

    private Context context;
    private EditText etEmail;
    /**
     * Whether a user type is chosen; it starts true because Traveller is checked by default.
     */
    private boolean checked;

    private AlertBox alertBox;

    private AppCompatRadioButton radioBuddy;
    private AppCompatRadioButton radioTraveller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_forgot_password);

        /*Set up Toolbar */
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

        alertBox = new AlertBox(context);

        radioBuddy = (AppCompatRadioButton) findViewById(R.id.radio_buddy);
        radioTraveller = (AppCompatRadioButton) findViewById(R.id.radio_traveller);

        radioTraveller.setChecked(true);
        checked = true;
        // Keeps the two buttons exclusive: the newly checked one stays on and the other is set
        // off. The other button's nested callback arrives with b false and is skipped.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioBuddy.setChecked(radioBuddy == compoundButton);
                    radioTraveller.setChecked(radioTraveller == compoundButton);
                    checked = true;
                }
            }
        };
        radioBuddy.setOnCheckedChangeListener(listener);
        radioTraveller.setOnCheckedChangeListener(listener);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValidation();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: user type, then an empty email (error
     * plus focus), then email format, and only then the request.
     */
    private void checkValidation() {
        String email = etEmail.getText().toString().trim();
        etEmail.setError(null);
        if (!checked) {
            Utility.showToast(context, getString(R.string.select_user));
        } else if (email.isEmpty()) {
            etEmail.setError(getString(R.string.blank_field, getString(R.string.email_address)));
            etEmail.requestFocus();
        } else if (!Utility.emailValidator(email)) {
            etEmail.setError(getString(R.string.invalid, getString(R.string.email_address)));
        } else {
            callApiForgetPassword();
        }
    }


    private void callApiForgetPassword() {

        MyDialogProgress.open(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Email", etEmail.getText().toString().trim());
            // UserType is sent as "1" for Buddy and "2" for Traveller.
            jsonObject.put("UserType", radioBuddy.isChecked() ? "1" : "2");


        } catch (Exception e) {
            // A put failure is only logged, and the request still goes out with whatever was
            // added.
            e.printStackTrace();
        }


        new AqueryCall(this).postWithoutTokenLogin(ConstantUrl.FORGOT_PASSWORD, jsonObject, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject jObject, String message) {
                saveData(jObject, message);
            }

            @Override
            public void onFailed(JSONObject jObject, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            // onAddOn, onNull and onException are handled exactly like onFailed: close the
            // progress dialog and show the message.
            @Override
            public void onAddOn(JSONObject jObject, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onNull(JSONObject jObject, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject jObject, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }
        });
    }

    private void saveData(JSONObject jObject, String message) {
        MyDialogProgress.close(context);
        alertBox.openMessageWithFinish(message, "Ok", "", false);
    }

}
