/*
 * Robolectric tests drive the reservation list and the add/edit reservation screen against the
 * local TestServer, then read back what the server stored. Each test makes a traveller through
 * Fixtures and opens ReservationListActivity. It then builds AddEditReservationActivity from the
 * intent the list started for a result, and fills in or changes fields. Trips.saveAndReturn saves
 * and hands the result back to that same list. The two static helpers call the server directly
 * with the traveller's token, one to seed reservations and one to read them back, so assertions
 * check stored data and not only what the screen shows.
 */
package com.taltador.tripplanner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.tripplanner.Trips;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.taltador.tripplanner.activity.AddEditNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditReservationActivityTest {

    @Before
    public void setUp() {
        // Each test talks to the server, so it must be running before any activity is built.
        TestServer.start();
    }

    /** The user's reservations as the server holds them, newest first. */
    static JSONArray reservations(String token) throws Exception {
        // The request applies no city or date filter and asks for up to 50 rows from the start, so
        // the tests can use element 0 as the reservation they just saved or seeded.
        JSONObject page = new JSONObject().put("CreateOn", "0").put("Limit", 50).put("CityId", "")
                .put("FromDate", "").put("ToDate", "");
        // The rows sit two levels down, under ReservationList and then Reservation.
        return TestServer.call("/buddyapp/traveller/reservationList", page, token)
                .getJSONObject("ReservationList").getJSONArray("Reservation");
    }

    /** A reservation saved by the user's other device (type 3 is Train), with files. */
    static JSONObject reservation(String token, String description, String date, String city, int cityId, String... files) {
        // The upload takes a flat name, value, name, value list; the seeded reservation is always
        // type Train with id 3.
        java.util.List<Object> pairs = new java.util.ArrayList<>(java.util.List.of("ReservationType", "Train", "ReservationId", "3", "ReservationDate", date, "City", city, "CityId", String.valueOf(cityId), "Description", description));
        // Each file gets its own indexed field, so ticket.txt and seat.txt become Doc[0] and
        // Doc[1], holding the bytes of "text of ticket.txt" and "text of seat.txt".
        for (int i = 0; i < files.length; i++) {
            pairs.add("Doc[" + i + "]");
            pairs.add(Trips.file(files[i], ("text of " + files[i]).getBytes()));
        }
        return TestServer.upload("/buddyapp/traveller/addReservation", token, pairs.toArray());
    }


    @Test
    public void addsAReservationWithTypeDateCityAndAFile() throws Exception {
        // The token is kept for the direct server calls at the end; the screens themselves run as
        // this logged-in traveller.
        String token = Fixtures.traveller("res-add@example.com", "Tess", "").optString("Token");
        // The list is opened for London, city 14, and the add screen inherits that city, which the
        // test checks right after.
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class,
                new Intent().putExtra("data", Trips.city(14, "London", "United Kingdom"))).setup().get();
        // The empty-state label appears only after the first load returns no rows, so this wait
        // also proves the load finished.
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.ll_internet)).contains(list.getString(R.string.label_no_reservation)));
        Screens.tap(list.findViewById(R.id.fab));
        // The add screen is started for a result, and this intent is reused later so that
        // saveAndReturn can hand the result back to the list.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();

        AddEditReservationActivity add = Robolectric.buildActivity(AddEditReservationActivity.class, opened.intent).setup().get();
        assertEquals("London", text(add, R.id.tv_select_city));
        Screens.tap(add.findViewById(R.id.tv_select_type));
        ShadowActivity.IntentForResult types = shadowOf(add).getNextStartedActivityForResult();
        // The type picker is launched with type 4; the pick is then answered as if the user chose
        // Hotel.
        assertEquals(4, types.intent.getIntExtra("type", 0));
        shadowOf(add).receiveResult(types.intent, Activity.RESULT_OK, Trips.pick(types.intent, null, "Hotel"));
        assertEquals("Hotel", text(add, R.id.tv_select_type));
        Screens.tap(add.findViewById(R.id.tv_select_date));
        Screens.pickDate(java.time.LocalDate.of(2030, 8, 20));
        ((EditText) add.findViewById(R.id.et_desc)).setText("Riverside hotel, three nights");
        // Granting these up front lets the upload flow go on without a runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pdf extension is registered with the shadowed MimeTypeMap so the picked booking.pdf
        // can be resolved to application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Screens.tap(add.findViewById(R.id.tv_upload_doc));
        // The upload dialog is answered with its negative button, and Trips.answer then supplies
        // the file as the result of what the activity started.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        Trips.answer(add, Trips.file("booking.pdf", "%PDF-1.4 booking".getBytes()));
        RecyclerView docs = add.findViewById(R.id.rc_doc);
        // The document list gains its row only after the file is handled, so the test waits for
        // exactly one row.
        TestServer.await(() -> docs.getAdapter().getItemCount() == 1);

        Trips.saveAndReturn(add, list, opened.intent, "Your reservation has been saved.");
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.rc_deal)).contains("Riverside hotel"));
        assertTrue(TestServer.texts(list.findViewById(R.id.rc_deal)).contains("Hotel"));

        // The new reservation is the only one this traveller has, so element 0 is it.
        JSONObject saved = reservations(token).getJSONObject(0);
        assertEquals("Hotel", saved.getString("ReservationType"));
        // Hotel is stored with id 2, while the seeded Train reservation uses 3.
        assertEquals(2, saved.getInt("ReservationId"));
        assertEquals("2030-08-20", saved.getString("ReservationDate"));
        assertEquals(14, saved.getInt("CityId"));
        // The stored Doc is a server path, and fetching it must return the exact bytes that were
        // picked.
        assertEquals("%PDF-1.4 booking", TestServer.get(saved.getJSONArray("Doc").getJSONObject(0).getString("Doc")));
    }

    @Test
    public void editsAReservationAndRemovesOneOfItsStoredDocuments() throws Exception {
        String token = Fixtures.traveller("res-edit@example.com", "Tess", "").optString("Token");
        // Seeding happens before the list is built, so its first load already contains the Train
        // reservation.
        reservation(token, "Eurostar to Paris", "2030-05-02", "London", 14, "ticket.txt", "seat.txt");
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Eurostar to Paris"));
        // Tapping the card head opens the edit screen for a result, with the reservation in its
        // intent.
        Screens.tap(Screens.row(rows, "Eurostar").findViewById(R.id.cv_head));
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();

        AddEditReservationActivity edit = Robolectric.buildActivity(AddEditReservationActivity.class, opened.intent).setup().get();
        assertEquals("Train", text(edit, R.id.tv_select_type));
        assertEquals("2030-05-02", text(edit, R.id.tv_select_date));
        RecyclerView docs = edit.findViewById(R.id.rc_doc);
        Screens.tap(Screens.row(docs, "seat.txt").findViewById(R.id.iv_delete));
        // Deleting a stored document asks for confirmation, and the positive button confirms it.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> docs.getAdapter().getItemCount() == 1);
        // The removal reaches the server at once, before the reservation is saved, so one document
        // is left there already.
        assertEquals(1, reservations(token).getJSONObject(0).getJSONArray("Doc").length());

        ((EditText) edit.findViewById(R.id.et_desc)).setText("Eurostar to Paris, coach 9");
        Trips.saveAndReturn(edit, list, opened.intent, "Your reservation has been updated.");
        // The main looper is drained so the list finishes reloading after the returned result
        // before its rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(rows).contains("coach 9"));
        JSONObject saved = reservations(token).getJSONObject(0);
        assertEquals("Eurostar to Paris, coach 9", saved.getString("Description"));
        // The document that is left is ticket.txt, which shows that seat.txt was the one deleted.
        assertTrue(saved.getJSONArray("Doc").getJSONObject(0).getString("Doc").endsWith("/ticket.txt"));
    }
}
