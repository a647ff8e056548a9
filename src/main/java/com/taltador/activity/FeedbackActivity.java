/*
 * Collects a feedback category and message and posts them to the server. Tapping the category text
 * opens a single-choice dialog that writes the chosen label back into the text view and keeps its
 * index in flag. The save action, whether tapped through its custom view or reached by its menu
 * id, runs checkValidation, which sends only when a category is set and the trimmed message has at
 * least 20 characters. The endpoint and the UserType value follow the stored "UserType"
 * preference.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Methods implements View.OnClickListener {

    private Context context;
    private TextView txtFdCategoryName;
    private EditText edtFdQueryMsg;
    /**
     * Index of the last confirmed category. It is used to preselect that item when the dialog
     * reopens while the text view is not blank.
     */
    private int flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_feedback);
        Utility.setUpToolbarWithColor(FeedbackActivity.this, getString(R.string.feedback), 0, false);
        initView();
    }

    private void initView() {
        txtFdCategoryName = (TextView) findViewById(R.id.txt_fd_category_name);
        edtFdQueryMsg = (EditText) findViewById(R.id.edt_fd_query_msg);

        txtFdCategoryName.setOnClickListener(this);

    }

    /**
     * Opens the category picker. Theme 0 from ThemeManager picks the light dialog style, and any
     * other theme picks the dark one.
     */
    public void setTime() {
        final int currentTheme = ThemeManager.getInstance().getCurrentTheme();
        boolean isLightTheme = currentTheme == 0;
        final int themeResId;
        if (isLightTheme)
            themeResId = R.style.SimpleDialogLight;
        else
            themeResId = R.style.SimpleDialog;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(themeResId) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // OK copies the selected label and index before dismissing. CANCEL only dismisses,
                // keeping the previous choice.
                txtFdCategoryName.setText(getSelectedValue());
                flag = getSelectedIndex();
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        // A blank field preselects item 0, and otherwise the last confirmed index is preselected.
        if (txtFdCategoryName.getText().toString().trim().isEmpty())
            builder.items(getResources().getStringArray(R.array.array_category), 0);
        else
            builder.items(getResources().getStringArray(R.array.array_category), flag);

        builder.title("Select Feedback Category")
                .positiveAction("OK")
                .negativeAction("CANCEL");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_fd_category_name:
                setTime();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu mMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save_feedback, mMenu);
        // The save item uses a custom action view, and taps on an action view do not reach
        // onOptionsItemSelected by themselves. The inner button calls checkValidation directly.
        // Taps elsewhere on the view are forwarded with performIdentifierAction, which goes
        // through onOptionsItemSelected to the same check.
        final MenuItem item = mMenu.findItem(R.id.save);
        LinearLayout mLinearLayout = (LinearLayout) item.getActionView();
        View mButton = mLinearLayout.findViewById(R.id.btn_menu);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidation();
            }
        });
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        return super.onCreateOptionsMenu(mMenu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.save:
                checkValidation();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(mi);
    }


    private void checkValidation() {
        // Compares against the literal placeholder text, ignoring case. Any other text, a blank
        // one included, passes this check.
        if (txtFdCategoryName.getText().toString().equalsIgnoreCase("Select Category")) {
            Utility.showToast(context, "Please Select Category");
            return;
        }
        // Runs ahead of the length check, so an all-space message gets the blank warning rather
        // than the length one.
        if (edtFdQueryMsg.getText().toString().trim().isEmpty()) {
            Utility.showToast(context, "Message can't be blank");
            return;
        }
        // Length is measured on the trimmed text, which is what is sent. For example, 18
        // characters plus 2 trailing spaces fail this check.
        if (edtFdQueryMsg.getText().toString().trim().length() < 20) {
            Utility.showToast(context, "Message should be 20 character long");
            return;
        }
        submitFeedback();
    }

    /**
     * Sends the trimmed Category and Description. A stored UserType of "1" posts to SUBMITFEEDBACK
     * with "1", and any other value posts to SUBMITFEEDBACK_TRAVELLER with "2". The modal dialog
     * opened here is closed by each callback.
     */
    private void submitFeedback() {
        String url;
        String category = txtFdCategoryName.getText().toString().trim();
        String msg = edtFdQueryMsg.getText().toString().trim();
        MyDialogProgress.open(context);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Category", category);
            jsonObject.put("Description", msg);
            if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
                url = ConstantUrl.SUBMITFEEDBACK;
                jsonObject.put("UserType", "1");
            } else {
                url = ConstantUrl.SUBMITFEEDBACK_TRAVELLER;
                jsonObject.put("UserType", "2");
            }
            new AqueryCall(FeedbackActivity.this).postWithToken(url, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    saveProfileData(object, message);
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }

                @Override
                public void onException(int code, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server's message with openMessageWithFinish, then closes the progress dialog.
     * Failure paths only toast, which keeps the form for another try.
     */
    private void saveProfileData(JSONObject object, String message) {
        new AlertBox(context).openMessageWithFinish(message, getString(R.string.ok), "", false);

        MyDialogProgress.close(context);
    }
}
