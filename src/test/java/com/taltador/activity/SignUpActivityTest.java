/*
 * Robolectric tests of the sign-up form against the test server. The signUp helper fills in and
 * submits the form. For a buddy it first runs the country picker as its own activity and hands its
 * result back. The tests then wait for the server's answer dialog, open the verification link the
 * server mailed, and log in over HTTP to read the stored profile. One test covers a duplicate
 * email and another an email rejected on the device before any request is sent.
 */
package com.taltador.activity;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Returns as soon as register is clicked; callers wait for the dialog themselves because the
     * request runs asynchronously.
     */
    private SignUpActivity signUp(boolean buddy, String name, String email) {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        if (buddy) {
            // a buddy picks from the server's countries
            screen.findViewById(R.id.radio_buddy).performClick();
            screen.findViewById(R.id.txt_signup_country).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            SelectCountryCity countries = Robolectric.buildActivity(SelectCountryCity.class, pick.intent).setup().get();
            RecyclerView list = countries.findViewById(R.id.rv_city_country);
            // The picker loads countries from the server, so the row lookup below must wait until
            // the list has items.
            TestServer.await(() -> list.getAdapter().getItemCount() > 0);
            Screens.row(list, "Germany").performClick();
            // Feeds the picker's result code and intent back to the form, as the system would when
            // the picker finishes.
            shadowOf(screen).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        }
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.et_con_password)).setText("secret1");
        screen.findViewById(R.id.checkbox).performClick();
        // Advances the main looper by one second so that work the form posts with a delay runs
        // before register is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_register).performClick();
        return screen;
    }

    /** Opens the verification link the server mailed, then logs in as the app would. */
    private JSONObject verifyAndLogIn(String email, String type) throws Exception {
        // lastLink is the verification link mailed to this address; opening it must report the
        // account as verified before login can return 200.
        assertTrue(TestServer.get(TestServer.lastLink(email)).contains("is verified"));
        JSONObject answer = TestServer.call("/buddyapp/buddy/login", new JSONObject().put("Email", email)
                .put("Password", "secret1").put("UserType", type), null);
        assertEquals(200, answer.getInt("ResponseCode"));
        return answer.getJSONObject("data");
    }

    @Test
    public void travellerSignsUpAndATakenEmailFailsWithTheServersMessage() throws Exception {
        SignUpActivity screen = signUp(false, "Tara", "tara@example.com");
        // A successful sign-up shows a dialog containing "You are registered".
        TestServer.await(() -> TestServer.dialogText().contains("You are registered"));
        JSONObject data = verifyAndLogIn("tara@example.com", "2");
        assertEquals("Tara", data.getString("Name"));
        // The traveller never picks a country, so whatever the country field showed must match
        // what the server stored.
        assertEquals(((TextView) screen.findViewById(R.id.txt_signup_country)).getText().toString(), data.getString("Country"));

        // Same email again: the server refuses it and the screen shows the server's own "already
        // registered" text.
        signUp(false, "Tara", "tara@example.com");
        TestServer.await(() -> TestServer.dialogText().contains("already registered"));
    }

    @Test
    public void buddySignsUpAfterConfirmingTheAccountType() throws Exception {
        SignUpActivity screen = signUp(true, "Ben", "ben@example.com");
        // A buddy sign-up first asks for confirmation of the account type; the request is only
        // sent after the positive button below.
        TestServer.await(() -> TestServer.dialogText().contains(screen.getString(R.string.label_sign_up_msg)));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestServer.await(() -> TestServer.dialogText().contains("You are registered"));
        JSONObject data = verifyAndLogIn("ben@example.com", "1");
        assertEquals("Germany", data.getString("Country"));
        // 82 is the CountryId the test server holds for Germany, the row picked in signUp.
        assertEquals(82, data.getInt("CountryId"));
        // Buddy accounts get a UniqueId starting with "B_".
        assertTrue(data.getString("UniqueId").startsWith("B_"));
    }

    @Test
    public void mistypedEmailIsRefusedBeforeAnyCall() {
        // "mia@example" has no domain suffix, so the form's email check rejects it.
        SignUpActivity screen = signUp(false, "Mia", "mia@example");
        EditText email = screen.findViewById(R.id.et_email);
        // The field error is the "invalid" string formatted with the email label and lowercased.
        assertEquals(screen.getString(R.string.invalid, screen.getString(R.string.email_address)).toLowerCase(), email.getError().toString());
        // No dialog and no mailed link show that nothing reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(TestServer.lastLink("mia@example"));
    }
}
