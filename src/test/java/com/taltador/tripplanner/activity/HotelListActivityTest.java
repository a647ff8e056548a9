/*
 * Robolectric tests cover the hotel results screen after a search has been started on the hotel
 * API. setUp starts a search for two adults and one child in city 12153 and keeps the searchId the
 * API returns. It then opens HotelListActivity with that id and the same encoded parameters, and
 * waits for the first page. The tests change the sort through the filter menu and scroll for more
 * pages, and they check that a tapped hotel opens a booking page with the stay details.
 */
package com.taltador.tripplanner.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelListActivityTest {

    /**
     * setUp fills these two fields for both tests.
     */
    private HotelListActivity list;
    private RecyclerView rows;

    /** A search for two adults and a child in London, started as SearchHotelActivity starts it, and its list. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Fixtures.traveller("hotel.list." + System.nanoTime() + "@example.com", "Trip Tester", "");
        // The stay runs from two to four days after today, in yyyy-MM-dd.
        String in = Fixtures.day(2, "yyyy-MM-dd"), out = Fixtures.day(4, "yyyy-MM-dd");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("adultsCount", 2);
        params.put("checkIn", in);
        params.put("checkOut", out);
        params.put("marker", "YOUR_MARKER");
        params.put("cityId", "12153");
        params.put("lang", "en");
        params.put("currency", "GBP");
        params.put("childrenCount", 1);
        // The signature is the MD5 of the values joined by colons in this order: adults, check-in,
        // check-out, children, city id, currency and language; the marker is left out.
        params.put("signature", Utility.md5("2:" + in + ":" + out + ":1:12153:GBP:en"));
        // Starting the search on the API returns a searchId, and the list then polls results with
        // it.
        JSONObject started = new JSONObject(TestServer.get(ConstantUrl.HOTEL_API + Utility.urlEncodeUTF8(params)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelListActivity.class)
                .putExtra("searchId", started.getString("searchId")).putExtra("currency", "£")
                .putExtra("data", Utility.urlEncodeUTF8(params));
        list = Robolectric.buildActivity(HotelListActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.rc_hotel);
        // The first page holds at least 10 hotels.
        TestServer.await(() -> rows.getAdapter().getItemCount() >= 10);
    }

    private int price(int position) {
        // The first two characters of the price text come before the number, so parsing starts at
        // the third.
        return Integer.parseInt(Screens.text(Screens.row(rows, position), R.id.tv_price).substring(2));
    }

    @Test
    public void scrollingPagesAndLowestPriceSortsTheHotels() {
        // the sort changes to name while the next page by popularity is still on its way
        Screens.menu(list, R.id.menu_filter);
        // Reaching row 9 asks for the next popularity page while the sort dialog is still open.
        Screens.row(rows, 9);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_name).performClick();
        // Once the name sort applies, the list is back to exactly 10 rows and the progress dialog
        // is closed, so the late popularity page never gets added.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 10 && !MyDialogProgress.isOpen(list));

        Screens.row(rows, 9);
        // Scrolling again loads the next name-sorted page, for 14 rows in all.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 14);

        Screens.menu(list, R.id.menu_filter);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_price_low).performClick();
        // Changing the sort reloads from the first page of 10.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 10);
        // Each price must be no higher than the next; for example, 80, 95, 95 passes and 95, 80
        // fails.
        for (int i = 1; i < 10; i++) {
            assertTrue(price(i - 1) + " then " + price(i), price(i - 1) <= price(i));
        }
    }

    @Test
    public void tappingAHotelOpensItsPageInTheBrowser() {
        View first = Screens.row(rows, 0);
        // Tapping the row head opens the hotel's booking page through an ACTION_VIEW intent.
        Screens.tap(first.findViewById(R.id.rl_head));

        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String page = TestServer.get(browser.getDataString());
        assertTrue(page, page.contains(Screens.text(first, R.id.tv_hotel_name) + ", " + Screens.text(first, R.id.tv_address)));
        // The page repeats the stay dates and the party from the search parameters.
        assertTrue(page, page.contains(Fixtures.day(2, "yyyy-MM-dd") + " to " + Fixtures.day(4, "yyyy-MM-dd") + ", 2 adults, children aged 1"));
    }
}
