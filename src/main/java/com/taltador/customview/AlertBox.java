/*
 * Shows the app's modal dialogs from any screen that owns a Context. These are a logout
 * confirmation, plain or HTML messages with one or two buttons, a message whose OK closes the
 * current activity, a camera-or-gallery picker, and messages that report a button press through a
 * CheckMessage callback. Each method first checks that no dialog from this instance is still
 * showing, so a second call while one is open does nothing. It then fills the shared builder,
 * creates and shows the dialog, and only afterwards gives both buttons the accent colour with no
 * all-caps.
 */
package com.taltador.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.AccountDetailActivity;
import com.taltador.activity.BookingDetailActivity;
import com.taltador.activity.ChangePasswordActivity;
import com.taltador.activity.CustomerEditProfileActivity;
import com.taltador.activity.EditProfileActivity;
import com.taltador.activity.FeedbackActivity;
import com.taltador.activity.ForgotPasswordActivity;
import com.taltador.activity.LoginActivity;
import com.taltador.activity.ReviewRatingListActivity;
import com.taltador.activity.SignUpActivity;
import com.taltador.interfaces.CheckMessage;
import com.taltador.tripplanner.activity.AddEditNoteActivity;
import com.taltador.tripplanner.activity.AddEditReservationActivity;

/**
 * One AlertDialog.Builder is reused for every dialog this instance shows. Each method overwrites
 * only the settings it sets, so a button or cancelable flag from an earlier call stays on the
 * builder. Every dialog but the logout one clears the title.
 */
public class AlertBox {

    /**
     * Builds the dialog and is the target of the instanceof checks in the button handlers. A
     * context that matches none of those activity types makes those buttons only close the dialog.
     */
    private Context context;
    AlertDialog.Builder builder;
    /**
     * The last dialog created; the guard at the top of each method reads it, and every call that
     * passes the guard replaces it.
     */
    AlertDialog alertDialog;
    Dialog dialogLogout = null;


    public AlertBox(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public void openDialog() {
        // Null before the first dialog; once that dialog is closed, isShowing is false and a new
        // one may be built.
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("Logout");
            // No setCancelable here, so the last other call decides whether back press closes this
            // dialog. After the four-argument openMessage it stays false, and only a button can
            // close the dialog.
            builder.setMessage("Do you want to logout?");

            builder.setPositiveButton("Logout", (dialog, which) -> {
                // Only the positive button does any work, handing it to Utility.resetPreferences
                // with this context.
                Utility.resetPreferences(context);
            });

            // An empty listener still shows the button, and clicking any AlertDialog button
            // dismisses the dialog on its own.
            builder.setNegativeButton("Cancel", (dialog, which) -> {

            });

            // Styling must come after show, because the dialog's buttons are only set up once it
            // is shown; reading them earlier gives null.
            alertDialog = builder.create();
            alertDialog.show();


            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }

    /**
     * Parses msg as HTML, so tags such as <b> render. isTextOnly true adds a second button
     * labelled cancel that only closes; false leaves just ok. For example,
     * openMessage("<b>Saved</b>", "OK", "", false) shows a bold Saved with a single OK button.
     */
    public void openMessage(String msg, String ok, String cancel, boolean isTextOnly) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("");
            builder.setMessage(Html.fromHtml(msg));
            // Back press is ignored, so a button must be pressed.
            builder.setCancelable(false);

            builder.setPositiveButton(ok, (dialog, which) -> {

            });

            if (isTextOnly) {
                builder.setNegativeButton(cancel, (dialog, which) -> {

                });
            }
            alertDialog = builder.create();
            alertDialog.show();

            // Without this, a negative button set on the builder by an earlier call would still
            // appear, because the false branch never clears it.
            if (!isTextOnly) {
                Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNo.setVisibility(View.GONE);
            }

            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }

    /**
     * Shortcut for a single-button dialog: an empty cancel label and false for isTextOnly, so the
     * negative button is hidden.
     */
    public void openMessageWithFinish(String msg, String ok) {
        openMessageWithFinish(msg, ok, "", false);
    }

    /**
     * Same button rules as openMessage, but msg is set as plain text with no HTML parsing, and ok
     * closes the calling activity.
     */
    public void openMessageWithFinish(String msg, String ok, String cancel, boolean isTextOnly) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("");
            builder.setMessage(msg);
            builder.setCancelable(false);

