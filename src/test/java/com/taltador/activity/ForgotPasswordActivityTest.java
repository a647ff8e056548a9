/*
 * Follows a password reset from the forgot-password screen through the link the test server
 * records for the mail. An unknown e-mail leaves the screen open after its dialog, while a known
 * one finishes it. The link is then fetched twice over HTTP: once to see the form and once with a
 * new password. logIn calls the login API directly and returns only its response code.
 */
package com.taltador.activity;

import android.widget.EditText;

import com.taltador.R;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Returns the response code alone: 200 for the new password and 412 for the old one, as
     * asserted below.
     */
    private static int logIn(String email, String password) throws Exception {
        return TestServer.call("/buddyapp/buddy/login", new JSONObject().put("Email", email)
                .put("Password", password).put("UserType", "2"), null).getInt("ResponseCode");
    }

    @Test
    public void resetLinkFromTheMailSetsANewPassword() throws Exception {
        TestServer.user("2", "fay@example.com", "Fay");
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.et_email);

        email.setText("nobody@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> TestServer.dialogText().contains("No traveller account has this e-mail."));
        // button1 is the alert's positive button, and closing it must leave the screen running.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        email.setText("fay@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> TestServer.dialogText().contains("A link to reset your password has been sent"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After a successful request, the same button finishes the screen.
        TestServer.await(screen::isFinishing);

        String link = TestServer.lastLink("fay@example.com");
        assertTrue(TestServer.get(link).contains("New password"));
        // Adding the Password parameter to the link submits the form.
        assertTrue(TestServer.get(link + "&Password=newpass1").contains("has been changed"));
        assertEquals(200, logIn("fay@example.com", "newpass1"));
        // The earlier password is refused, so the reset replaced it rather than adding a second
        // one.
        assertEquals(412, logIn("fay@example.com", "secret1"));
    }
}
