package com.taltador.tripplanner;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the trip planner's tests share: a logged-in traveller, cities, the city/type picker, taps, uploads. */
public final class Trips {

    private Trips() {
    }

    /**
     * Signs a traveller up and in through the server and keeps the login in the app's prefs as
     * LoginActivity does; gives the token. The double-tap guards forget the taps of earlier tests
     * (their clock started anew).
     */
    public static String traveller(String email) {
        try {
            for (String guard : new String[]{"sLastClick", "sLastClick1"}) {
                java.lang.reflect.Field field = Utility.class.getDeclaredField(guard);
                field.setAccessible(true);
                field.setLong(null, 0L);
            }
            JSONObject user = TestServer.user("2", email, "Tess");
            Context ctx = RuntimeEnvironment.getApplication();
            Utility.setSharedPreference(ctx, "Id", user.getString("Id"));
            Utility.setSharedPreference(ctx, "Token", user.getString("Token"));
            Utility.setSharedPreference(ctx, "UserType", "2");
            return user.getString("Token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A city of the server's global list, as the picker hands it on. */
    public static CityCountryData city(int id, String name, String country) {
        return new Gson().fromJson("{\"CityId\":" + id + ",\"CityName\":\"" + name + "\",\"Country\":\"" + country + "\"}",
                CityCountryData.class);
    }

    /** Taps a view the way a user does, past the screens' double-tap guards. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the screen's options menu, past the double-tap guards. */
    public static void menu(Activity screen, int itemId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }

    /** Sets the date picker shown last to this day (month 1-12) and confirms it. */
    public static void pickDate(int year, int month, int day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets the time picker shown last to this time and confirms it. */
    public static void pickTime(int hour, int minute) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Runs the SelectCountryCity screen a caller started (global cities searched by the name,
     * reservation types listed) and taps the row showing text; gives the result it returns.
     */
    public static Intent pick(Intent started, String search, String text) {
        SelectCountryCity picker = Robolectric.buildActivity(SelectCountryCity.class, started).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_city_country);
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        if (search != null) {
            EditText box = picker.findViewById(R.id.et_search);
            box.setText(search);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestServer.await(() -> TestServer.texts(list).contains(text));
        }
        tap(row(list, text));
        if (!picker.isFinishing() || shadowOf(picker).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("nothing picked: " + TestServer.texts(list));
        }
        return shadowOf(picker).getResultIntent();
    }

    /** Answers the picker the screen opened last (ACTION_GET_CONTENT) with this file. */
    public static void answer(Activity screen, File picked) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        if (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction())) {
            throw new AssertionError("no picker opened: " + pick.intent);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list that shows this text (its first, laid out after the looper ran). */
    public static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestServer.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + TestServer.texts(list));
    }

    /** A small file with this name and text in the app's cache, as a picker would hand it. */
    public static File file(String name, byte[] data) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), data);
            return file;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs a multipart form (fields and Doc[n] files) as another copy of the app would. */
    public static JSONObject upload(String path, Map<String, String> fields, String token, File... docs) {
        try {
            String boundary = "tripsboundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < docs.length; i++) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Doc[" + i + "]\"; filename=\""
                        + docs[i].getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(Files.readAllBytes(docs[i].toPath()));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setRequestProperty("Secret-Key", token);
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
