/*
 * Shows a bank account form with holder first name, last name, account number and sort code, and
 * lets the user view or submit those details. On start it checks for a connection, then either
 * fetches the details from the server or, if raw JSON is already cached under "accountInfo", fills
 * the form from that cache. Details are saved to shared preferences both raw and masked; the form
 * shows the masked copies locked, and the submit button becomes an edit button. Edit unlocks the
 * number fields with the raw values, and submit validates all fields and posts them. A fetch that
 * returns an add-on response instead runs a profile completeness check over stored keys and shows
 * a matching message.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.AccountDetail;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailActivity extends Methods implements View.OnClickListener {

    private Context context;
    private Toolbar mOtherToolbar;
    private ProgressView progressDialog;
    private CoordinatorLayout coordinator;
    private Button btnSubmit, btnRetry;
    private LinearLayout llRoot, llInternet, llProfileIncomplete;
    private TextView txtConnection, txtErrorHeading, txtErrorSubHeading;
    private int[] images = {R.drawable.nointernet, R.drawable.update_profile, R.drawable.pending_approval, R.drawable.no_bookings};
    /**
     * addOn reads index 1 for an incomplete profile and index 2 for a complete one.
     */
    private int[] message = {0, R.string.profile_update_new, R.string.profile_pending, R.string.no_new_booking};
    private TextView btnUpdateProfile;
    /**
     * Set to true by addOn only when every base profile key is present but Language or Facility is
     * empty.
     */
    private boolean typeOfUpdateProfile;
    private EditText etHolderFirstName, etHolderLastName, etAccountNumber, etSortCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        context = this;
        Utility.setContentView(context, R.layout.activity_account_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        llProfileIncomplete = (LinearLayout) findViewById(R.id.ll_profile_incomplete);
        txtConnection = (TextView) findViewById(R.id.no_internet_available);
        btnUpdateProfile = (TextView) findViewById(R.id.btn_update_Profile);
        txtErrorHeading = (TextView) findViewById(R.id.txt_error_heading);
        txtErrorSubHeading = (TextView) findViewById(R.id.txt_error_sub_heading);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        btnSubmit.setOnClickListener(this);
        etHolderFirstName = (EditText) findViewById(R.id.et_holder_first_name);
        etHolderLastName = (EditText) findViewById(R.id.et_holder_last_name);
        etAccountNumber = (EditText) findViewById(R.id.et_account_number);
        etSortCode = (EditText) findViewById(R.id.et_sort_code);

        // Without a connection neither the fetch nor the cache path runs, so the form stays empty
        // behind the dialog.
        if (Utility.isConnectingToInternet(context)) {
            // A non-empty cached JSON means details were saved before, so the form is filled
            // locally with type 2 and no request is made.
            if (Utility.getSharedPreferences(context, "accountInfo").isEmpty()) {
                getAccountDetail();
            } else {
                setValueInPreference(Utility.getSharedPreferences(context, "accountInfo"), 2);
            }
        } else {
            openDialog(getString(R.string.connection));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The button label is the mode flag: the submit text means editing, so validation
                // runs; any other label, such as the edit text set after loading, switches to
                // editing.
                if (btnSubmit.getText().toString().equalsIgnoreCase(getString(R.string.submit))) {
                    checkValidation();
                } else {
                    btnSubmit.setText(getString(R.string.submit));
                    // Only the sort code and account number are unlocked; the holder name fields
                    // stay disabled but are still read by checkValidation.
                    setEnableViewNumber(etSortCode, true);
                    setEnableViewNumber(etAccountNumber, true);
                    // The raw values are restored instead of the masked
                    // "SortCodeView"/"AccountNumberView" copies, so the user edits real numbers
                    // and the "X" check in checkValidation does not reject an unchanged account
                    // number.
                    etSortCode.setText(Utility.getSharedPreferences(context, "SortCode"));
                    etAccountNumber.setText(Utility.getSharedPreferences(context, "AccountNumber"));
                    etAccountNumber.requestFocus();
                    // Puts the cursor after the last digit, e.g. at position 8 for an eight-digit
                    // number.
                    etAccountNumber.setSelection(etAccountNumber.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open, since requestFocus alone may not show it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
        }
    }

    /**
     * Posts the validated fields with the auth token; the progress dialog opened here must be
     * closed on every callback path.
     */
    private void callAPI(JSONObject jsonObject) {
        MyDialogProgress.open(context);
        new AqueryCall(this).postWithToken(ConstantUrl.ADD_BANK_ACCOUNT_BUDDY, jsonObject, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject object, String msg) {
                MyDialogProgress.close(context);
                // Type 1 stores the returned details in preferences but leaves the fields and
                // button label as they are.
                saveData(object, msg, 1);
                openDialog(msg);
            }

            @Override
            public void onFailed(JSONObject object, String msg) {
                Utility.showToast(context, msg);
                MyDialogProgress.close(context);
            }

            @Override
            public void onException(int statusCode, String msg) {
                MyDialogProgress.close(context);
                // Status code 3 is shown as a toast with the server message; every other code
                // opens the connection dialog instead.
                if (statusCode == 3) {
                    Utility.showToast(context, msg);
                } else {
                    openDialog(getString(R.string.connection));
                }
            }
        }, false);
    }

    /**
     * Expects the response to hold an "AccountDetail" object; if it is missing, the JSONException
     * is printed and nothing is stored or shown.
     */
    private void saveData(JSONObject object, String msg, int type) {
        try {
            JSONObject jsonObject = object.getJSONObject("AccountDetail");
            setValueInPreference(jsonObject.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON with Gson, then writes the raw string under "accountInfo" (so later launches
     * skip the fetch) plus each field separately. The account number and sort code must be
     * non-null, because the masking helpers call length() on them. Type 2 also loads the masked
     * values into the form and locks it.
     */
    private void setValueInPreference(String jsonObject, int type) {
        AccountDetail accountDetail = new Gson().fromJson(jsonObject, AccountDetail.class);
        Utility.setSharedPreference(context, "accountInfo", jsonObject);
        Utility.setSharedPreference(context, "StripeCustomerId", accountDetail.getStripeCustomerId());
        Utility.setSharedPreference(context, "FirstName", accountDetail.getFirstName());
        Utility.setSharedPreference(context, "LastName", accountDetail.getLastName());
        Utility.setSharedPreference(context, "AccountNumber", accountDetail.getAccountNumber());
        Utility.setSharedPreference(context, "AccountNumberView", returnAccount(accountDetail.getAccountNumber()));
        Utility.setSharedPreference(context, "SortCode", accountDetail.getSortCode());
        Utility.setSharedPreference(context, "SortCodeView", returnSortCode(accountDetail.getSortCode()));
        // With type 2 the form is read-only, showing e.g. "XXXX5678" for the account number, and
        // the button becomes edit.
        if (type == 2) {
            etHolderFirstName.setText(Utility.getSharedPreferences(context, "FirstName"));
            etHolderLastName.setText(Utility.getSharedPreferences(context, "LastName"));
            etSortCode.setText(Utility.getSharedPreferences(context, "SortCodeView"));
            etAccountNumber.setText(Utility.getSharedPreferences(context, "AccountNumberView"));
            setEnableView(etHolderFirstName, false);
            setEnableView(etHolderLastName, false);
            setEnableViewNumber(etSortCode, false);
            setEnableViewNumber(etAccountNumber, false);
            btnSubmit.setText(getString(R.string.edit));
        }
    }

    /**
     * Disabling also turns off long-click, so no copy/paste menu appears, and sets a null input
     * type so no keyboard opens; enabling restores plain text entry.
     */
    private void setEnableView(EditText etHolderFirstName, boolean enable) {
        etHolderFirstName.setEnabled(enable);
        etHolderFirstName.setLongClickable(enable);
        if (!enable) {
            etHolderFirstName.setInputType(InputType.TYPE_NULL);
        } else {
            etHolderFirstName.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same as setEnableView, except that enabling restores numeric input.
     */
    private void setEnableViewNumber(EditText etHolderFirstName, boolean enable) {
        etHolderFirstName.setEnabled(enable);
        etHolderFirstName.setLongClickable(enable);
        if (!enable) {
            etHolderFirstName.setInputType(InputType.TYPE_NULL);
        } else {
            etHolderFirstName.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Replaces the first three characters with "XXX", e.g. "123456" becomes "XXX456"; a code of
     * three characters or fewer gives an empty string.
     */
    private String returnSortCode(String sortCode) {
        if (sortCode.length() > 3) {
            String astrix = "XXX";
            return astrix + sortCode.substring(3, sortCode.length());
        }
        return "";
    }

    /**
     * Replaces the first four characters with "XXXX", e.g. "12345678" becomes "XXXX5678"; a number
     * of four characters or fewer gives an empty string.
     */
    private String returnAccount(String accountNumber) {
        if (accountNumber.length() > 4) {
            String astrix = "XXXX";
            return astrix + accountNumber.substring(4, accountNumber.length());
        }
        return "";
    }

    /**
     * Checks the trimmed fields in a fixed order and stops at the first failure, so at most one
     * field shows an error and takes focus; the request is sent only when every check passes.
     */
    private void checkValidation() {
        String firstName = getTextString(etHolderFirstName);
        String lastName = getTextString(etHolderLastName);
        String accountNumber = getTextString(etAccountNumber);
        String sortCode = getTextString(etSortCode);

        // Errors from an earlier attempt are cleared first, so only the current failure is shown.
        etHolderFirstName.setError(null);
        etHolderLastName.setError(null);
        etAccountNumber.setError(null);
        etSortCode.setError(null);

        if (firstName.isEmpty()) {
            etHolderFirstName.setError(getString(R.string.blank_field, getString(R.string.first_name)));
            etHolderFirstName.requestFocus();
        } else if (lastName.isEmpty()) {
            etHolderLastName.setError(getString(R.string.blank_field, getString(R.string.last_name)));
            etHolderLastName.requestFocus();
        } else if (accountNumber.isEmpty()) {
            etAccountNumber.setError(getString(R.string.blank_field, getString(R.string.account_number)));
            etAccountNumber.requestFocus();
        } else if (accountNumber.length() < 8) {
            etAccountNumber.setError(setError(R.string.account_number, "8"));
            etAccountNumber.requestFocus();
        } else if (accountNumber.contains("X")) {
            etAccountNumber.setError(getString(R.string.invalid, getString(R.string.account_number)));
            etAccountNumber.requestFocus();
        } else if (sortCode.isEmpty()) {
            etSortCode.setError(getString(R.string.blank_field, getString(R.string.sort_code)));
            etSortCode.requestFocus();
        } else if (sortCode.length() < 6) {
            etSortCode.setError(setError(R.string.sort_code, "6"));
            etSortCode.requestFocus();
        } else if (sortCode.contains("*")) {
            etSortCode.setError(getString(R.string.invalid, getString(R.string.sort_code)));
            etSortCode.requestFocus();
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AccountNumber", accountNumber);
                jsonObject.put("FirstName", firstName);
                jsonObject.put("LastName", lastName);
                jsonObject.put("SortCode", sortCode);
                // The customer id comes from the details last saved in setValueInPreference, so it
                // matches the account being replaced.
                jsonObject.put("StripeCustomerId", Utility.getSharedPreferences(context, "StripeCustomerId"));
                callAPI(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the length error from the account_error template, the field's display name and the
     * minimum length, e.g. the account number name with "8".
     */
    private CharSequence setError(int fieldName, String minLength) {
        return getString(R.string.account_error, getString(fieldName), minLength);
    }

    /**
     * Trimming means a field with only spaces counts as empty in checkValidation.
     */
    private String getTextString(EditText editText) {
        return editText.getText().toString().trim();
    }

    //WEBSERVICE

    /**
     * get_account_detail
     */

    private void getAccountDetail() {
        // Sends an empty JSON body; the token alone identifies whose details are returned.
        MyDialogProgress.open(context);
        new AqueryCall(this).postWithToken(ConstantUrl.GET_ACCOUNT_DETAIL, new JSONObject(), new RequestCallbackWithAddon() {
            @Override
            public void onSuccess(JSONObject object, String msg) {
                // Type 2 fills and locks the form after storing the details.
                saveData(object, msg, 2);
                MyDialogProgress.close(context);
            }

            @Override
            public void onFailed(JSONObject object, String msg) {
                // A failed fetch closes the progress dialog with no message and leaves the form
                // empty and editable.
                MyDialogProgress.close(context);
            }

            @Override
            public void onAddOn(JSONObject object, String msg) {
                // addOn closes the progress dialog itself, so this path does not close it here.
                addOn(1);
            }

            @Override
            public void onException(int statusCode, String msg) {
                MyDialogProgress.close(context);
                Utility.showToast(context, msg);
            }
        }, false);
    }

    /**
     * Shows the message with only an OK button, using an empty second label.
     */
    private void openDialog(String message) {
        new AlertBox(context).openMessageWithFinish(message, getString(R.string.ok), "", false);
    }

    /**
     * Marks the profile incomplete if any of twelve stored keys is empty. Only when all twelve are
     * present are Language and Facility checked; either being empty also marks it incomplete and
     * sets typeOfUpdateProfile. Example: everything set except Facility gives typeOfUpdateProfile
     * true and the update-profile message at index 1.
     */
    private void addOn(int type) {
        typeOfUpdateProfile = false;
        boolean hasProfileCompleted = true;
        if (Utility.getSharedPreferences(context, "Gender").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "UserImage").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "IDProofDocument").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "AddressProofDocument").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Name").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Country").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "City").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Availability").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Biography").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Email").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "Experience").isEmpty()) {
            hasProfileCompleted = false;
        }
        if (Utility.getSharedPreferences(context, "CountryAlphaCode").isEmpty()) {
            hasProfileCompleted = false;
        }

        if (hasProfileCompleted) {
            if (Utility.getSharedPreferences(context, "Language").isEmpty()) {
                typeOfUpdateProfile = true;
                hasProfileCompleted = false;
            }
            if (Utility.getSharedPreferences(context, "Facility").isEmpty()) {
                typeOfUpdateProfile = true;
                hasProfileCompleted = false;
            }
        }
        // The profile panel replaces the no-internet panel before the dialog opens.
        llProfileIncomplete.setVisibility(View.VISIBLE);
        llInternet.setVisibility(View.GONE);
        // A complete profile gets the pending message at index 2; any incomplete one gets the
        // update message at index 1.
        if (hasProfileCompleted) {
            new AlertBox(context).openMessageWithFinish(getString(message[2]), getString(R.string.ok), "", false);
        } else {
            new AlertBox(context).openMessageWithFinish(getString(message[1]), getString(R.string.ok), "", false);
        }
        // Closes the progress dialog opened by getAccountDetail, which onAddOn does not close
        // itself.
        MyDialogProgress.close(context);
    }
}
