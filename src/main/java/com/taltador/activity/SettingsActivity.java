/*
 * Runs the settings screen, with a notification switch, rows that open the about, FAQ and privacy
 * pages in a browser, a row that starts ChangePasswordActivity, and a logout row. The switch reads
 * and writes the shared preference "Notification". Logout first goes through a confirmation
 * dialog, and its success callback calls logoutApi. That static, package-visible method picks the
 * server endpoint from the stored "UserType", sends the stored "Token" as a header, and ends the
 * local session once the reply arrives.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.interfaces.UpdateChanges;

import org.json.JSONObject;

public class SettingsActivity extends Methods implements View.OnClickListener {

    private Context context;
    private SwitchCompat swNotification;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_settings);
        Utility.setUpToolbarWithColor(this, getString(R.string.settings), 0, false);
        initView();
    }

    private void initView() {
        swNotification = (SwitchCompat) findViewById(R.id.notification);
        swNotification.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_light));
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_change_password).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        findViewById(R.id.ll_faq).setOnClickListener(this);

        // The switch gets its state from the stored value before the listener is attached, so this
        // first setChecked never writes the preference back.
        if (Utility.getSharedPreferencesBoolean_(context, "Notification")) {
            swNotification.setChecked(true);
        } else {
            swNotification.setChecked(false);
        }
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reading the switch and reading the callback flag give the same new state, so the
                // stored value follows each toggle.
                if (swNotification.isChecked()) {
                    Utility.setSharedPreferenceBoolean(context, "Notification", true);
                } else {
                    Utility.setSharedPreferenceBoolean(context, "Notification", false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the five rows wired in initView send clicks here; each id maps to one action.
        switch (view.getId()) {
            case R.id.ll_about_us:
                Utility.openBrowser(context, ConstantUrl.ABOUT_LINK);
                break;
            case R.id.ll_faq:
                Utility.openBrowser(context, ConstantUrl.FAQ_LINK);
                break;
            case R.id.ll_privacy_policy:
                Utility.openBrowser(context, ConstantUrl.PRIVACY_LINK);
                break;
            case R.id.ll_change_password:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.ll_logout:
                // Nothing is sent until the user confirms in the dialog; only the success callback
                // calls logoutApi.
                Utility.openDialogToLogout(context, new UpdateChanges() {
                    @Override
                    public void onSuccess() {
                        logoutApi(context);
                    }
                });
                break;
        }
    }

    static void logoutApi(final Context context) {
        // The chat logout runs on its own. The server logout below goes ahead whether it succeeds
        // or not.
        Utility.logoutChatUser(context);

        // A stored UserType of "1" (the value sign-up sends for a buddy) selects the buddy
        // endpoint, and any other value, empty included, selects the traveller endpoint.
        String logout = Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1") ? ConstantUrl.LOGOUT_BUDDY : ConstantUrl.LOGOUT_TRAVELLER;
        MyDialogProgress.open(context);
        AQuery aq = new AQuery(context);
        // The Secret-Key header with the stored token is attached to the callback object before
        // ajax sends the request; the progress dialog opened just above is closed inside that
        // callback.
        aq.ajax(logout, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Runs whatever the outcome, because the result is only logged, so a failed or
                // null reply still closes the dialog and clears the local session.
                Utility.printLog("result....." + object);
                MyDialogProgress.close(context);
                Utility.logout(context);
            }
        }.header("Secret-Key", Utility.getSharedPreferences(context, "Token")));
    }
}
