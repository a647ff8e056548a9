package com.taltador.customview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.LoginActivity;

/**
 * Shown when the server no longer accepts the saved token (ResponseCode 401 or 403). As a log-out
 * does, the chat user is logged out and the saved session cleared at once; the button then takes
 * the user to the login screen on a fresh task.
 */
public class SessionExpireDialog {

    private static AlertDialog dialog;

    /**
     * mode 1 shows msg, the server's own text; mode 0 shows the app's session-ended text. While one
     * session dialog is showing, further calls (other requests failing the same way) do nothing.
     */
    public static void openDialog(final Activity activity, int mode, String msg) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Utility.logoutChatUser(activity);
        Utility.resetPreferences(activity);

        String message = mode == 1 ? msg : activity.getString(R.string.session_expired_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.session_expired_title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog = null;
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }
}
