package com.taltador.tripplanner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.TestServer;
import com.taltador.Utility.JSONResourceReader;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.tripplanner.activity.CurrencyActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the trip planner's tests share: cities, the city/type and currency pickers, picked files, loaded pictures. */
public final class Trips {

    private Trips() {
    }

    /** A city of the server's global list, as the picker hands it on. */
    public static CityCountryData city(int id, String name, String country) {
        return new Gson().fromJson("{\"CityId\":" + id + ",\"CityName\":\"" + name + "\",\"Country\":\"" + country + "\"}",
                CityCountryData.class);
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
        Screens.tap(Screens.row(list, text));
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

    /** Taps the currency field of the form, picks the currency in CurrencyActivity and brings it back. */
    public static void pickCurrency(Activity form, String shortName) throws Exception {
        Screens.tap(form.findViewById(R.id.tv_select_currency));
        Intent started = shadowOf(form).getNextStartedActivity();
        CurrencyActivity picker = Robolectric.buildActivity(CurrencyActivity.class, started).setup().get();
        JSONArray all = new JSONArray(new JSONResourceReader().getJsonString(picker.getResources(), R.raw.currency));
        int at = 0;
        while (!all.getJSONObject(at).getString("shortName").equals(shortName)) {
            at++;
        }
        RecyclerView list = picker.findViewById(R.id.rv_city_country);
        list.scrollToPosition(at);
        Screens.layout(list);
        Screens.tap(list.findViewHolderForAdapterPosition(at).itemView);
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the image view shows a picture of this width loaded from the server. */
    public static void awaitPicture(ImageView image, int width) {
        TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Presses OK on the save's message and hands the editor's result back to the list. */
    public static void saveAndReturn(Activity editor, Activity list, Intent opened, String message) {
        Screens.tap(editor.findViewById(R.id.btn_save));
        TestServer.await(() -> TestServer.dialogText().contains(message));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
