package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        TestServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(boolean buddy, String email, String password) {
        login.findViewById(buddy ? R.id.radio_buddy : R.id.radio_traveller).performClick();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void travellerLogsInAndLandsOnDashboard() throws Exception {
        JSONObject user = TestServer.user("2", "tina@example.com", "Tina");
        logIn(false, "tina@example.com", "secret1");
        Intent[] next = new Intent[1];
        TestServer.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(DashBoardActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2", Utility.getSharedPreferences(login, "UserType"));
        assertEquals(user.getString("Id"), Utility.getSharedPreferences(login, "Id"));
        assertTrue(!Utility.getSharedPreferences(login, "Token").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        TestServer.user("2", "tom@example.com", "Tom");
        logIn(false, "tom@example.com", "wrong-password");
        TestServer.await(() -> TestServer.dialogText().contains("password is wrong"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
