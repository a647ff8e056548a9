package com.taltador.Utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.taltador.R;
import com.taltador.activity.LoginActivity;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.RequestCallbackSuccess;
import com.taltador.interfaces.SendBroadcast;
import com.taltador.interfaces.UpdateChanges;
import com.taltador.interfaces.UpdateUniversal;
import com.taltador.interfaces.UpdateUniversalWithException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of every screen: screen and toolbar set-up, toasts and the in-screen error
 * panel, the app's one SharedPreferences file, date pickers, read more texts, dialogs that talk
 * to the server (description, rating, version), broadcasts and badges, images and files,
 * request signing, and the billing session.
 */
public class Utility {

    private static final String TAG = "Taltador";
    private static final String PREFS_NAME = "taltador_prefs";

    /**
     * How a picked date is shown and sent (travel dates, availability, reminders, DOB, hotel
     * check-in and check-out).
     */
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Minimum gaps between two accepted taps, for buttonClickTime and buttonClickTime1.
     */
    private static final long CLICK_GAP = 1000;
    private static final long CLICK_GAP_1 = 500;
    private static long sLastClick;
    private static long sLastClick1;

    // ------------------------------------------------------------------ screen set-up

    public static void setContentView(Context context, int layoutId) {
        ((Activity) context).setContentView(layoutId);
    }

