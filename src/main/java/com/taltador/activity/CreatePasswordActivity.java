/*
 * Lets a user set a password (typed twice), sends it to the server, and then signs the user in to
 * Applozic chat. Validation runs on submit and only a passing input triggers the create-password
 * request. That request carries the stored Email and UserType. A success response is copied field
 * by field into shared preferences. Those stored values then drive the chain of Applozic login,
 * then push-notification registration, then a jump to the home screen that matches the user type.
 * One progress dialog, opened before the request, is closed on each failure callback or on the
 * final success.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.applozic.mobicomkit.ApplozicClient;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallbackLogin;

import org.json.JSONObject;

/**
 * Screen that collects and confirms a new password. Its steps are chained through callbacks rather
 * than run in sequence, so each step starts only after the previous one reports success.
 */
public class CreatePasswordActivity extends Methods {

    /**
     * Holds this screen itself. Helpers and dialogs that need a Context are given this value.
     */
    private Context context;
    private EditText etPassword, etConPassword;
    private AlertBox alertBox;

    /**
     * Sets up the toolbar back arrow to close the screen and wires the submit button to
     * validation. No network work happens until the button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_create_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        alertBox = new AlertBox(context);

        etPassword = findViewById(R.id.et_password);
        etConPassword = findViewById(R.id.et_con_password);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, so only one error shows
     * at a time. For example, "abc" in both fields fails the length check with password_count, and
     * "secret1" against "secret2" passes every length check but shows the mismatch toast.
     */
    private void checkValidation() {

        String str_password = etPassword.getText().toString().trim();
        String str_con_password = etConPassword.getText().toString().trim();

        // Only the first field's error is cleared here; the confirm field keeps any earlier error
        // until the user edits it.
        etPassword.setError(null);

        if (str_password.length() == 0) {
            etPassword.setError(getString(R.string.blank_field, getString(R.string.password)));
            etPassword.requestFocus();
        } else if (str_password.length() < 6) {
            etPassword.setError(getString(R.string.password_count));
            etPassword.requestFocus();
        } else if (str_con_password.length() == 0) {
            etConPassword.setError(getString(R.string.blank_field, getString(R.string.confirm_password)));
            etConPassword.requestFocus();
        } else if (str_con_password.length() < 6) {
            etConPassword.setError(getString(R.string.con_password_count));
            etConPassword.requestFocus();
        } else if (!str_password.equals(str_con_password)) {
            Toast.makeText(context, getString(R.string.pass_does_not_match), Toast.LENGTH_SHORT).show();
        } else {
            // call create password api
            callApiCreatePassword();
        }
    }

