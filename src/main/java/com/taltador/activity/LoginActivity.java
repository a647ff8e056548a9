/*
 * Signs a user in as one of two kinds, chosen with radio buttons, by email and password, Facebook
 * or Google. Each path first gets a device token through GetFCMToken. For the buddy kind it then
 * asks for confirmation, and it posts a JSON body to the login or social-login endpoint through
 * AqueryCall. A successful response is copied into shared preferences by saveData, which then
 * registers a chat user and its push token before opening HomeActivity or DashBoardActivity. The
 * fields userToken, fbId, email, name and profilePic carry state across these asynchronous
 * callbacks, and the progress dialog opened at the start of a flow is closed by the failure
 * callbacks.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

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
import com.taltador.helper.GetFCMToken;
import com.taltador.interfaces.CheckMessage;
import com.taltador.interfaces.GetTokenCallback;
import com.taltador.interfaces.RequestCallbackLogin;
import com.taltador.interfaces.UpdateChanges;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two social buttons itself, and acts as the connection-failure listener
 * that enableAutoManage in initGp requires.
 */
public class LoginActivity extends Methods implements View.OnClickListener ,
        GoogleApiClient.OnConnectionFailedListener{

    private TextView mGetNow;
    private TextView mSignUp;
    private Button mLogin;
    private EditText etEmail, etPassword;
    private AlertBox alertBox;
    private Context context;
    /**
     * Set true by setValues and by the radio listener, and never set false here; every login entry
     * point refuses to continue while it is false.
     */
    private boolean checked;
    /**
     * Empty until GetFCMToken succeeds. The email flow reuses a non-empty value on later attempts,
     * while the social flow fetches a fresh token every time.
     */
    private String userToken = "";
    /**
     * Receives the Facebook login result that onActivityResult forwards, which then reaches the
     * callback registered in facebookSignIn.
     */
    private CallbackManager callbackManager;
    /**
     * Filled either by the Facebook profile request or by the Google sign-in result and read by
     * callApiSocialLogin; fbId holds the Google account id on the Google path.
     */
    String fbId = "", email = "", name = "", gender = "", profilePic = "";
    /**
     * Set to 1 just before a Facebook attempt and to 2 just before a Google attempt.
     */
    private int status;
    /**
     * Request code passed to startActivityForResult for Google sign-in and matched again in
     * onActivityResult.
     */
    public static final int GOOGLE_LOGIN = 1;
    private GoogleApiClient mGoogleApiClient;
    private ImageButton button_fb;
    private ImageButton button_gplus;
    /**
     * Set to "1" by facebookLogin and "2" by handleSignInResult; the UserType sent to the server
     * comes from the radio buttons instead.
     */
    private String userType = "";
    private AppCompatRadioButton radioBuddy, radioTraveller;

    /**
     * The Facebook SDK and callbackManager are set up before initView, because initView calls
     * facebookSignIn, which registers against callbackManager. context is assigned before
     * Utility.setContentView receives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        context = this;
        Utility.setContentView(context, R.layout.activity_login);
        initView();
    }

    /**
     * Binds views and wires every entry point. setValues runs before checkedListener is attached,
     * so the initial setChecked(true) does not pass through the listener and checked is set by
     * hand instead.
     */
    private void initView() {
        radioBuddy = (AppCompatRadioButton) findViewById(R.id.radio_buddy);
        radioTraveller = (AppCompatRadioButton) findViewById(R.id.radio_traveller);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        // Both social buttons route to this activity's onClick, which switches on the view id.
        findViewById(R.id.button_fb).setOnClickListener(this);
        findViewById(R.id.button_gplus).setOnClickListener(this);
        setValues();
        // The Facebook callback and the Google client must exist before either social button can
        // be tapped, since clickFb and clickGplus rely on them.
        facebookSignIn();
        initGp();
        radioBuddy.setOnCheckedChangeListener(checkedListener);
        radioTraveller.setOnCheckedChangeListener(checkedListener);
        mSignUp = (TextView) findViewById(R.id.txt_signUp);
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignUpActivity.class);
                startActivity(intent);
            }
        });
        mGetNow = (TextView) findViewById(R.id.text_get_now);
        mGetNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // The email login button only runs validation; a network call starts only when every check
        // passes.
        mLogin = (Button) findViewById(R.id.btn_login);
        alertBox = new AlertBox(context);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidaiton();
            }
        });
    }


    /**
     * Traveller is preselected, so a user type is already chosen when the screen first appears.
     */
    private void setValues() {
        radioTraveller.setChecked(true);
        checked = true;
    }

    private void checkValidaiton() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        etEmail.setError(null);
        etPassword.setError(null);
        if (!checked) {
            Utility.showToast(context, getString(R.string.select_user));
        } else if (email.isEmpty()) {
            etEmail.setError(getString(R.string.blank_field, getString(R.string.email_address)));
            etEmail.requestFocus();
        } else if (!Utility.emailValidator(email)) {
            // An invalid email shows its error without moving focus, unlike the blank-field cases.
            etEmail.setError(
                    getString(R.string.invalid, getString(R.string.email_address)).toLowerCase());

        } else if (password.length() == 0) {
            etPassword.setError(getString(R.string.blank_field, getString(R.string.password)));
            etPassword.requestFocus();
        } else if (password.length() < 6) {
            etPassword.setError(getString(R.string.password_count));
            etPassword.requestFocus();
        } else {
            getDeviceToken();

        }


    }

    /*
    * CHECK INTERNET CONNECTION IF THEN USER_TOKEN IS EMPTY THEN CALLED API AND GET HIM TOKEN AND CALL API.
     */
    private void getDeviceToken() {
        // The dialog opens before the network check and is closed here only when offline or when
        // the token fetch fails. On success it stays open for the login call, or checkUserConsent
        // closes it while its confirmation is shown.
        MyDialogProgress.open(context);
        if (Utility.isConnectingToInternet(context)) {

            // A token cached by an earlier attempt skips the fetch and goes straight to the
            // user-type branch.
            if (userToken.isEmpty()) {
                new GetFCMToken(new GetTokenCallback() {

                    @Override
                    public void onTokenSuccess(String token) {
                        userToken = token;
                        // Stored under "user_device_token" so that setUpApplozicNotification can
                        // read it back later for push registration.
                        Utility.setSharedPreference(context, "user_device_token", userToken);
                        // Buddy logins first need the confirmation from checkUserConsent;
                        // traveller logins go directly to the API.
                        if (radioBuddy.isChecked()) {
                            checkUserConsent(false);
                        } else {
                            callApiLogin();
                        }
                    }

                    @Override
                    public void onTokenFailed() {
                        alertBox.openMessage(getString(R.string.something_wrong)
                                , "Ok", "", false);
                        MyDialogProgress.close(context);
                    }
                });
            } else {
                if (radioBuddy.isChecked()) {
                    checkUserConsent(false);
                } else {
                    callApiLogin();
                }
            }

        } else {
            alertBox.openMessage(getString(R.string.connection)
                    , "Ok", "", false);
            MyDialogProgress.close(context);
        }
    }


    /*
    * USER TYPE RADIO BUTTON CHECKED LISTENER.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        // The two radio buttons are made exclusive by hand. When one becomes checked, each button
        // is set to whether it is the source, which unchecks the other. The nested call fires this
        // listener again with isChecked false, which is ignored, so it does not recurse further.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                radioBuddy.setChecked(radioBuddy == buttonView);
                radioTraveller.setChecked(radioTraveller == buttonView);
                checked = true;
            }
        }
    };


    /*
          * CALL LOGIN API
    */
    private void callApiLogin() {
        // Trimmed email and password are sent with the device details. UserType is "1" for buddy
        // and "2" for traveller. If put throws, the exception is only logged and the request is
        // still sent with whatever was added.
        JSONObject data = new JSONObject();
        try {
            data.put("Email", etEmail.getText().toString().trim());
            data.put("Password", etPassword.getText().toString().trim());
            data.put("DeviceType", "android");
            // DeviceId is the hardware serial. When the platform reports "UNKNOWN", it is replaced
            // by a random UUID, so that device sends a different id on each attempt.
            data.put("DeviceId", Build.SERIAL);
            if (Build.SERIAL.equalsIgnoreCase("UNKNOWN")) {
                data.put("DeviceId", UUID.randomUUID().toString());
            }
            data.put("DeviceToken", userToken);
            data.put("UserType", radioBuddy.isChecked() ? "1" : "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Of the five outcomes, only onSuccess keeps the progress dialog open, because saveData
        // continues the chain into chat registration.
        new AqueryCall(this).postWithoutTokenLogin(ConstantUrl.LOGIN, data, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject object, String message) {
                saveData(object, message);
            }

            @Override
            public void onFailed(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onAddOn(JSONObject object, String message) {
                MyDialogProgress.close(context);
                // This outcome offers a Resend button, and confirming it calls callApiResendEmail
                // with the same email and user type.
                alertBox.openMessage(message, "Resend", new CheckMessage() {
                    @Override
                    public void onSuccess(int i, String s) {
                        callApiResendEmail();
                    }
                });
            }

            @Override
            public void onNull(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }
        });

    }


    /*
    *
    * CALL RESEND EMAIL API
     */
    private void callApiResendEmail() {
        // Opens its own progress dialog, because the login onAddOn branch closed the previous one
        // before offering Resend. The email comes from the current field text, so an edit made in
        // between changes the address used.
        JSONObject data = new JSONObject();
        MyDialogProgress.open(context);
        try {
            data.put("Email", etEmail.getText().toString().trim());
            data.put("UserType", radioBuddy.isChecked() ? "1" : "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AqueryCall(this).postWithoutTokenLogin(ConstantUrl.RESEND_EMAIL_LINK, data, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject object, String message) {
                // Success is shown as a short toast instead of a dialog; every other outcome shows
                // the server message in the alert box.
                MyDialogProgress.close(context);
                Utility.showToast(context, message);
            }

            @Override
            public void onFailed(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onAddOn(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onNull(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }
        });
    }


    /*
    *  SAVE DATA to SHARE PREFERENCES
     */
    private void saveData(JSONObject object, String message) {
        // Id, Name, UserImage, Email, Country and Token are read with getString, so a response
        // missing any of them throws JSONException. That exception is caught and logged, and
        // applozicRegister is not reached. Each optional key is written only when present, so a
        // value stored earlier is left in place when the response omits it.
        try {
            JSONObject dataObj = object.getJSONObject("data");
            Utility.setSharedPreference(context, "Id", dataObj.getString("Id"));
            Utility.setSharedPreference(context, "Name", dataObj.getString("Name"));
            Utility.setSharedPreference(context, "UserImage", dataObj.getString("UserImage"));
            Utility.setSharedPreference(context, "Email", dataObj.getString("Email"));
            Utility.setSharedPreference(context, "Country", dataObj.getString("Country"));
            Utility.setSharedPreference(context, "Token", dataObj.getString("Token"));

            if (dataObj.has("CountryAlphaCode")) {
                Utility.setSharedPreference(context, "CountryAlphaCode", dataObj.getString("CountryAlphaCode"));
            }
            if (dataObj.has("UniqueId")) {
                Utility.setSharedPreference(context, "UniqueId", dataObj.getString("UniqueId"));
            }
            if (dataObj.has("Language")) {
                Utility.setSharedPreference(context, "Language", dataObj.getString("Language"));
            }
            if (dataObj.has("Facility")) {
                Utility.setSharedPreference(context, "Facility", dataObj.getString("Facility"));
            }
            if (dataObj.has("Availability")) {
                Utility.setSharedPreference(context, "Availability", dataObj.getString("Availability"));
            }
            if (dataObj.has("ReviewCount")) {
                Utility.setSharedPreference(context, "ReviewCount", dataObj.getString("ReviewCount"));
            }
            if (dataObj.has("AvgRating")) {
                Utility.setSharedPreference(context, "AvgRating", dataObj.getString("AvgRating"));
            }
            if (dataObj.has("Biography")) {
                Utility.setSharedPreference(context, "Biography", dataObj.getString("Biography"));
            }
            // Email is written a second time when present, using the same key and value that the
            // required block already stored.
            if (dataObj.has("Email")) {
                Utility.setSharedPreference(context, "Email", dataObj.getString("Email"));
            }
            if (dataObj.has("Experience")) {
                Utility.setSharedPreference(context, "Experience", dataObj.getString("Experience"));
            }
            if (dataObj.has("AvailabilityStatus")) {
                Utility.setSharedPreference(context, "AvailabilityStatus", dataObj.getString("AvailabilityStatus"));
            }
            if (dataObj.has("AvailableFrom")) {
                Utility.setSharedPreference(context, "AvailableFrom", dataObj.getString("AvailableFrom"));
            }
            if (dataObj.has("AvailableTo")) {
                Utility.setSharedPreference(context, "AvailableTo", dataObj.getString("AvailableTo"));
            }
            if (dataObj.has("Gender")) {
                Utility.setSharedPreference(context, "Gender", dataObj.getString("Gender"));
            }
            if (dataObj.has("City")) {
                Utility.setSharedPreference(context, "City", dataObj.getString("City"));
            }
            if (dataObj.has("IDProofDocument")) {
                Utility.setSharedPreference(context, "IDProofDocument", dataObj.getString("IDProofDocument"));
            }
            if (dataObj.has("AddressProofDocument")) {
                Utility.setSharedPreference(context, "AddressProofDocument", dataObj.getString("AddressProofDocument"));
            }
            if (dataObj.has("StripeCustomerId")) {
                Utility.setSharedPreference(context, "StripeCustomerId", dataObj.getString("StripeCustomerId"));
            }
            if (dataObj.has("DOB")) {
                Utility.setSharedPreference(context, "DOB", dataObj.getString("DOB"));
            }
            if (dataObj.has("MobileNumber")) {
                Utility.setSharedPreference(context, "MobileNumber", dataObj.getString("MobileNumber"));
            }
            // CityId and CountryId go to the integer preference store. getInt throws if the value
            // cannot be read as a number, which ends the whole save before chat registration.
            if (dataObj.has("CityId")) {
                Utility.setIntegerSharedPreference(context, "CityId", dataObj.getInt("CityId"));
            }
            if (dataObj.has("CountryId")) {
                Utility.setIntegerSharedPreference(context, "CountryId", dataObj.getInt("CountryId"));
            }
            // Registration runs last because it reads UniqueId, Name and UserImage back from the
            // preferences written just above.
            applozicRegister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the two social button ids are handled; any other view id falls through without
        // effect.
        switch (v.getId()) {
            case R.id.button_fb:
                clickFb();
                break;
            case R.id.button_gplus:
                clickGplus();
                break;
        }
    }

    /**
     * Uses the same guards as clickFb: a chosen user type, then connectivity. Clearing the default
     * account before building the intent keeps Google from silently reusing the last account, and
     * the result comes back to onActivityResult under GOOGLE_LOGIN.
     */
    private void clickGplus() {
        if (!checked) {
            Utility.showToast(context, getString(R.string.select_user));
        } else if (!Utility.isConnectingToInternet(context)) {
            alertBox.openMessage(getString(R.string.connection), "Ok", "", false);
        } else {
            try {
                status = 2;
                mGoogleApiClient.clearDefaultAccountAndReconnect();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_LOGIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores 3 under "FacebookRequest" and asks for public_profile and email. The result reaches
     * onActivityResult, and only on RESULT_OK is it passed to callbackManager and then to the
     * callback registered in facebookSignIn.
     */
    private void clickFb() {
        if (!checked) {
            Utility.showToast(context, getString(R.string.select_user));
        } else if (!Utility.isConnectingToInternet(context)) {
            alertBox.openMessage(getString(R.string.connection), "Ok", "", false);
        } else {
            try {
                status = 1;
                Utility.setIntegerSharedPreference(context, "FacebookRequest", 3);
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always fetches a new device token, even if userToken is already set, and stores it just as
     * getDeviceToken does. Buddy users go through checkUserConsent with isSocial true; traveller
     * users go straight to callApiSocialLogin.
     */
    private void callSocialLogin(final int socialId) {
        if (Utility.isConnectingToInternet(context)) {
            new GetFCMToken(new GetTokenCallback() {
                @Override
                public void onTokenSuccess(String token) {
                    userToken = token;
                    Utility.setSharedPreference(context, "user_device_token", userToken);
                    if (radioBuddy.isChecked()) {
                        checkUserConsent(true);
                    } else {
                        callApiSocialLogin();
                    }

                }

                @Override
                public void onTokenFailed() {
                    // Both failure branches close the dialog that facebookLogin or
                    // handleSignInResult opened for this attempt.
                    MyDialogProgress.close(context);
                    alertBox.openMessage(getString(R.string.something_wrong),
                            "Ok", "", false);
                }
            });


        } else {
            MyDialogProgress.close(context);
            alertBox.openMessage(getString(R.string.connection),
                    "Ok", "", false);
        }
    }

    /**
     * Closes the progress dialog so the confirmation is not hidden behind it, and reopens it only
     * when the user confirms. isSocial chooses which API call follows. Only the confirm path
     * continues, so declining leaves the screen idle.
     */
    private void checkUserConsent(final boolean isSocial) {
        MyDialogProgress.close(context);
        Utility.openConfirmationDialog(context, new UpdateChanges() {
            @Override
            public void onSuccess() {
                MyDialogProgress.open(context);
                if (isSocial) {
                    callApiSocialLogin();
                } else {
                    callApiLogin();
                }
            }
        }, getString(R.string.label_login_msg), getString(radioBuddy.isChecked() ? R.string.label_buddy : R.string.label_traveller));
    }

    /*

    FACEBOOK LOGIN
     */
    private void facebookSignIn() {

        // Registered once from initView. A successful Facebook login triggers a Graph "me" request
        // for the profile fields set below, and the social login only continues when the response
        // includes an email. Without an email nothing further happens and no message is shown.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                try {
                                    fbId = jsonObject.getString("id").trim();
                                    name = jsonObject.getString("name").trim();
                                    // The profile picture address is built from the Facebook id,
                                    // not read from the response.
                                    profilePic = "https://graph.facebook.com/" + fbId + "/picture?type=large";
                                    if (jsonObject.has("email")) {
                                        email = jsonObject.getString("email").trim();
                                        // facebookLogin starts the asynchronous token fetch, and
                                        // the dialog is opened right after; both run on this
                                        // callback before any token result can arrive.
                                        facebookLogin();
                                        MyDialogProgress.open(context);
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    // A failed profile request hands back no object at all.
                                    Toast.makeText(context, "Authentication Failed", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Email is requested explicitly because the callback above depends on it; link,
                // gender and birthday are requested but not read.
                parameters.putString("fields", "id,name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();
                Log.d("Success", "Login");
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(context, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs out of the Facebook session once the profile has been read, since only the id, name,
     * email and picture are sent on. The next Facebook tap starts a new login. Then hands off to
     * callSocialLogin, whose argument is 1 here and 2 on the Google path.
     */
    public void facebookLogin() {
        userType = "1";
        LoginManager.getInstance().logOut();
        callSocialLogin(1);
    }

    /*
    GOOGLE LOGIN
     */


    private void initGp() {
        // Requests email, id and profile on top of the default sign-in. enableAutoManage ties the
        // client's connection to this activity's lifecycle and reports failures to
        // onConnectionFailed.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Google result that is not RESULT_OK shows a failure toast and clears the account so
        // the next attempt prompts again.
        if (requestCode == GOOGLE_LOGIN) {
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                Toast.makeText(context, "Authentication Failed", Toast.LENGTH_SHORT).show();
                mGoogleApiClient.clearDefaultAccountAndReconnect();

            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            if (resultCode == RESULT_OK) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                Toast.makeText(context, "Authentication Failed", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An account can be cleared only on a connected client.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        // The connection toast is shown whether or not the account could be cleared.
        Toast.makeText(context,getString(R.string.connection), Toast.LENGTH_SHORT).show();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // The dialog may already be open, so it is opened only when needed; the check avoids
        // stacking a second one.
        if (!MyDialogProgress.isOpen(context)) {
            MyDialogProgress.open(context);
        }
        // Clearing the default account right away means a later tap on the Google button shows the
        // account chooser again.
        mGoogleApiClient.clearDefaultAccountAndReconnect();

        Log.d("SignIN", "GOOGLE LOGIN IN SUCCESS :"+result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            email = Utility.validateString(acct.getEmail());
            fbId = Utility.validateString(acct.getId());
            name = Utility.validateString(acct.getDisplayName());
            // Concatenating with "" turns a null photo Uri into the text "null", which the check
            // below turns back into an empty string.
            profilePic = Utility.validateString("" + acct.getPhotoUrl());
            userType = "2";

            if (email == null) {
                email = "";
            }

            if (name == null) {
                name = "";
            }

            if (profilePic.equalsIgnoreCase("null")) {
                profilePic = "";
            }
            // An empty email ends the attempt here with a failure toast; the server call needs an
            // email.
            if (email != null && email.isEmpty()) {
                MyDialogProgress.close(context);
                Toast.makeText(context, "Authentication Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            callSocialLogin(2);
        } else {
            MyDialogProgress.close(context);
            Log.d("SignIN", "GOOGLE SIGN OUT");
        }
    }

    /*
   * CALL SOCIAL API
     */
    private void callApiSocialLogin() {
        // Sends the social id, profile fields and device details. DeviceId uses the same
        // serial-or-random-UUID rule as callApiLogin, UserType comes from the radio buttons, and
        // Country is always sent empty.
        JSONObject data = new JSONObject();
        try {
            data.put("SocialId", fbId);
            data.put("Email", email);
            data.put("Name", name);
            data.put("UserImage", profilePic);
            data.put("DeviceType", "android");
            data.put("DeviceId", Build.SERIAL);
            if (Build.SERIAL.equalsIgnoreCase("UNKNOWN")) {
                data.put("DeviceId", UUID.randomUUID().toString());
            }
            data.put("DeviceToken", userToken);
            data.put("UserType", radioBuddy.isChecked() ? "1" : "2");
            data.put("Country", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AqueryCall(this).postWithoutTokenLogin(ConstantUrl.SOCIAL_LOGIN, data, new RequestCallbackLogin() {
            @Override
            public void onSuccess(JSONObject object, String message) {
                saveData(object, message);
            }

            @Override
            public void onFailed(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            // Here the add-on outcome leads to the create-password screen instead of a resend
            // prompt.
            @Override
            public void onAddOn(JSONObject object, String message) {
                MyDialogProgress.close(context);
                createPassword(object);
            }

            @Override
            public void onNull(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }

            @Override
            public void onException(JSONObject object, String message) {
                MyDialogProgress.close(context);
                alertBox.openMessage(message, "Ok", "", false);
            }
        });
    }

    /*
    *
    * Opens the create password screen when the social login answers with add-on data.
     */
    private void createPassword(JSONObject object) {
        // Nothing happens when the response object is null. Otherwise the social email and the
        // selected user type are written to preferences before CreatePasswordActivity starts, so
        // that screen can read them.
        MyDialogProgress.close(context);
        try {
            if (object != null) {
                Intent intent = new Intent(context, CreatePasswordActivity.class);
                Utility.setSharedPreference(context, "Email", email);
                Utility.setSharedPreference(context, "UserType", radioBuddy.isChecked() ? "1" : "2");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
 * Register  Chat Account
 */
    private void applozicRegister() {
        // The chat user's id and password are both the UniqueId saved by saveData. The image link
        // is set only when a non-empty UserImage is stored. If UniqueId was missing from the
        // response, whatever value was stored before under that key is used.
        UserLoginTask.TaskListener taskListener = new UserLoginTask.TaskListener() {

            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                ApplozicClient.getInstance(context).hideChatListOnNotification();
                // Push registration runs only after chat registration succeeds, since
                // setUpApplozicNotification first checks that the user is registered.
                setUpApplozicNotification(context);
                ApplozicClient.getInstance(context).enableShowMyContacts();
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                MyDialogProgress.close(context);
                alertBox.openMessage(getString(R.string.something_wrong),
                        "Ok", "", false);
            }
        };
        User user = new User();
        user.setUserId(Utility.getSharedPreferences(context, "UniqueId"));
        user.setPassword(Utility.getSharedPreferences(context, "UniqueId"));
        user.setDisplayName(Utility.getSharedPreferences(context, "Name"));//displayName is the name of the user which will be shown in chat messages
        if (!Utility.getSharedPreferences(context, "UserImage").isEmpty()) {
            user.setImageLink(Utility.getSharedPreferences(context, "UserImage"));
        }
        // The task runs asynchronously, and its listener decides what follows; this method returns
        // at once.
        new UserLoginTask(user, taskListener, this).execute((Void) null);
    }


    /*
  *
  * Set up Applozic Notification
   */


    private void setUpApplozicNotification(final Context context) {
        // Only when the chat preference reports a registered user is the stored device token sent
        // to PushNotificationTask. Otherwise no push registration or navigation happens. An
        // exception while setting this up closes the dialog and shows the generic error.
        try {
            MobiComUserPreference mobiComUserPreference = MobiComUserPreference.getInstance(context);

            if (mobiComUserPreference.isRegistered()) {
                PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                    @Override
                    public void onSuccess(RegistrationResponse registrationResponse) {
                        MyDialogProgress.close(context);
                        // UserType is saved only here, at the end of a successful chain, as "1"
                        // for buddy or "2" for traveller, matching the value sent to the server.
                        Utility.setSharedPreference(context, "UserType", radioBuddy.isChecked() ? "1" : "2");
                        Intent startActivity = null;
                        if (radioBuddy.isChecked()) {
                            startActivity = new Intent(context, HomeActivity.class);
                        } else {
                            startActivity = new Intent(context, DashBoardActivity.class);
                        }
                        // These flags clear the task, so pressing back on the next screen does not
                        // return to this login screen.
                        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startActivity);
                    }

                    @Override
                    public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                        MyDialogProgress.close(context);
                        alertBox.openMessage(getString(R.string.something_wrong),
                                "Ok", "", false);
                    }
                };
                String token = Utility.getSharedPreferences(context, "user_device_token");
                PushNotificationTask pushNotificationTask = new PushNotificationTask(token, listener, context);
                pushNotificationTask.execute((Void) null);
            }
        } catch (Exception e) {
            MyDialogProgress.close(context);
            alertBox.openMessage(getString(R.string.something_wrong),
                    "Ok", "", false);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the version check on every resume, including the first one right after onCreate.
        Utility.checkVersion(context);
    }
}
