/*
 * Checks ProfileActivity for a logged-in buddy: the profile loaded from the server, editing the
 * description through a dialog, and the screens its icons and edit menu open. The fixtures give
 * the buddy a two-image gallery and one closed, reviewed booking, so the review count, rating and
 * gallery all have data before the buddy logs in. The last part follows a gallery thumbnail into
 * FullScreenImageActivity, built from the captured intent.
 */
package com.taltador.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.tripplanner.activity.BuddyCityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsTheProfileSavesTheDescriptionAndOpensItsScreens() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        Fixtures.addGallery(buddy, 0xff0000, 0x00ff00);
        JSONObject bookingTraveller = TestServer.user("2", Fixtures.email("Tina"), "Tina");
        // One booking by a second user, closed with a 4-star review, gives the profile one review
        // and a 4.0 rating.
        String bookingId = Fixtures.acceptedBooking(bookingTraveller, buddy, 1, 1, 3);
        Fixtures.closeAndReview(bookingTraveller, bookingId, 4, "A great guide");
        TestServer.logIn(buddy);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The review count showing "1" marks the end of the profile load; the other fields are
        // asserted only after it.
        TestServer.await(() -> text(profile, R.id.txt_review).equals("1"));
        assertEquals("4.0", text(profile, R.id.txt_rating));
        assertEquals("Airport pickup, City tour", text(profile, R.id.txt_facility));
        assertEquals("English, French", text(profile, R.id.txt_language));
        assertEquals("Delhi, Mumbai", text(profile, R.id.txt_city));
        // No description has been set yet, and the screen shows NA in its place.
        assertEquals("NA", text(profile, R.id.txt_description));
        RecyclerView strip = profile.findViewById(R.id.rc_gallery);
        assertEquals(2, strip.getAdapter().getItemCount());

        profile.findViewById(R.id.imv_description).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_description_text)).setText("Old Delhi walks at dawn.");
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_description_save).performClick();
        TestServer.await(() -> text(profile, R.id.txt_description).equals("Old Delhi walks at dawn."));
        // Reading the profile back from the server with the buddy's token shows that the save
        // reached the server, not only the screen.
        assertEquals("Old Delhi walks at dawn.", TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token"))
                .getJSONObject("data").getString("Description"));

        // icons and screens pair up by index; both the review row and the rating row open
        // ReviewRatingListActivity.
        int[] icons = {R.id.imv_city, R.id.imv_facility, R.id.imv_language, R.id.imv_gallery, R.id.ll_reviews, R.id.ll_rating};
        Class<?>[] screens = {BuddyCityActivity.class, BuddyFacilityActivity.class, BuddyLanguagesActivity.class,
                GalleryForBuddyActivity.class, ReviewRatingListActivity.class, ReviewRatingListActivity.class};
        Intent next = null;
        for (int i = 0; i < icons.length; i++) {
            profile.findViewById(icons[i]).performClick();
            next = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the intent started by the rating row, which passes type "1".
        assertEquals("1", next.getStringExtra("type"));
        shadowOf(profile).clickMenuItem(R.id.edit);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // a thumbnail opens the full screen pager on that image
        Screens.row(strip, 1).findViewById(R.id.gallery_image).performClick();
        Intent full = shadowOf(profile).getNextStartedActivity();
        // The pager is built from the started intent and shows both gallery images, opening on
        // index 1, the thumbnail that was tapped.
        FullScreenImageActivity pager = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        ViewPager pages = pager.findViewById(R.id.vp_catalog);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }
}