    /**
     * Builds the request body and posts it without an auth token, since the user has no token yet.
     * The reply goes to saveData on success, or to an alert on any other outcome.
     */
    private void callApiCreatePassword() {
        JSONObject jsonObject = new JSONObject();
        // Opened before the request; it stays open through the later Applozic steps and is closed
        // only by a failure path or by the final navigation.
        MyDialogProgress.open(context);
        try {
            // Email and UserType are read from preferences, so they must already have been saved
            // by an earlier screen.
            jsonObject.put("Email", Utility.getSharedPreferences(context, "Email"));
            jsonObject.put("UserType", Utility.getSharedPreferences(context, "UserType"));
            jsonObject.put("Password", etPassword.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AqueryCall aqueryHelper = new AqueryCall(this);
        // Every non-success callback closes the dialog and shows the server's message string in an
        // alert with a single Ok button.
        aqueryHelper.postWithoutTokenLogin(ConstantUrl.CREATE_PASSWORD, jsonObject, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject urlJson, String urlString) {
                saveData(urlJson, urlString);
            }

            @Override
            public void onFailed(JSONObject urlJson, String urlString) {
                MyDialogProgress.close(context);
                alertBox.openMessage(urlString, "Ok", "", false);
            }

            @Override
            public void onAddOn(JSONObject urlJson, String urlString) {
                MyDialogProgress.close(context);
                alertBox.openMessage(urlString, "Ok", "", false);
            }

            @Override
            public void onNull(JSONObject urlJson, String urlString) {
                MyDialogProgress.close(context);
                alertBox.openMessage(urlString, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject urlJson, String urlString) {
                MyDialogProgress.close(context);
                alertBox.openMessage(urlString, "Ok", "", false);
            }
        });
    }

    /**
     * Copies the response's data object into preferences. The six unguarded getString calls throw
     * if their key is absent, which skips every later write and the Applozic login. The other keys
     * are written only when present, so older stored values remain when the server omits them.
     */
    private void saveData(JSONObject urlJson, String urlString) {
        try {
            JSONObject data = urlJson.getJSONObject("data");
            Utility.setSharedPreference(context, "Id", data.getString("Id"));
            Utility.setSharedPreference(context, "Name", data.getString("Name"));
            Utility.setSharedPreference(context, "UserImage", data.getString("UserImage"));
            Utility.setSharedPreference(context, "Email", data.getString("Email"));
            Utility.setSharedPreference(context, "Country", data.getString("Country"));
            Utility.setSharedPreference(context, "Token", data.getString("Token"));

            // Android's JSONObject.getString converts non-string values, so a numeric AvgRating
            // such as 4.5 is stored as "4.5".
            if (data.has("CountryAlphaCode"))
                Utility.setSharedPreference(context, "CountryAlphaCode", data.getString("CountryAlphaCode"));
            if (data.has("UniqueId"))
                Utility.setSharedPreference(context, "UniqueId", data.getString("UniqueId"));
            if (data.has("Language"))
                Utility.setSharedPreference(context, "Language", data.getString("Language"));
            if (data.has("Facility"))
                Utility.setSharedPreference(context, "Facility", data.getString("Facility"));
            if (data.has("Availability"))
                Utility.setSharedPreference(context, "Availability", data.getString("Availability"));
            if (data.has("ReviewCount"))
                Utility.setSharedPreference(context, "ReviewCount", data.getString("ReviewCount"));
            if (data.has("AvgRating"))
                Utility.setSharedPreference(context, "AvgRating", data.getString("AvgRating"));
            if (data.has("Biography"))
                Utility.setSharedPreference(context, "Biography", data.getString("Biography"));
            if (data.has("Email"))
                Utility.setSharedPreference(context, "Email", data.getString("Email"));
            if (data.has("Experience"))
                Utility.setSharedPreference(context, "Experience", data.getString("Experience"));
            if (data.has("AvailabilityStatus"))
                Utility.setSharedPreference(context, "AvailabilityStatus", data.getString("AvailabilityStatus"));
            if (data.has("AvailableFrom"))
                Utility.setSharedPreference(context, "AvailableFrom", data.getString("AvailableFrom"));
            if (data.has("AvailableTo"))
                Utility.setSharedPreference(context, "AvailableTo", data.getString("AvailableTo"));
            if (data.has("Gender"))
                Utility.setSharedPreference(context, "Gender", data.getString("Gender"));
            if (data.has("City"))
                Utility.setSharedPreference(context, "City", data.getString("City"));
            if (data.has("StripeCustomerId"))
                Utility.setSharedPreference(context, "StripeCustomerId", data.getString("StripeCustomerId"));
            if (data.has("DOB"))
                Utility.setSharedPreference(context, "DOB", data.getString("DOB"));
            if (data.has("MobileNumber"))
                Utility.setSharedPreference(context, "MobileNumber", data.getString("MobileNumber"));

            //applozic flow start
            applozicRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in to Applozic using the profile values just saved. On success it switches chat
     * notification behaviour and then hands off to push registration.
     */
    private void applozicRegister() {
        UserLoginTask.TaskListener userLoginTaskListener = new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                ApplozicClient.getInstance(context).hideChatListOnNotification();
                setUpApplozicNotification(context);
                ApplozicClient.getInstance(context).enableShowMyContacts();
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                MyDialogProgress.close(context);
                alertBox.openMessage(getString(R.string.something_wrong), "Ok", "", false);
            }
        };

        User user = new User();
        // UniqueId serves as both the Applozic user id and password. If the response had no
        // UniqueId, whatever value was stored before is used.
        user.setUserId(Utility.getSharedPreferences(context, "UniqueId"));
        user.setPassword(Utility.getSharedPreferences(context, "UniqueId"));
        user.setDisplayName(Utility.getSharedPreferences(context, "Name"));

        // The image link is set only when a stored image exists; otherwise the user is created
        // without one.
        if (!Utility.getSharedPreferences(context, "UserImage").isEmpty())
            user.setImageLink(Utility.getSharedPreferences(context, "UserImage"));

        // The task runs in the background and reports through the listener. This method returns
        // immediately, so the dialog stays open meanwhile.
        new UserLoginTask(user, userLoginTaskListener, CreatePasswordActivity.this).execute((Void) null);
    }

    /**
     * Registers the device's push token with Applozic and, on success, opens the next screen.
     */
    private void setUpApplozicNotification(final Context context) {
        try {
            // Unless Applozic reports the user as registered, the method returns here without
            // registering a token or leaving this screen.
            if (!MobiComUserPreference.getInstance(context).isRegistered())
                return;
            PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {
                    MyDialogProgress.close(context);
                    Intent intent;
                    // UserType "1" (compared ignoring case) leads to HomeActivity; every other
                    // value, including an empty one, leads to DashBoardActivity.
                    if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
                        intent = new Intent(context, HomeActivity.class);
                    } else {
                        intent = new Intent(context, DashBoardActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //making it the new root of activity
                    startActivity(intent);
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                    MyDialogProgress.close(context);
                    alertBox.openMessage(getString(R.string.something_wrong), "Ok", "", false);
                }
            };

            // The push token is read from the stored "user_device_token" preference.
            String deviceToken = Utility.getSharedPreferences(context, "user_device_token");
            PushNotificationTask pushNotificationTask = new PushNotificationTask(deviceToken, listener, context);
            pushNotificationTask.execute((Void) null);
        } catch (Exception e) {
            MyDialogProgress.close(context);
            alertBox.openMessage(getString(R.string.something_wrong), "Ok", "", false);
            e.printStackTrace();
        }
    }

}
