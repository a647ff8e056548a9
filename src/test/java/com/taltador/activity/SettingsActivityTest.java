/*
 * Robolectric tests for the settings screen, run against the local test server that is started
 * before each test. The first test toggles the notification switch and checks the stored flag,
 * then taps each link row and checks the intent that row starts. The second test stores a full
 * traveller session: the token and user type in shared preferences and the chat user id in
 * MobiComUserPreference. It then confirms logout and checks that the session is gone both on the
 * device and on the server.
 */
package com.taltador.activity;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each test assigns this before calling open(), because open() clicks views on it and reads
     * its started activities.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Clicks the row with this id and returns the next intent the screen started, so each call
     * consumes one started intent in click order.
     */
    private Intent open(int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void notificationSwitchLinksAndChangePassword() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat notification = settings.findViewById(R.id.notification);
        // The switch is checked when the screen first opens; the two clicks below show that each
        // toggle writes the opposite value under "Notification".
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(Utility.getSharedPreferencesBoolean_(settings, "Notification"));
        notification.performClick();
        assertTrue(Utility.getSharedPreferencesBoolean_(settings, "Notification"));

        Intent about = open(R.id.ll_about_us);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(ConstantUrl.ABOUT_LINK, about.getDataString());
        assertEquals(ConstantUrl.FAQ_LINK, open(R.id.ll_faq).getDataString());
        assertEquals(ConstantUrl.PRIVACY_LINK, open(R.id.ll_privacy_policy).getDataString());
        assertEquals(ChangePasswordActivity.class.getName(), open(R.id.ll_change_password).getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = TestServer.user("2", "lou@example.com", "Lou");
        Utility.setSharedPreference(app, "Token", user.getString("Token"));
        Utility.setSharedPreference(app, "UserType", "2");
        MobiComUserPreference.getInstance(app).setUserId(user.getString("UniqueId"));
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.ll_logout).performClick();
        // button1 is the dialog's positive button, so this confirms the logout question.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent[] next = new Intent[1];
        // Logout finishes after a server round trip, so the test polls until an activity starts;
        // the one-element array lets the lambda store the intent it saw.
        TestServer.await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // A cleared token is stored as an empty string, the same value SplashActivityTest uses for
        // "no session".
        assertEquals("", Utility.getSharedPreferences(app, "Token"));
        assertFalse(MobiComUserPreference.getInstance(app).isRegistered());
        JSONObject change = new JSONObject().put("CurrentPassword", "secret1").put("NewPassword", "secret2");
        // The old token now gets 401 from the server, which shows the server ended the session as
        // well.
        assertEquals(401, TestServer.call("/buddyapp/traveller/changepassword", change, user.getString("Token")).getInt("ResponseCode"));
    }
}
