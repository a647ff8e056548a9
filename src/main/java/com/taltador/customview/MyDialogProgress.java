package com.taltador.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taltador.R;
import com.taltador.interfaces.UpdateChanges;

/**
 * The app's one full-screen wait dialog: a spinner over the current screen while a request runs.
 * Only one is kept; opening again replaces the one still showing.
 */
public class MyDialogProgress {

    private static Dialog dialog;

    /**
     * Plain spinner. Back and outside taps are ignored, so only close() removes it.
     */
    public static void open(Context context) {
        show(context, null, null);
    }

    /**
     * Spinner with a line of text under it (for example "account setup" while signing up).
     */
    public static void openHome(Context context, String msg) {
        show(context, msg, null);
    }

    /**
     * Spinner with the hotel search text. This one can be cancelled with Back: then the dialog
     * goes away and updateChanges is told, so the caller can drop the pending search.
     */
    public static void openHotel(Context context, UpdateChanges updateChanges) {
        show(context, context.getString(R.string.progress_searching_hotels), updateChanges);
    }

    public static void close(Context context) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static boolean isOpen(Context context) {
        return dialog != null && dialog.isShowing();
    }

    private static void show(Context context, String msg, final UpdateChanges onCancel) {
        close(context);
        Dialog progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.dialog_progress_wait);
        Window window = progress.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView tvMsg = progress.findViewById(R.id.tv_progress_wait_msg);
        if (msg != null && !msg.isEmpty()) {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        progress.setCanceledOnTouchOutside(false);
        if (onCancel == null) {
            progress.setCancelable(false);
        } else {
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (dialog == d) {
                        dialog = null;
                    }
                    onCancel.onSuccess();
                }
            });
        }
        dialog = progress;
        progress.show();
    }
}
