/*
 * Robolectric tests for the notes list screen. Each test first registers its own traveller through
 * Fixtures and uses that traveller's token to create notes through TestServer. It then builds
 * MyNotesListActivity and reads the rc_deal RecyclerView. The three tests cover loading the notes
 * a page at a time, deleting a note after a confirmation dialog, and downloading a note's file,
 * which waits for the storage permission (request code 2). TestServer is started before every test
 * in setUp.
 */
package com.taltador.tripplanner.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.tripplanner.Trips;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotesListActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Robolectric's setup() takes the activity through create, start, postCreate, resume and
     * visible. The list therefore begins its first load before the activity is returned.
     */
    private MyNotesListActivity list() {
        return Robolectric.buildActivity(MyNotesListActivity.class).setup().get();
    }

    @Test
    public void listsTheNotesPageByPageAsTheyScroll() throws Exception {
        String token = Fixtures.traveller("notes-pages@example.com", "Tess", "").optString("Token");
        // Twelve notes is more than the 10 rows the first page holds at the next await. The second
        // page then carries the remaining 2.
        for (int i = 1; i <= 12; i++) {
            TestServer.call("/buddyapp/traveller/addMyNote", new JSONObject().put("Title", "Note " + i)
                    .put("City", "Rome").put("CityId", 22), token);
        }
        MyNotesListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row (position 9) is what brings in the next page. The count
        // then goes from 10 to 12.
        rows.scrollToPosition(9);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 12);
        // Scrolling to the new end and idling the main looper shows that no further page is added.
        // The count stays at 12 because only 12 notes exist.
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, rows.getAdapter().getItemCount());
        // "Note 1" is a prefix of "Note 10", "Note 11" and "Note 12". The trailing newline keeps
        // the lookup from matching those rows.
        assertTrue(TestServer.texts(Screens.row(rows, "Note 1\n")).contains("Rome"));
    }

    @Test
    public void deletesANoteAfterAskingAndShowsTheEmptyList() throws Exception {
        String token = Fixtures.traveller("notes-delete@example.com", "Tess", "").optString("Token");
        AddEditNoteActivityTest.note(token, "Old plan");
        MyNotesListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Old plan"));
        // The delete icon only opens a confirmation dialog. Nothing is removed until its positive
        // button is pressed.
        Screens.tap(Screens.row(rows, "Old plan").findViewById(R.id.iv_delete));
        assertTrue(TestServer.dialogText().contains("Are you sure you want to delete this note?"));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Once the last note is gone, the list shows the no-notes message in ll_internet instead
        // of rows.
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.ll_internet)).contains(list.getString(R.string.label_no_notes)));
        assertFalse(TestServer.texts(rows).contains("Old plan"));
        // The note is also checked on the server side, not just in the on-screen list.
        assertEquals(0, AddEditNoteActivityTest.notes(token).length());
    }

    @Test
    public void downloadsANotesFileOnceStorageIsAllowed() throws Exception {
        String token = Fixtures.traveller("notes-download@example.com", "Tess", "").optString("Token");
        AddEditNoteActivityTest.note(token, "Tickets", "boarding.txt");
        MyNotesListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Tickets"));
        RecyclerView files = Screens.row(rows, "Tickets").findViewById(R.id.rc_doc);
        android.view.View download = Screens.row(files, "boarding.txt").findViewById(R.id.iv_download);
        // Without the storage permission, both clicks end in a permission request instead of a
        // download. No "download started" toast is shown.
        Screens.tap(download);
        download.performClick();
        assertFalse(ShadowToast.showedToast(list.getString(R.string.utility_download_start)));
        assertEquals(2, shadowOf(list).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered with the same request code, 2, that the activity asked with.
        // That code is what lets the pending download go ahead.
        list.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "boarding.txt");
        // Waiting until the file reaches the full length of the served text means the content is
        // read only after the download has finished.
        TestServer.await(() -> saved.length() == "text of boarding.txt".length());
        assertEquals("text of boarding.txt", new String(Files.readAllBytes(saved.toPath())));
    }
}