    /**
     * Makes the layout's toolbar_actionbar the screen's action bar with the title in its
     * toolbar_title. colorRes, when not 0, colours the bar. Unless hideBack is set the bar shows
     * the back arrow, which acts like the Back key.
     */
    public static Toolbar setUpToolbarWithColor(Context context, String title, int colorRes, boolean hideBack) {
        final AppCompatActivity activity = (AppCompatActivity) context;
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setTitle(title);
        }
        if (colorRes != 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        }
        if (!hideBack) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
        return toolbar;
    }

    public static Toolbar setUpToolbar(Context context, String title) {
        return setUpToolbarWithColor(context, title, 0, false);
    }

    public static void setVisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints a list row by its position, cycling through four light colours.
     */
    public static void changeBg(int position, LinearLayout layout, Context context) {
        int[] colors = {R.color.utility_row_1, R.color.utility_row_2, R.color.utility_row_3, R.color.utility_row_4};
        layout.setBackgroundColor(ContextCompat.getColor(context, colors[position % colors.length]));
    }

    /**
     * Shows the text, or "NA" when it is empty.
     */
    public static void setTextData(Context context, TextView textView, String text) {
        if (text == null || text.trim().isEmpty()) {
            textView.setText(context.getString(R.string.na));
        } else {
            textView.setText(text);
        }
    }

    // ------------------------------------------------------------------ messages

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void noInternetToast(Context context) {
        showToast(context, context.getString(R.string.connection));
    }

    public static void wentWrongToast(Context context) {
        showToast(context, context.getString(R.string.something_wrong));
    }

    /**
     * Shows the in-screen panel (ll_internet) with the message and its retry button. The picture
     * above the message says what happened: no connection (when the message is the connection
     * text, see setErrorMsg), type 1 a profile notice (the server's add-on answer), type 2 nothing found; type 0
     * shows the text alone.
     */
    public static void setMsg(Context context, View llInternet, TextView txtConnection, String message, int type, View btnRetry) {
        int image = 0;
        if (type == 1) {
            image = R.drawable.update_profile;
        } else if (type == 2) {
            image = R.drawable.no_bookings;
        }
        setErrorMsg(context, llInternet, txtConnection, message, image, btnRetry);
    }

    /**
     * As setMsg with the picture chosen by the caller (0 for none); the connection text still
     * shows the no-connection picture.
     */
    public static void setErrorMsg(Context context, View llInternet, TextView txtConnection, String message, int imageRes, View btnRetry) {
        if (context.getString(R.string.connection).equals(message)) {
            imageRes = R.drawable.nointernet;
        }
        txtConnection.setText(message);
        txtConnection.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        llInternet.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
    }

    /**
     * The message for a request that came back without a body: the connection text when AQuery's
     * code is networkCode (its network error, -101), the generic error otherwise.
     */
    public static String nullCase(Context context, AjaxStatus status, int networkCode) {
        if (status.getCode() == networkCode) {
            return context.getString(R.string.connection);
        }
        return context.getString(R.string.something_wrong);
    }

    /**
     * "Please select <field>", for a field left empty.
     */
    public static String mergeString(Context context, int fieldRes) {
        return context.getString(R.string.select_field, context.getString(fieldRes).toLowerCase(Locale.US));
    }

    public static void printLog(String message) {
        Log.d(TAG, "" + message);
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, "" when nothing is stored.
     */
    public static String getSharedPreferences(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The stored number, 0 when nothing is stored.
     */
    public static int getIngerSharedPreferences(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntegerSharedPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A flag that is off until set (e.g. "isChannelPrepared").
     */
    public static boolean getSharedPreferencesBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * A setting that is on until the user turns it off (the "Notification" switch).
     */
    public static boolean getSharedPreferencesBoolean_(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Forgets everything stored for the signed-in user (token, profile, counters, settings).
     */
    public static void resetPreferences(Context context) {
        prefs(context).edit().clear().commit();
    }

    /**
     * null (or the text "null") becomes "".
     */
    public static String checkNull(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    /**
     * A value from a sign-in account: missing values, and "null" from an absent photo Uri,
     * become "".
     */
    public static String validateString(String value) {
        return checkNull(value).trim();
    }

    // ------------------------------------------------------------------ checks and clicks

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean emailValidator(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Double-tap guard: false when the previous accepted tap was less than a second ago.
     */
    public static boolean buttonClickTime() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClick != 0 && now - sLastClick < CLICK_GAP) {
            return false;
        }
        sLastClick = now;
        return true;
    }

    /**
     * Double-tap guard of the list rows and form fields: false when the previous accepted tap was
     * less than half a second ago.
     */
    public static boolean buttonClickTime1() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClick1 != 0 && now - sLastClick1 < CLICK_GAP_1) {
            return false;
        }
        sLastClick1 = now;
        return true;
    }

    /**
     * After a permission was refused: explains it and offers the app's settings page, where it
     * can still be granted.
     */
    public static void checkIfPermissionsGranted(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.utility_permission_title)
                .setMessage(R.string.utility_permission_msg)
                .setPositiveButton(R.string.utility_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.utility_cancel, null)
                .show();
    }

    // ------------------------------------------------------------------ dates

    /**
     * True when the end date is not before the start date (both in displayDateFormat).
     */
    public static boolean checkDate(String startDate, String endDate) {
        try {
            Date start = displayDateFormat.parse(startDate);
            Date end = displayDateFormat.parse(endDate);
            return !end.before(start);
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Date picker for a date from today on (travel, availability, hotel, flight, reminder); the
     * picked date is written into the view.
     */
    public static void openCalendarDialog(Context context, TextView textView) {
        openCalendarDialog(context, textView, null);
    }

    /**
     * As openCalendarDialog, then onSuccess once the date is written.
     */
    public static void openCalendarDialog(Context context, TextView textView, UpdateChanges updateChanges) {
        DatePickerDialog dialog = datePicker(context, textView, updateChanges);
        dialog.getDatePicker().setMinDate(startOfToday());
        dialog.show();
    }

    /**
     * Date picker for a date of birth: today at the latest.
     */
    public static void openCalendarDOBDialog(Context context, TextView textView) {
        DatePickerDialog dialog = datePicker(context, textView, null);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Date picker of the notes and reservations filter: any date, past ones included.
     */
    public static void openNotesCalendarDialog(Context context, TextView textView) {
        datePicker(context, textView, null).show();
    }

    private static DatePickerDialog datePicker(Context context, final TextView textView, final UpdateChanges updateChanges) {
        Calendar calendar = Calendar.getInstance();
        String shown = textView.getText().toString().trim();
        if (!shown.isEmpty()) {
            try {
                calendar.setTime(displayDateFormat.parse(shown));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                textView.setText(displayDateFormat.format(picked.getTime()));
                if (updateChanges != null) {
                    updateChanges.onSuccess();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * Shows the date, or "NA" when there is none.
     */
    public static void isEmptyDate(Context context, String date, TextView textView) {
        isEmptyDate(context, date, textView, context.getString(R.string.na));
    }

    /**
     * Shows the date, or the placeholder when there is none (an edit form passes "").
     */
    public static void isEmptyDate(Context context, String date, TextView textView, String placeholder) {
        if (checkNull(date).trim().isEmpty()) {
            textView.setText(placeholder);
        } else {
            textView.setText(date.trim());
        }
    }

    /**
     * Shows a server time (HH:mm:ss) the way the app shows times, or "NA" when there is none.
     */
    public static void isEmptyTime(Context context, String time, TextView textView) {
        if (checkNull(time).trim().isEmpty()) {
            textView.setText(context.getString(R.string.na));
        } else {
            textView.setText(DateTimePicker.convertFormat(time.trim(), DateTimePicker.mDfServerTime, DateTimePicker.mDfAppTime));
        }
    }

    // ------------------------------------------------------------------ text and web

    /**
     * Shows the first maxLength characters and a "Read More" link; the link shows the whole text
     * with a "Read Less" link, which folds it again.
     */
    public static void addReadMoreText(final String text, final TextView textView, final Context context, final int maxLength) {
        if (text.length() <= maxLength) {
            textView.setText(text);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text.substring(0, maxLength).trim() + "... ");
        appendLink(builder, context, R.string.utility_read_more, new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder full = new SpannableStringBuilder(text + " ");
                appendLink(full, context, R.string.utility_read_less, new Runnable() {
                    @Override
                    public void run() {
                        addReadMoreText(text, textView, context, maxLength);
                    }
                });
                showLinked(textView, full);
            }
        });
        showLinked(textView, builder);
    }

    /**
     * A list row's folded text: the first maxLength characters and "Read More", which hands the
     * row's position back (status 1) so the list can unfold it.
     */
    public static void addReadMoreComment(String text, TextView textView, Context context, final UpdateUniversal updateUniversal, final int position, int maxLength) {
        String shown = text.length() > maxLength ? text.substring(0, maxLength).trim() + "... " : text + " ";
        SpannableStringBuilder builder = new SpannableStringBuilder(shown);
        appendLink(builder, context, R.string.utility_read_more, new Runnable() {
            @Override
            public void run() {
                updateUniversal.onSuccess(position, 1, null);
            }
        });
        showLinked(textView, builder);
    }

    /**
     * A list row's unfolded text: all of it and "Read Less", which hands the row's position back
     * (status 0) so the list can fold it to maxLength again.
     */
    public static void addReadLess(String text, TextView textView, Context context, final UpdateUniversal updateUniversal, final int position, int maxLength) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text + " ");
        appendLink(builder, context, R.string.utility_read_less, new Runnable() {
            @Override
            public void run() {
                updateUniversal.onSuccess(position, 0, null);
            }
        });
        showLinked(textView, builder);
    }

    private static void appendLink(SpannableStringBuilder builder, final Context context, int labelRes, final Runnable action) {
        int start = builder.length();
        builder.append(context.getString(labelRes));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                paint.setFakeBoldText(true);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void showLinked(TextView textView, CharSequence text) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows server HTML in the web view.
     */
    public static void setHtml(String html, WebView webView) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;font-family:sans-serif;font-size:15px;color:#212121;word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}</style></head><body>" + checkNull(html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    /**
     * Readies web views for server HTML: text only (no script), fitted to the screen width, no
     * scroll bars, no long-press selection.
     */
    public static void setWebview(WebView... webViews) {
        setWebview(false, webViews);
    }

    /**
     * As setWebview; transparent lets the screen's background show through the pages.
     */
    public static void setWebview(boolean transparent, WebView... webViews) {
        for (WebView webView : webViews) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setLongClickable(false);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            if (transparent) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        showToast(context, context.getString(R.string.utility_copied));
    }

    /**
     * Opens the link in a browser; a link without a scheme is taken as http.
     */
    public static void openBrowser(Context context, String url) {
        String link = checkNull(url).trim();
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.utility_no_app));
        }
    }

    /**
     * Shares the invite text through the apps that take text, with the inviter's name in the
     * subject.
     */
    public static void inviteFriend(Context context, String text, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.utility_invite_subject, name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.refer_a_friend)));
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.utility_no_app));
        }
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Asks the user to confirm the account type before login or sign-up; Confirm calls onSuccess.
     */
    public static void openConfirmationDialog(Context context, final UpdateChanges updateChanges, String message, String accountType) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.utility_confirm_title, accountType))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.utility_confirm, (dialog, which) -> updateChanges.onSuccess())
                .setNegativeButton(R.string.utility_cancel, null)
                .show();
    }

    /**
     * "Do you want to logout?"; Logout calls onSuccess, which runs the logout.
     */
    public static void openDialogToLogout(Context context, final UpdateChanges updateChanges) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.utility_logout_title)
                .setMessage(R.string.utility_logout_msg)
                .setPositiveButton(R.string.utility_logout_title, (dialog, which) -> updateChanges.onSuccess())
                .setNegativeButton(R.string.utility_cancel, null)
                .show();
    }

    /** Logs the chat user out of this device in the background; its listener ignores the outcome. */
    public static void logoutChatUser(Context context) {
        UserLogoutTask.TaskListener listener = new UserLogoutTask.TaskListener() {
            @Override
            public void onSuccess(Context context) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        new UserLogoutTask(listener, context).execute((Void) null);
    }

    /**
     * Ends the session on this device: forgets the stored user, clears the app's notifications and
     * opens the login screen on a fresh task.
     */
    public static void logout(Context context) {
        resetPreferences(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** A titleless dialog of this layout, as wide as the screen, that its cancel view closes. */
    private static Dialog formDialog(Context context, int layout, int cancel) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The answer to a form dialog's post: the progress closes and the server's message shows; on
     * success the dialog closes and saved runs, a failure leaves the dialog open.
     */
    private abstract static class FormCallback implements RequestCallback {
        private final Context context;
        private final Dialog dialog;

        FormCallback(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        abstract void saved(JSONObject object);

        @Override
        public void onSuccess(JSONObject object, String message) {
            MyDialogProgress.close(context);
            if (!message.isEmpty()) {
                showToast(context, message);
            }
            dialog.dismiss();
            saved(object);
        }

        @Override
        public void onFailed(JSONObject object, String message) {
            MyDialogProgress.close(context);
            showToast(context, message);
        }

        @Override
        public void onException(int code, String message) {
            MyDialogProgress.close(context);
            showToast(context, message);
        }
    }

    /**
     * Lets the buddy edit their description (prefilled from the "Description" pref) and posts it
     * to ADDDESCRIPTION as {"Description": text}. On success the saved text is stored and handed
     * back through onSuccess(0, 1, text).
     */
    public static void showDescriptionDialog(final Context context, final UpdateUniversal updateUniversal) {
        final Dialog dialog = formDialog(context, R.layout.dialog_description, R.id.dlg_description_cancel);
        final EditText etDescription = dialog.findViewById(R.id.dlg_description_text);
        etDescription.setText(getSharedPreferences(context, Constant.DESCRIPTION));
        etDescription.setSelection(etDescription.getText().length());
        dialog.findViewById(R.id.dlg_description_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String description = etDescription.getText().toString().trim();
                if (description.isEmpty()) {
                    showToast(context, context.getString(R.string.blank_field, context.getString(R.string.description)));
                    return;
                }
                if (!isConnectingToInternet(context)) {
                    noInternetToast(context);
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    params.put(Constant.DESCRIPTION, description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyDialogProgress.open(context);
                new AqueryCall((Activity) context).postWithToken(ConstantUrl.ADDDESCRIPTION, params, new FormCallback(context, dialog) {
                    @Override
                    void saved(JSONObject object) {
                        String saved = description;
                        JSONObject data = object.optJSONObject(Constant.DATA);
                        if (data != null && data.has(Constant.DESCRIPTION)) {
                            saved = data.optString(Constant.DESCRIPTION);
                        }
                        setSharedPreference(context, Constant.DESCRIPTION, saved);
                        updateUniversal.onSuccess(0, 1, saved);
                    }

                }, true);
            }
        });
        dialog.show();
    }

    /**
     * Rating (1 to 5 stars) and optional review of a finished booking, posted to
     * ADD_RATING_REVIEW_TRAVELLER as {"RequestId", "Rating", "Review"}. On success the booking
     * carries the new rating and review and is handed back through onSuccess(position, 1, booking).
     */
    public static void giveReviewRating(final Context context, final int position, final MyBuddy myBuddy, final UpdateUniversal updateUniversal) {
        final Dialog dialog = formDialog(context, R.layout.dialog_review, R.id.dlg_review_cancel);
        ((TextView) dialog.findViewById(R.id.dlg_review_name)).setText(myBuddy.getName());
        final RatingBar ratingBar = dialog.findViewById(R.id.dlg_review_rating);
        final EditText etReview = dialog.findViewById(R.id.dlg_review_text);
        dialog.findViewById(R.id.dlg_review_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int rating = Math.round(ratingBar.getRating());
                final String review = etReview.getText().toString().trim();
                if (rating < 1) {
                    showToast(context, context.getString(R.string.utility_rating_required));
                    return;
                }
                if (!isConnectingToInternet(context)) {
                    noInternetToast(context);
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    params.put(Constant.REQUESTID, myBuddy.getRequestId());
                    params.put(Constant.RATING, rating);
                    params.put("Review", review);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyDialogProgress.open(context);
                new AqueryCall((Activity) context).postWithToken(ConstantUrl.ADD_RATING_REVIEW_TRAVELLER, params, new FormCallback(context, dialog) {
                    @Override
                    void saved(JSONObject object) {
                        myBuddy.setRating(String.valueOf(rating));
                        myBuddy.setReview(review);
                        updateUniversal.onSuccess(position, 1, myBuddy);
                    }

                }, true);
            }
        });
        dialog.show();
    }

    /**
     * Asks the server for the current app version (VERSION, sending the installed version_code)
     * and opens the update dialog only when the answer's version_code (in "data", or at the top)
     * is newer than the installed one. Any other outcome leaves the screen as it is.
     */
    public static void checkVersion(final Context context) {
        final PackageInfo installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put(Constant.VERSION, installed.versionCode);
            params.put(Constant.DEVICE_TYPE, Constant.ANDROID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AqueryCall((Activity) context).postWithTokenSuccess(ConstantUrl.VERSION, params, new RequestCallbackSuccess() {
            @Override
            public void onSuccess(JSONObject object, String message) {
                JSONObject data = object.optJSONObject(Constant.DATA);
                if (data == null) {
                    data = object;
                }
                String latest = data.optString(Constant.VERSION, "").trim();
                if (!latest.isEmpty() && isOutdated(installed, latest) && !CheckVersion.isOpen()
                        && !((Activity) context).isFinishing()) {
                    CheckVersion.openDialog(context);
                }
            }
        }, 0);
    }

    /**
     * A whole number is compared with the installed versionCode, anything else part by part with
     * the installed versionName (1.2.10 is newer than 1.2.9).
     */
    private static boolean isOutdated(PackageInfo installed, String latest) {
        try {
            return installed.versionCode < Long.parseLong(latest);
        } catch (NumberFormatException e) {
            String[] mine = checkNull(installed.versionName).split("\\.");
            String[] theirs = latest.split("\\.");
            for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
                int a = i < mine.length ? leadingNumber(mine[i]) : 0;
                int b = i < theirs.length ? leadingNumber(theirs[i]) : 0;
                if (a != b) {
                    return a < b;
                }
            }
            return false;
        }
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    // ------------------------------------------------------------------ broadcasts and counters

    /**
     * Registers a receiver for the app's own broadcasts with this action (sent by the push
     * service) and hands each one on. Unregister it with callUnregister.
     */
    public static BroadcastReceiver callReceiver(Context context, final SendBroadcast sendBroadcast, String action) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sendBroadcast.onSuccess(intent);
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void callUnregister(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered.
            e.printStackTrace();
        }
    }

    /**
     * Draws the unread notification count (pref "NOTI_COUNT") on the ic_badge layer of the
     * toolbar's notification icon; nothing is drawn at 0.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon) {
        int count = getIngerSharedPreferences(context, Constant.NOTI_COUNT);
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(context);
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        icon.invalidateSelf();
    }

    /**
     * Shows the chat's unread message count (from the chat library) in the counter bubble, or
     * hides the bubble when everything is read. newMessage (a chat push just came in) makes the
     * bubble pop.
     */
    public static void updateApplozicCounter(Context context, View rlCounter, TextView txtCounter, boolean newMessage) {
        int unread = new MessageDatabaseService(context).getTotalUnreadCount();
        if (unread > 0) {
            txtCounter.setText(unread > 99 ? "99+" : String.valueOf(unread));
            rlCounter.setVisibility(View.VISIBLE);
            if (newMessage) {
                ScaleAnimation pop = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                pop.setDuration(150);
                pop.setRepeatCount(1);
                pop.setRepeatMode(ScaleAnimation.REVERSE);
                rlCounter.startAnimation(pop);
            }
        } else {
            rlCounter.setVisibility(View.GONE);
        }
    }

    /**
     * A red dot with a count in the top right corner of its bounds.
     */
    private static class BadgeDrawable extends Drawable {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();
        private String count = "";

        BadgeDrawable(Context context) {
            dotPaint.setColor(ContextCompat.getColor(context, R.color.utility_badge));
            textPaint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setCount(int value) {
            count = value <= 0 ? "" : (value > 99 ? "99+" : String.valueOf(value));
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (count.isEmpty()) {
                return;
            }
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 3.2f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, dotPaint);
            textPaint.setTextSize(radius * (count.length() > 2 ? 0.9f : 1.2f));
            textPaint.getTextBounds(count, 0, count.length(), textBounds);
            canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            dotPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            dotPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    // ------------------------------------------------------------------ images and files

    /**
     * A new file in the shared Pictures folder for the camera to write a photo into (it is
     * handed to the camera through the app's FileProvider).
     */
    public static File createImageFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "JPEG_" + stamp + ".jpg");
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the photo file it came from; a file
     * without that tag (or not readable) leaves the bitmap as it is.
     */
    public static Bitmap rotateImage(Bitmap bitmap, File file) {
        int degrees;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap Mytransform(Bitmap bitmap) {
        return ConvetBitmap.Mytransform(bitmap);
    }

    /**
     * Downloads an image for a notification's large icon, scaled to the large icon size. Blocks:
     * call it off the main thread. null when the image cannot be fetched.
     */
    public static Bitmap getBitmapFromUrl(Context context, String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(Constant.TIME);
            connection.setReadTimeout(Constant.TIME);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            if (bitmap == null) {
                return null;
            }
            int width = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            if (width > 0 && height > 0) {
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void setImage(Context context, String url, ImageView imageView) {
        new AQuery(context).id(imageView).image(checkNull(url), true, true, 0, R.drawable.ic_empty_image);
    }

    /**
     * An airline's logo by its IATA code.
     */
    public static void setFlightImage(Context context, String airlineCode, ImageView imageView) {
        setImage(context, ConstantUrl.AIRLINE_LOGO_URL + airlineCode + ".png", imageView);
    }

    /**
     * A hotel's photo by its id.
     */
    public static void setHotelImage(Context context, String hotelId, ImageView imageView) {
        setImage(context, ConstantUrl.HOTEL_PHOTO_URL + hotelId + "/800/520.auto", imageView);
    }

    /**
     * A place photo by its photo reference.
     */
    public static void setGoogleImage(Context context, String photoReference, ImageView imageView) {
        setImage(context, ConstantUrl.PLACES_PHOTO + "maxwidth=400&photoreference=" + photoReference
                + "&key=" + Constant.API_KEY_VALUE, imageView);
    }

    /**
     * Saves a document of a note or reservation into the app's Download folder on external
     * storage, off the main thread, with a toast when it starts and when it is done.
     */
    public static void downloadFile(Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final String link = checkNull(url).trim();
        if (link.isEmpty()) {
            wentWrongToast(context);
            return;
        }
        showToast(context, context.getString(R.string.utility_download_start));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                HttpURLConnection connection = null;
                try {
                    File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    String name = URLUtil.guessFileName(link, null, null);
                    File file = new File(dir, name);
                    connection = (HttpURLConnection) new URL(link).openConnection();
                    connection.setConnectTimeout(Constant.TIME);
                    connection.setReadTimeout(Constant.TIME);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    message = appContext.getString(R.string.utility_download_done, file.getAbsolutePath());
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    message = appContext.getString(R.string.utility_download_failed);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String done = message;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(appContext, done);
                    }
                });
            }
        }).start();
    }

    // ------------------------------------------------------------------ network helpers

    /**
     * The map as a query string, "key=value&key=value", both sides URL-encoded.
     */
    public static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(urlEncodeUTF8(String.valueOf(entry.getKey())))
                    .append("=")
                    .append(urlEncodeUTF8(String.valueOf(entry.getValue())));
        }
        return builder.toString();
    }

    private static String urlEncodeUTF8(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the text (request signatures).
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signature of a flight search: MD5 of the token and the request's values in the order of
     * their sorted names. key is "<currency>:", the values that follow are the request's host (the
     * app's package), locale and marker, then sign: passengers, segments, trip class and IP.
     */
    public static String md5Flights(Context context, String sign, String key) {
        return md5(Constant.TRAVEL_PAYOUTS_TOKEN + ":" + key + context.getPackageName() + ":"
                + Constant.ENGLISH + ":" + "YOUR_MARKER" + ":" + sign);
    }

    /**
     * The device's IPv4 address on its network (the first one that is not loopback), or the
     * loopback address when it has no other.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    // ------------------------------------------------------------------ payments and places

    /**
     * Loads the signed-in traveller's billing customer into the current billing session (starting
     * one first when there is none) and stores it under "customer". onSuccess(0, 1, customer) or
     * onError(0, errorCode).
     */
    public static void setCustomerSession(final Context context, final UpdateUniversalWithException listener) {
        CustomerSession session;
        try {
            session = CustomerSession.getInstance();
        } catch (IllegalStateException e) {
            CustomerSession.initCustomerSession(context, keyProvider(context));
            session = CustomerSession.getInstance();
        }
        session.retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(Customer customer) {
                storeCustomer(context, customer);
                listener.onSuccess(0, 1, customer);
            }

            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                listener.onError(0, errorCode);
            }
        });
    }

    /**
     * Starts a fresh billing session whose key comes from the server (CREATEEPHEMERALKEY) and
     * loads the customer with it. On success "rawKey" and "customer" are stored and the listener
     * gets onSuccess(status, 1, customer). A failure is only shown as a toast: the callers' onError
     * asks for a new key again.
     */
    public static void getStripeEphemeralKey(final int status, final Context context, final UpdateUniversalWithException listener) {
        CustomerSession.initCustomerSession(context, keyProvider(context));
        CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
            @Override
            public void onCustomerRetrieved(Customer customer) {
                storeCustomer(context, customer);
                listener.onSuccess(status, 1, customer);
            }

            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                showToast(context, errorMessage);
            }
        });
    }

    /**
     * Key provider of the billing session: posts to CREATEEPHEMERALKEY {"ApiVersion",
     * "StripeCustomerId"} and hands the key JSON of the answer ("data", or the answer itself) to
     * the session, keeping it under "rawKey".
     */
    private static EphemeralKeyProvider keyProvider(final Context context) {
        return new EphemeralKeyProvider() {
            @Override
            public void createEphemeralKey(String apiVersion, final EphemeralKeyUpdateListener keyUpdateListener) {
                JSONObject params = new JSONObject();
                try {
                    params.put(Constant.APIVERSION, apiVersion);
                    params.put(Constant.STRIPECUSTOMERID, getSharedPreferences(context, Constant.STRIPECUSTOMERID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new AqueryCall((Activity) context).postWithToken(ConstantUrl.CREATEEPHEMERALKEY, params, new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object, String message) {
                        JSONObject key = object.optJSONObject(Constant.DATA);
                        if (key == null) {
                            key = object;
                        }
                        String rawKey = key.toString();
                        setSharedPreference(context, Constant.RAWKEY, rawKey);
                        keyUpdateListener.onKeyUpdate(rawKey);
                    }

                    @Override
                    public void onFailed(JSONObject object, String message) {
                        keyUpdateListener.onKeyUpdateFailure(Constant.FAILED, message);
                    }

                    @Override
                    public void onException(int code, String message) {
                        keyUpdateListener.onKeyUpdateFailure(code, message);
                    }
                }, false);
            }
        };
    }

    private static void storeCustomer(Context context, Customer customer) {
        try {
            setSharedPreference(context, Constant.CUSTOMER, customer.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the place picker for a city in the given country (ISO alpha-2 code); the pick comes
     * back to the screen's onActivityResult under requestCode.
     */
    public static void startAddressActivity(Context context, int requestCode, String countryCode) {
        Activity activity = (Activity) context;
        AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .setCountry(countryCode)
                .build();
        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                .setFilter(filter)
                .build(activity);
        activity.startActivityForResult(intent, requestCode);
    }
}
