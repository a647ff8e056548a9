/*
 * Tests the attractions screens. The London list loads a first page, and bringing its fifth row
 * into view grows it to 8 rows. The first row shows a title, a review count and a picture, and
 * tapping its head opens TopAttractionDetailActivity with the attraction's id in "data". The
 * detail screen, opened with such an id, shows the name, address and two photos in a pager.
 */
package com.taltador.tripplanner.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.taltador.R;
import com.taltador.tripplanner.Trips;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.beans.CityCountryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopAttractionListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The nanoTime suffix gives every test a new traveller email.
        Fixtures.traveller("attractions." + System.nanoTime() + "@example.com", "Trip Tester", "");
    }

    @Test
    public void theCitysAttractionsArePagedAndATapOpensOne() {
        CityCountryData london = new Gson().fromJson("{\"CityId\": 14, \"CityName\": \"London\", \"Country\": \"United Kingdom\"}", CityCountryData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopAttractionListActivity.class).putExtra("data", london);
        TopAttractionListActivity list = Robolectric.buildActivity(TopAttractionListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_attraction);
        // The first page must have at least 5 rows before row 4, the fifth, can be reached.
        TestServer.await(() -> rows.getAdapter().getItemCount() >= 5);
        Screens.row(rows, 4);
        // Showing row 4 loads the next page, which brings the total to 8.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 8);

        View first = Screens.row(rows, 0);
        assertEquals("Tower Bridge", Screens.text(first, R.id.tv_spot_title));
        assertEquals("61234 reviews", Screens.text(first, R.id.tv_review));
        Trips.awaitPicture((ImageView) first.findViewById(R.id.iv_spot), 400);
        // The tap target is rl_head. The detail intent carries the attraction's id string, not the
        // city data.
        Screens.tap(first.findViewById(R.id.rl_head));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(TopAttractionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("lon-tower-bridge", detail.getStringExtra("data"));
    }

    @Test
    public void anAttractionShowsItsDetailsAndPhotos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopAttractionDetailActivity.class).putExtra("data", "lon-british-museum");
        TopAttractionDetailActivity detail = Robolectric.buildActivity(TopAttractionDetailActivity.class, intent).setup().get();
        // ll_detail turns visible only once the attraction has loaded, so fields are read after
        // that.
        TestServer.await(() -> detail.findViewById(R.id.ll_detail).getVisibility() == View.VISIBLE);
        assertEquals("British Museum", ((TextView) detail.findViewById(R.id.tv_spot_title)).getText().toString());
        assertEquals("Great Russell St, London WC1B 3DG, United Kingdom", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        ViewPager photos = detail.findViewById(R.id.vp_place);
        assertEquals(2, photos.getAdapter().getCount());
        // The ViewPager only creates its page views when measured and laid out. Only after that is
        // there a first photo view to read.
        Screens.layout(photos);
        Trips.awaitPicture((ImageView) photos.getChildAt(0), 400);
    }
}
