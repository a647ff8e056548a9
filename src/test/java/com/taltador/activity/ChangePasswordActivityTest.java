/*
 * Checks the change-password screen for a buddy: a wrong current password is refused with a toast,
 * and the right one changes the password. Each attempt goes through the type helper. The result is
 * verified on the server by logging in with the new password and then with the old one.
 */
package com.taltador.activity;

import android.widget.EditText;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Fills the current password, puts the same new password in both the new and the confirm
     * fields, and submits, so each call is one full attempt.
     */
    private static void type(ChangePasswordActivity screen, String current, String fresh) {
        ((EditText) screen.findViewById(R.id.et_old_pin)).setText(current);
        ((EditText) screen.findViewById(R.id.et_new_pin)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_cnew_pin)).setText(fresh);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void buddyChangesThePasswordOnceTheCurrentOneIsRight() throws Exception {
        JSONObject user = TestServer.user("1", "chad@example.com", "Chad");
        // Token and UserType are stored before the screen is built, so they are in place when it
        // starts.
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), "Token", user.getString("Token"));
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), "UserType", "1");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        type(screen, "wrong-one", "newpass1");
        TestServer.await(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, "secret1", "newpass1");
        TestServer.await(() -> TestServer.dialogText().contains("Your password has been changed."));
        JSONObject login = new JSONObject().put("Email", "chad@example.com").put("UserType", "1");
        // The same JSONObject is reused and put replaces Password, so the first call tries
        // newpass1 and the second tries the old secret1, which must now get 412.
        assertEquals(200, TestServer.call("/buddyapp/buddy/login", login.put("Password", "newpass1"), null).getInt("ResponseCode"));
        assertEquals(412, TestServer.call("/buddyapp/buddy/login", login.put("Password", "secret1"), null).getInt("ResponseCode"));
    }
}
