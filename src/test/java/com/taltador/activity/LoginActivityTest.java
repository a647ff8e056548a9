/*
 * Drives the login screen through Robolectric against the test server, covering each way of
 * signing in: email and password as a traveller or a buddy, and the Google and Facebook buttons.
 * Each test fills in or clicks views on the real activity and waits with TestServer.await until
 * the asynchronous reply shows. It then checks which screen was started next and what Utility
 * saved in shared preferences. Buddy logins first raise a dialog asking to confirm the account
 * type, which confirmRole accepts before the request goes out.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        // The server is started before the activity is built, so the screen's first requests
        // already have something to reach.
        TestServer.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(boolean buddy, String email, String password) {
        // Choosing the radio button sets the UserType that is sent with the login.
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
        // getNextStartedActivity removes the intent it returns, so the intent is kept inside the
        // condition; the one-element array lets the lambda write it, since a captured local must
        // be effectively final.
        TestServer.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(DashBoardActivity.class.getName(), next[0].getComponent().getClassName());
        // A traveller login stores UserType "2", the same value the fixture user was created with.
        assertEquals("2", Utility.getSharedPreferences(login, "UserType"));
        assertEquals(user.getString("Id"), Utility.getSharedPreferences(login, "Id"));
        assertTrue(!Utility.getSharedPreferences(login, "Token").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        TestServer.user("2", "tom@example.com", "Tom");
        logIn(false, "tom@example.com", "wrong-password");
        TestServer.await(() -> TestServer.dialogText().contains("password is wrong"));
        // The failed login starts no activity, so the queue of started intents stays empty.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** Confirms the account type in the dialog a buddy gets before the call. */
    private void confirmRole() {
        TestServer.await(() -> TestServer.dialogText().contains(login.getString(R.string.label_login_msg)));
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Same pattern as the traveller test: the intent is consumed once, inside the condition,
        // and then returned.
        TestServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in on the stand-in sign-in screen the app started, and hands its result back to the app. */
    private void signIn(String email, String name) {
        // Consumes the intent that the social button started, then replays it into the sign-in
        // screen so that screen sees the request the app made.
        Intent request = shadowOf(login).getNextStartedActivity();
        StandInSignInActivity screen = Robolectric.buildActivity(StandInSignInActivity.class, request).setup().get();
        // The form is the first child of the content view; its children at indexes 1 and 2 are the
        // email and name fields and index 3 is the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(email);
        ((EditText) form.getChildAt(2)).setText(name);
        form.getChildAt(3).performClick();
        // Robolectric does not deliver activity results between separately built activities, so
        // the screen's result code and intent are handed to the login's onActivityResult by hand.
        shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void unverifiedBuddyResendsTheLinkAndLogsInToHomeOnceVerified() throws Exception {
        TestServer.call("/buddyapp/buddy/signup", new JSONObject().put("Name", "Bert").put("Email", "bert@example.com")
                .put("Password", "secret1").put("UserType", "1"), null);
        // The first link is recorded so the test can show that the resend produced a different
        // one.
        String firstLink = TestServer.lastLink("bert@example.com");
        logIn(true, "bert@example.com", "secret1");
        confirmRole();
        TestServer.await(() -> TestServer.dialogText().contains("not verified"));
        // The positive button of the "not verified" dialog asks the server to send the link again.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestServer.await(() -> "A verification link has been sent to bert@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        String link = TestServer.lastLink("bert@example.com");
        assertTrue(!link.equals(firstLink));
        // Opening the new link verifies the account, so the repeated login below succeeds.
        TestServer.get(link);

        // The fields still hold the earlier email, password and buddy choice, so only the button
        // needs clicking.
        login.findViewById(R.id.btn_login).performClick();
        confirmRole();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("1", Utility.getSharedPreferences(login, "UserType"));
        // A buddy's UniqueId carries the "B_" prefix.
        assertTrue(Utility.getSharedPreferences(login, "UniqueId").startsWith("B_"));
    }

    @Test
    public void newGoogleTravellerCreatesAPasswordAndLandsOnDashboard() throws Exception {
        login.findViewById(R.id.button_gplus).performClick();
        signIn("gina@example.com", "Gina");
        // A Google account the server does not know yet is sent to CreatePasswordActivity rather
        // than straight to a home screen.
        Intent create = awaitStarted(login);
        assertEquals(CreatePasswordActivity.class.getName(), create.getComponent().getClassName());

        CreatePasswordActivity screen = Robolectric.buildActivity(CreatePasswordActivity.class, create).setup().get();
        ((EditText) screen.findViewById(R.id.et_password)).setText("garden1");
        ((EditText) screen.findViewById(R.id.et_con_password)).setText("garden1");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(DashBoardActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());

        // Logging in through the API with the new password proves it was stored for that account;
        // UserType "2" matches the traveller side the Google login used.
        JSONObject again = TestServer.call("/buddyapp/buddy/login", new JSONObject().put("Email", "gina@example.com")
                .put("Password", "garden1").put("UserType", "2"), null);
        assertEquals(200, again.getInt("ResponseCode"));
        assertEquals("Gina", again.getJSONObject("data").getString("Name"));
    }

    @Test
    public void facebookBuddyWithAnAccountLogsInToHome() throws Exception {
        JSONObject user = TestServer.user("1", "fred@example.com", "Fred");
        // The buddy radio must be set before the Facebook button, because the chosen role goes
        // with the social login and decides that Home, not the dashboard, opens.
        login.findViewById(R.id.radio_buddy).performClick();
        login.findViewById(R.id.button_fb).performClick();
        signIn("fred@example.com", "Fred");
        confirmRole();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals(user.getString("Id"), Utility.getSharedPreferences(login, "Id"));
        assertEquals("1", Utility.getSharedPreferences(login, "UserType"));
    }
}
