/*
 * Robolectric tests of the note editor and the notes list against the test server. Helpers read a
 * user's notes back from the server, and create a note with attached files through a multipart
 * upload as another device would. The tests add a note with a reminder, a link, a city and two
 * picked files, and check what the server stored. They also edit a stored note, removing one of
 * its files, and open a note by id the way a reminder does.
 */
package com.taltador.tripplanner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditNoteActivityTest {

    /**
     * Bytes of the image file the first test attaches as stage.png.
     */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** The user's notes as the server holds them, newest first. */
    static JSONArray notes(String token) throws Exception {
        // First page of up to 50 notes; CreateOn "0" and an empty CityId ask for notes from every
        // city. Callers take index 0 as the newest note.
        JSONObject page = new JSONObject().put("CreateOn", "0").put("Limit", 50).put("CityId", "");
        return TestServer.call("/buddyapp/traveller/myNoteList", page, token).getJSONObject("MyNoteList").getJSONArray("MyNote");
    }

    /** A note saved by the user's other device, with files. */
    static JSONObject note(String token, String title, String... files) {
        // Form fields as alternating names and values; the city is Paris (17) with a reminder of
        // 2030-07-01 09:15.
        java.util.List<Object> pairs = new java.util.ArrayList<>(java.util.List.of("Title", title, "City", "Paris", "CityId", "17", "RemindDate", "2030-07-01", "RemindTime", "09:15:00"));
        for (int i = 0; i < files.length; i++) {
            // Each file goes under its own indexed field, Doc[0], Doc[1] and so on, with "text of
            // <name>" as its content.
            pairs.add("Doc[" + i + "]");
            pairs.add(Trips.file(files[i], ("text of " + files[i]).getBytes()));
        }
        return TestServer.upload("/buddyapp/traveller/addMyNote", token, pairs.toArray());
    }

    /**
     * Reads the visible text of a TextView on the screen.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }


    @Test
    public void addsANoteWithReminderLinkCityAndTwoFiles() throws Exception {
        String token = Fixtures.traveller("note-add@example.com", "Tess", "").optString("Token");
        MyNotesListActivity list = Robolectric.buildActivity(MyNotesListActivity.class,
                new Intent().putExtra("data", Trips.city(14, "London", "United Kingdom"))).setup().get();
        // The empty-state message shows that the list finished loading with no notes before the
        // new note is added.
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.ll_internet)).contains(list.getString(R.string.label_no_notes)));
        Screens.tap(list.findViewById(R.id.fab));
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the editor for a result with request code 2977; saveAndReturn hands the
        // editor's result back against this same intent.
        assertEquals(2977, opened.requestCode);

        AddEditNoteActivity add = Robolectric.buildActivity(AddEditNoteActivity.class, opened.intent).setup().get();
        // The editor starts with the city passed to the list, London.
        assertEquals("London", text(add, R.id.tv_select_city));
        ((EditText) add.findViewById(R.id.et_title)).setText("Theatre night");
        ((EditText) add.findViewById(R.id.et_desc)).setText("Row F, seats 10 and 11");
        ((EditText) add.findViewById(R.id.et_link)).setText("example.com/show");
        Screens.tap(add.findViewById(R.id.tv_select_date));
        Screens.pickDate(java.time.LocalDate.of(2030, 6, 15));
        Screens.tap(add.findViewById(R.id.tv_select_time));
        Screens.pickTime(14, 30);
        // The time is shown on a 12-hour clock: 14:30 becomes "02:30 PM".
        assertEquals("02:30 PM", text(add, R.id.tv_select_time));

        // With these permissions granted, tapping upload goes straight to the chooser instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.tap(add.findViewById(R.id.tv_upload_doc));
        // The chooser's positive button leads to a content picker, which Trips.answer checks and
        // answers with the PNG.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Trips.answer(add, Trips.file("stage.png", PNG));
        // Maps the .pdf extension to a MIME type for the second file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Screens.tap(add.findViewById(R.id.tv_upload_doc));
        // The chooser's negative button also ends in a content picker, here answered with the PDF.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        Trips.answer(add, Trips.file("tickets.pdf", "%PDF-1.4 tickets".getBytes()));
        RecyclerView docs = add.findViewById(R.id.rc_doc);
        // Attaching files is asynchronous, so wait until both rows appear.
        TestServer.await(() -> docs.getAdapter().getItemCount() == 2);

        Trips.saveAndReturn(add, list, opened.intent, "Your note has been saved.");
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.rc_deal)).contains("Theatre night"));

        JSONObject saved = notes(token).getJSONObject(0);
        assertEquals("http://example.com/show", saved.getString("Link"));
        // The reminder is stored as a 24-hour date and time: 15 June 2030 at 14:30.
        assertEquals("2030-06-15 14:30:00", saved.getString("RemindDate") + " " + saved.getString("RemindTime"));
        assertEquals("London", saved.getString("City"));
        assertEquals(14, saved.getInt("CityId"));
        JSONArray files = saved.getJSONArray("Doc");
        assertEquals(2, files.length());
        assertTrue(files.getJSONObject(0).getString("Doc").endsWith("/stage.png"));
        // The stored second file serves back the exact bytes that were picked.
        assertEquals("%PDF-1.4 tickets", TestServer.get(files.getJSONObject(1).getString("Doc")));
    }

    @Test
    public void editsANoteFromTheListAndRemovesOneOfItsStoredFiles() throws Exception {
        String token = Fixtures.traveller("note-edit@example.com", "Tess", "").optString("Token");
        // Creates the note with two files through the server, as another device would, before the
        // list opens.
        note(token, "Museum", "plan.txt", "map.txt");
        MyNotesListActivity list = Robolectric.buildActivity(MyNotesListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Museum"));
        // Tapping the row's cv_head view opens the editor for that note.
        Screens.tap(Screens.row(rows, "Museum").findViewById(R.id.cv_head));
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();

        AddEditNoteActivity edit = Robolectric.buildActivity(AddEditNoteActivity.class, opened.intent).setup().get();
        assertEquals("Paris", text(edit, R.id.tv_select_city));
        // The stored 09:15:00 is shown as "09:15 AM".
        assertEquals("09:15 AM", text(edit, R.id.tv_select_time));
        RecyclerView docs = edit.findViewById(R.id.rc_doc);
        Screens.tap(Screens.row(docs, "plan.txt").findViewById(R.id.iv_delete));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> docs.getAdapter().getItemCount() == 1);
        // Removing a stored file deletes it on the server right away, before the note is saved:
        // two files become one.
        assertEquals(1, notes(token).getJSONObject(0).getJSONArray("Doc").length());

        EditText title = edit.findViewById(R.id.et_title);
        title.setText("Museum and gardens");
        Screens.tap(edit.findViewById(R.id.tv_select_time));
        Screens.pickTime(12, 15);
        Trips.saveAndReturn(edit, list, opened.intent, "Your note has been updated.");
        // Runs the main looper so the list applies the result and refreshes its rows before they
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(rows).contains("Museum and gardens"));
        JSONObject saved = notes(token).getJSONObject(0);
        assertEquals("Museum and gardens", saved.getString("Title"));
        assertEquals("2030-07-01 12:15:00", saved.getString("RemindDate") + " " + saved.getString("RemindTime"));
        // UTCtime is the reminder's local date and time in the device's default zone, as epoch
        // milliseconds.
        assertEquals(java.time.LocalDateTime.of(2030, 7, 1, 12, 15).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(),
                saved.getLong("UTCtime"));
        // The file left is map.txt, the one not deleted.
        assertTrue(saved.getJSONArray("Doc").getJSONObject(0).getString("Doc").endsWith("/map.txt"));
    }

    @Test
    public void aReminderOpensItsNoteByIdThroughTheList() throws Exception {
        String token = Fixtures.traveller("note-push@example.com", "Tess", "").optString("Token");
        // The note's Id comes from the upload answer's "data" object.
        String id = note(token, "Louvre tickets").getJSONObject("data").getString("Id");
        // Given an "Id" extra, the list starts the editor for that note right away, without any
        // tap.
        MyNotesListActivity list = Robolectric.buildActivity(MyNotesListActivity.class, new Intent().putExtra("Id", id)).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddEditNoteActivity.class.getName(), opened.intent.getComponent().getClassName());

        AddEditNoteActivity shown = Robolectric.buildActivity(AddEditNoteActivity.class, opened.intent).setup().get();
        // The editor loads the note from the server by id, so wait for the title to arrive before
        // checking the other fields.
        TestServer.await(() -> text(shown, R.id.et_title).equals("Louvre tickets"));
        assertEquals("Paris", text(shown, R.id.tv_select_city));
        assertEquals("2030-07-01", text(shown, R.id.tv_select_date));
        assertEquals("09:15 AM", text(shown, R.id.tv_select_time));
    }
}
