/*
 * Drives the bank account screen for a logged-in buddy against the test server. A too-short
 * account number is stopped on the screen before anything is sent. A valid one is saved and
 * confirmed by a dialog. Reopening the screen shows the saved numbers masked and locked until Edit
 * is pressed. Every check of what was saved reads it back from the server with the buddy's token,
 * so the assertions hold against the server's store and not only the screen.
 */
package com.taltador.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.TestServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {

    @Before
    public void setUp() {
        // TestServer.start clears the static shown-flags and the double-tap guards and makes sure
        // the server runs, so it has to come before any screen is built in a test.
        TestServer.start();
    }

    private static EditText field(AccountDetailActivity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Reads the buddy's saved account back from the server. Before any save the answer's
     * ResponseCode is 412, which proves that the rejected submit sent nothing.
     */
    private static JSONObject stored(JSONObject buddy) throws Exception {
        return TestServer.call(BUDDY + "getaccountdetail", json(), buddy.getString("Token"));
    }

    @Test
    public void bankAccountIsAddedShownMaskedAndEdited() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        TestServer.logIn(buddy);
        AccountDetailActivity add = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        TextView submit = add.findViewById(R.id.btn_submit);
        // The button label is read only after the screen's progress dialog has closed.
        TestServer.await(() -> !com.taltador.customview.MyDialogProgress.isOpen(add));
        assertEquals("Submit", submit.getText().toString());
        field(add, R.id.et_holder_first_name).setText("Ravi");
        field(add, R.id.et_holder_last_name).setText("Kumar");
        // Seven digits is one short of the eight the screen requires, so the submit only sets a
        // field error.
        field(add, R.id.et_account_number).setText("1234567");
        field(add, R.id.et_sort_code).setText("112233");
        submit.performClick();
        assertEquals("Account Number must have at least 8 digits", field(add, R.id.et_account_number).getError().toString());
        assertEquals(412, stored(buddy).getInt("ResponseCode"));

        field(add, R.id.et_account_number).setText("12345678");
        submit.performClick();
        TestServer.await(() -> TestServer.dialogText().contains("Your bank account has been saved."));
        // Confirming the saved dialog finishes the add screen.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals("12345678", stored(buddy).getJSONObject("AccountDetail").getString("AccountNumber"));

        // shown masked and locked; Edit unlocks the numbers
        AccountDetailActivity shown = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        // A fresh screen for the same login shows only the last four account digits and the last
        // three sort-code digits, with the fields disabled.
        assertEquals("XXXX5678", field(shown, R.id.et_account_number).getText().toString());
        assertEquals("XXX233", field(shown, R.id.et_sort_code).getText().toString());
        assertFalse(field(shown, R.id.et_account_number).isEnabled());
        TextView edit = shown.findViewById(R.id.btn_submit);
        assertEquals("Edit", edit.getText().toString());
        // The first Edit click puts the full number back into the field, and the second click on
        // the same button saves it.
        edit.performClick();
        assertEquals("12345678", field(shown, R.id.et_account_number).getText().toString());
        field(shown, R.id.et_account_number).setText("87654321");
        edit.performClick();
        TestServer.await(() -> TestServer.dialogText().contains("Your bank account has been saved."));
        // Only the account number changed, so the name and sort code from the first save must
        // survive the edit.
        JSONObject account = stored(buddy).getJSONObject("AccountDetail");
        assertEquals("87654321", account.getString("AccountNumber"));
        assertEquals("Ravi", account.getString("FirstName"));
        assertEquals("112233", account.getString("SortCode"));
    }
}
