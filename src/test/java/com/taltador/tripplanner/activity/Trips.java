package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the trip planner's screens: a logged-in traveller, taps, pickers, lists. */
final class Trips {

    private Trips() {
    }

    /** Starts the server, logs a new traveller in (prefs as LoginActivity saves them), opens the tap guards. */
    static void start(String email) throws Exception {
        TestServer.start();
        JSONObject user = TestServer.user("2", email, "Trip Tester");
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        Utility.setSharedPreference(ctx, "Id", user.getString("Id"));
        Utility.setSharedPreference(ctx, "Token", user.getString("Token"));
        Utility.setSharedPreference(ctx, "UserType", "2");
        for (String guard : new String[]{"sLastClick", "sLastClick1"}) {
            Field f = Utility.class.getDeclaredField(guard);
            f.setAccessible(true);
            f.setLong(null, 0);
        }
    }

    /** A tap past the double-tap guards. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A day from today, as the date fields show it (yyyy-MM-dd) and as the flight search sends it. */
    static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** Taps a date field and picks the day in its calendar. */
    static void pickDate(TextView field, int fromToday) {
        tap(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the currency field of the form, picks the currency in CurrencyActivity and brings it back. */
    static void pickCurrency(Activity form, String shortName) throws Exception {
        tap(form.findViewById(R.id.tv_select_currency));
        Intent started = shadowOf(form).getNextStartedActivity();
        CurrencyActivity picker = Robolectric.buildActivity(CurrencyActivity.class, started).setup().get();
        JSONArray all = new JSONArray(new JSONResourceReader().getJsonString(picker.getResources(), R.raw.currency));
        int at = 0;
        while (!all.getJSONObject(at).getString("shortName").equals(shortName)) {
            at++;
        }
        RecyclerView list = picker.findViewById(R.id.rv_city_country);
        list.scrollToPosition(at);
        layout(list);
        tap(list.findViewHolderForAdapterPosition(at).itemView);
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Lays a list out on a phone-sized screen, as a frame would. */
    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row at this position, laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the image view shows a picture of this width loaded from the server. */
    static void awaitPicture(ImageView image, int width) {
        TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
    }
}