            builder.setPositiveButton(ok, (dialog, which) -> {
                // Finishes the context only when it is one of the listed activity types; any other
                // context just sees the dialog close and stays on screen.
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).finish();
                } else if (context instanceof SignUpActivity) {
                    ((SignUpActivity) context).finish();
                } else if (context instanceof ForgotPasswordActivity) {
                    ((ForgotPasswordActivity) context).finish();
                } else if (context instanceof ChangePasswordActivity) {
                    ((ChangePasswordActivity) context).finish();
                } else if (context instanceof CustomerEditProfileActivity) {
                    ((CustomerEditProfileActivity) context).finish();
                } else if (context instanceof EditProfileActivity) {
                    ((EditProfileActivity) context).finish();
                } else if (context instanceof FeedbackActivity) {
                    ((FeedbackActivity) context).finish();}
                else if (context instanceof ReviewRatingListActivity) {
                    ((ReviewRatingListActivity) context).finish();
                } else if (context instanceof BookingDetailActivity) {
                    ((BookingDetailActivity) context).finish();
                } else if (context instanceof AccountDetailActivity) {
                    ((AccountDetailActivity) context).finish();
                }   else if (context instanceof AddEditNoteActivity) {
                    ((AddEditNoteActivity) context).finish();
                }   else if (context instanceof AddEditReservationActivity) {
                    ((AddEditReservationActivity) context).finish();
                }

            });
            if (isTextOnly) {
                builder.setNegativeButton(cancel, (dialog, which) -> {

                });
            }
            alertDialog = builder.create();
            alertDialog.show();

            if (!isTextOnly) {
                Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNo.setVisibility(View.GONE);
            }

            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }

    /**
     * Camera is the positive button and Gallery the negative one, and each only forwards to the
     * pick methods of the two profile-edit activities. Cancelable is not set, so it keeps the
     * builder's last value.
     */
    public void openDialogImage() {
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("");
            builder.setMessage("Take picture using");

            builder.setPositiveButton("Camera", (dialog, which) -> {
                if (context instanceof CustomerEditProfileActivity) {
                    ((CustomerEditProfileActivity) context).pickFromCamera(); 
                } else if (context instanceof EditProfileActivity) {
                    ((EditProfileActivity) context).pickFromCamera();
                }
            });

            builder.setNegativeButton("Gallery", (dialog, which) -> {
                if (context instanceof CustomerEditProfileActivity) {
                    ((CustomerEditProfileActivity) context).pickFromGallery();
                } else if (context instanceof EditProfileActivity) {
                    ((EditProfileActivity) context).pickFromGallery();
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            // Both buttons get the same styling.
            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }

    /**
     * Cancelable, so back press closes the dialog without running the callback. Only the positive
     * button, labelled ok, calls checkMessage.onSuccess(0, "0"). The second button is always
     * labelled lowercase ok and only closes. checkMessage is not checked for null, so a null one
     * fails only when the positive button is pressed.
     */
    public void openMessage(String msg, String ok, CheckMessage checkMessage) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("");
            builder.setMessage(Html.fromHtml(msg));
            builder.setCancelable(true);

            builder.setPositiveButton(ok, (dialog, which) -> {checkMessage.onSuccess(0,"0");});

            builder.setNegativeButton("ok", (dialog, which) -> {

            });


            alertDialog = builder.create();
            alertDialog.show();

            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }

    /**
     * Mirror of the three-argument form: here the negative button, labelled cancel, fires
     * checkMessage.onSuccess(0, "0"), ok just closes, and back press calls nothing.
     */
    public void openMessage(String msg, String ok, String cancel, CheckMessage checkMessage) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            builder.setTitle("");
            builder.setMessage(Html.fromHtml(msg));
            builder.setCancelable(true);

            builder.setPositiveButton(ok, (dialog, which) -> {

            });

            builder.setNegativeButton(cancel, (dialog, which) -> {
                checkMessage.onSuccess(0,"0");
            });

            alertDialog = builder.create();
            alertDialog.show();

            Button buttonNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonNo.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonNo.setAllCaps(false);

            Button buttonYes = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonYes.setTextColor(context.getResources().getColor(R.color.colorAccent));
            buttonYes.setAllCaps(false);
        }
    }
}
