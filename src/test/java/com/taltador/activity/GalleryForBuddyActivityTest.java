/*
 * Covers the buddy's gallery screen against the test server: the empty state and its Retry, adding
 * photos through a multi-select content picker, and deleting one. stored reads the gallery
 * straight from the server to compare with the grid. Each tap on retry, add or delete is preceded
 * by Screens.waitPastGuards.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.row;
import static com.taltador.Screens.waitPastGuards;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryForBuddyActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Camera and storage permissions are granted up front, so the screen's permission checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static JSONArray stored(JSONObject buddy) throws Exception {
        // Returns the server's Gallery array, in the server's order, for the buddy's token.
        return TestServer.call(BUDDY + "viewgallery", json(), buddy.getString("Token")).getJSONObject("Gallerydata").getJSONArray("Gallery");
    }

    @Test
    public void emptyGalleryIsRetriedThenImagesAreAddedAndDeleted() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        TestServer.logIn(buddy);
        GalleryForBuddyActivity gallery = Robolectric.buildActivity(GalleryForBuddyActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rc_gallery);
        // The empty gallery shows the ll_internet panel, whose message is checked next.
        TestServer.await(() -> gallery.findViewById(R.id.ll_internet).getVisibility() == View.VISIBLE);
        assertEquals("Your gallery is empty. Add some photos.",
                ((TextView) gallery.findViewById(R.id.no_internet_available)).getText().toString());

        // a photo added meanwhile (from another device) shows after Retry
        Fixtures.addGallery(buddy, 0x123456);
        waitPastGuards();
        gallery.findViewById(R.id.btn_retry).performClick();
        TestServer.await(() -> grid.getAdapter().getItemCount() == 1);

        // two more picked at once
        waitPastGuards();
        gallery.findViewById(R.id.fab).performClick();
        // The add button starts a picker for a result, and the shadow records its intent.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Two files are put into one ClipData, as a multi-select picker returns them: the first
        // through newRawUri and the second added as an item.
        ClipData picked = ClipData.newRawUri("photos", Uri.fromFile(Fixtures.png("beach", 0x2288cc)));
        picked.addItem(new ClipData.Item(Uri.fromFile(Fixtures.png("fort", 0xcc8822))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The one photo already there plus the two picked makes three.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 3);
        JSONArray images = stored(buddy);
        assertEquals(3, images.length());
        for (int i = 0; i < 3; i++) {
            // Each stored Image URL is fetched, to check the server holds a non-empty file for it.
            assertEquals(true, TestServer.get(images.getJSONObject(i).getString("Image")).length() > 0);
        }

        waitPastGuards();
        row(grid, 0).findViewById(R.id.iv_delete).performClick();
        TestServer.await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, stored(buddy).length());
        // After the first image is deleted, the server's first image is the one that was second,
        // so the tapped image was removed and the order kept.
        assertEquals(images.getJSONObject(1).getString("Id"), stored(buddy).getJSONObject(0).getString("Id"));
    }
}
