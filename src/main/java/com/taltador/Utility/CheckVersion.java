/*
 * Shows a full-screen update dialog that cannot be dismissed by cancelling. Update opens the app's
 * store listing and closes the dialog, while Later ends the process. The dialog and the context
 * are held in static fields, so close and isOpen always refer to the most recently opened dialog.
 */
package com.taltador.Utility;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.taltador.R;

public class CheckVersion {
    private static AppCompatButton btnUpdateLater;
    private static AppCompatButton btnUpdateNow;
    private static Context appContext;
    private int status;
    static Dialog dd;

    /**
     * Each call replaces the stored dialog and context. The dialog is returned even if setup
     * threw, and in that case it may not be showing.
     */
    public static Dialog openDialog(Context context) {
        appContext = context;
        dd = new Dialog(appContext);
        try {

            // requestFeature has to run before setContentView, or the window throws.
            dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dd.setContentView(R.layout.dialog_version);

            // Back presses and outside touches do nothing, so the only way out is one of the two
            // buttons.
            dd.setCancelable(false);

            dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            initViews(dd);

            dd.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dd;
    }

    private static void initViews(final Dialog dd) {
        btnUpdateLater = (AppCompatButton) dd.findViewById(R.id.btn_later);
        btnUpdateNow = (AppCompatButton) dd.findViewById(R.id.btn_update);

        btnUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToGooglePlay();
                dd.dismiss();
            }
        });


        btnUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ends the whole app process instead of just closing the dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }


    private static void goToGooglePlay() {
        String appPackageName = appContext.getPackageName();
        try {
            // Uses the market scheme when a store app can handle it. ActivityNotFoundException
            // falls back to the web listing, and any other failure shows an error toast.
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        } catch (Exception e) {
            Toast.makeText(appContext, appContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when no dialog exists or it is already hidden, and it swallows any dismiss
     * error.
     */
    public static void close() {
        try {
            if (dd != null && dd.isShowing()) {
                dd.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    public static boolean isOpen() {
        return dd != null && dd.isShowing();
    }


}
