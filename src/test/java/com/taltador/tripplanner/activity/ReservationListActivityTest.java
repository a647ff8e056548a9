/*
 * Robolectric tests for the reservation list screen. Reservations are created through
 * AddEditReservationActivityTest's reservation and reservations helpers, under a traveller made by
 * Fixtures. The first test covers paging, pull-to-refresh during a scroll, the city filter from
 * the picker, clearing that filter, and the date-range dialog. The other two tests cover deletion
 * after a confirmation dialog and a document download that waits for the storage permission
 * (request code 2).
 */
package com.taltador.tripplanner.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.Trips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.taltador.tripplanner.activity.AddEditReservationActivityTest.reservation;
import static com.taltador.tripplanner.activity.AddEditReservationActivityTest.reservations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReservationListActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void pagesAndFiltersTheListByCityAndByDates() throws Exception {
        String token = Fixtures.traveller("res-filter@example.com", "Tess", "").optString("Token");
        // The ternary pads the day to two digits: day 5 gives "2030-05-05" and day 10 gives
        // "2030-05-10". With the Paris reservation this makes 11 rows, which is a first page of 10
        // plus 1.
        for (int day = 1; day <= 10; day++) {
            reservation(token, "London day " + day, "2030-05-" + (day < 10 ? "0" + day : day), "London", 14);
        }
        reservation(token, "Paris weekend", "2030-09-01", "Paris", 17);
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 10);
        // Reaching row 9, the last of the first page, loads the second page. That page holds just
        // one reservation, so the count becomes 11.
        rows.scrollToPosition(9);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 11);
        Screens.pullToRefresh(list.findViewById(R.id.swipeRefreshLayout));
        // A refresh with a scroll still moving must replace the rows rather than add to them. The
        // count has to settle back at 11, and the progress dialog has to close.
        rows.scrollBy(0, -3000); // a fling still under way while the list reloads
        TestServer.await(() -> rows.getAdapter().getItemCount() == 11 && !MyDialogProgress.isOpen(list));

        Screens.menu(list, R.id.menu_calender);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        // Picking Paris through the calendar menu's picker leaves only the one Paris reservation.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, Trips.pick(picker.intent, "Par", "Paris, France"));
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(TestServer.texts(rows).contains("Paris weekend"));

        Screens.menu(list, R.id.menu_filter);
        // The filter menu brings the list back unfiltered. That is a first page of 10 out of the
        // 11 reservations.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 10);

        Screens.menu(list, R.id.menu_dates);
        Dialog dates = ShadowDialog.getLatestDialog();
        Screens.tap(dates.findViewById(R.id.txt_start_date));
        Screens.pickDate(java.time.LocalDate.of(2030, 5, 2));
        Screens.tap(dates.findViewById(R.id.txt_end_date));
        Screens.pickDate(java.time.LocalDate.of(2030, 5, 4));
        Screens.tap(dates.findViewById(R.id.btn_submit));
        // 2 May to 4 May keeps days 2, 3 and 4, which is 3 rows. This shows both ends of the range
        // are included, while the Paris reservation on 1 September falls outside.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 3);
        Screens.row(rows, "London day 2\n");
        Screens.row(rows, "London day 4\n");
        assertFalse(TestServer.texts(rows).contains("Paris"));
    }

    @Test
    public void deletesAReservationAfterAsking() throws Exception {
        String token = Fixtures.traveller("res-delete@example.com", "Tess", "").optString("Token");
        reservation(token, "Night bus", "2030-06-01", "Rome", 22);
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Night bus"));
        // The delete icon first asks for confirmation. The reservation goes only after the
        // positive button.
        Screens.tap(Screens.row(rows, "Night bus").findViewById(R.id.iv_delete));
        assertTrue(TestServer.dialogText().contains("Are you sure you want to delete this reservation?"));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // With no reservations left, ll_internet shows the no-reservation message. The server is
        // then checked as well.
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.ll_internet)).contains(list.getString(R.string.label_no_reservation)));
        assertEquals(0, reservations(token).length());
    }

    @Test
    public void downloadsADocumentOnceStorageIsAllowed() throws Exception {
        String token = Fixtures.traveller("res-download@example.com", "Tess", "").optString("Token");
        reservation(token, "Ferry", "2030-06-03", "Rome", 22, "ferry.txt");
        ReservationListActivity list = Robolectric.buildActivity(ReservationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_deal);
        TestServer.await(() -> TestServer.texts(rows).contains("Ferry"));
        RecyclerView files = Screens.row(rows, "Ferry").findViewById(R.id.rc_doc);
        Screens.tap(Screens.row(files, "ferry.txt").findViewById(R.id.iv_download));
        // Tapping download without the storage permission asks for it under request code 2 instead
        // of downloading.
        assertEquals(2, shadowOf(list).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the result with that same code, 2, lets the pending download run into the
        // app's external Downloads folder.
        list.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(list.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ferry.txt");
        // The file is read only once its length matches the whole served text, meaning the
        // download has finished.
        TestServer.await(() -> saved.length() == "text of ferry.txt".length());
        assertEquals("text of ferry.txt", new String(Files.readAllBytes(saved.toPath())));
    }
}
