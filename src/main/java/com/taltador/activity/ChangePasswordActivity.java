/*
 * Lets the user change their PIN. Submit first checks the three fields, then, when online, posts
 * the current and new PIN to one of two endpoints chosen by the stored UserType. Checking stops at
 * the first bad field, which gets an error and focus. On success the server's status text appears
 * in an AlertBox opened with openMessageWithFinish. Failures show only a toast and leave the form
 * filled for another try.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Form for changing the user's PIN
 */
public class ChangePasswordActivity extends Methods implements View.OnClickListener {

    private Context context;
    /**
     * Created on the first offline attempt and reused afterwards.
     */
    private AlertBox alertBox;
    private EditText etOldPin, etNewPin, etCnewPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
    }

    private void initView() {
        Utility.setContentView(context, R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(this);
        etOldPin = (EditText) findViewById(R.id.et_old_pin);
        etNewPin = (EditText) findViewById(R.id.et_new_pin);
        etCnewPin = (EditText) findViewById(R.id.et_cnew_pin);
    }

    /**
     * Clears the old errors first, so only the current problem shows. Fields are checked in order:
     * old, new, confirm, each for empty and then fewer than 6 characters, so an old PIN "12345"
     * fails at length 5. The match check ignores case, so "abc123" and "ABC123" pass.
     */
    private boolean areFieldsValid() {
        String oldPin = etOldPin.getText().toString().trim();
        String newPin = etNewPin.getText().toString().trim();
        String cPin = etCnewPin.getText().toString().trim();
        etOldPin.setError(null);
        etNewPin.setError(null);
        etCnewPin.setError(null);
        if (oldPin.length() == 0) {
            etOldPin.setError(getString(R.string.enter_valid_opin, getString(R.string.current_pin).toLowerCase()));
            etOldPin.requestFocus();
            return false;
        } else if (oldPin.length() < 6) {
            etOldPin.setError(getString(R.string.enter_valid_opin, getString(R.string.current_pin).toLowerCase()));
            etOldPin.requestFocus();
            return false;
        } else if (newPin.length() == 0) {
            etNewPin.setError(getString(R.string.enter_valid_opin, getString(R.string.new_pin).toLowerCase()));
            etNewPin.requestFocus();
            return false;
        } else if (newPin.length() < 6) {
            etNewPin.setError(getString(R.string.pass_count, getString(R.string.new_pin)));
            etNewPin.requestFocus();
            return false;
        } else if (cPin.length() == 0) {
            etCnewPin.setError(getString(R.string.enter_valid_pin));
            etCnewPin.requestFocus();
            return false;
        } else if (cPin.length() < 6) {
            etCnewPin.setError(getString(R.string.pass_count, getString(R.string.new_pin)));
            etCnewPin.requestFocus();
            return false;
        } else if (!newPin.equalsIgnoreCase(cPin)) {
            Toast.makeText(context, getString(R.string.pin_does_not_match), Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit)
            changePassword();
    }

    private void changePassword() {
        // Validation runs before the connectivity check, so field errors show even when offline.
        if (!areFieldsValid())
            return;
        if (Utility.isConnectingToInternet(context)) {
            changePin();
        } else {
            if (alertBox == null) {
                alertBox = new AlertBox(context);
            }
            alertBox.openMessage(getString(R.string.connection), getString(R.string.ok), "", false);
        }
    }

    private void changePin() {
        // The progress dialog opens before the request and is closed in each of the three
        // callbacks.
        MyDialogProgress.open(context);
        String url = ConstantUrl.CHANGE_PASSWORD_TRAVELLER;
        // A UserType of "1" selects the buddy endpoint; any other stored value keeps the traveller
        // endpoint.
        if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
            url = ConstantUrl.CHANGE_PASSWORD_BUDDY;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CurrentPassword", etOldPin.getText().toString().trim());
            jsonObject.put("NewPassword", etNewPin.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AqueryCall(ChangePasswordActivity.this).postWithToken(url, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result, String status) {
                // Each success builds its own AlertBox rather than reusing the field kept for the
                // offline message.
                AlertBox alertBox = new AlertBox(context);
                alertBox.openMessageWithFinish(status, getString(R.string.ok), "", false);
                MyDialogProgress.close(context);
            }

            @Override
            public void onFailed(JSONObject result, String error) {
                Utility.showToast(context, error);
                MyDialogProgress.close(context);
            }

            @Override
            public void onException(int statusCode, String errorMessage) {
                MyDialogProgress.close(context);
                Utility.showToast(context, errorMessage);
            }
        }, false);
    }

}
