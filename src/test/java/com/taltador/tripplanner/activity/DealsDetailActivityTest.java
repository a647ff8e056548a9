/*
 * Robolectric tests cover the deal detail screen reached in two ways. From the Paris deals list, a
 * tapped card passes the deal in its intent. From a push, only an Id extra is given and the screen
 * loads the deal from the TestServer. The first test also checks that the how-to text is rendered
 * as HTML and that tapping the code copies it.
 */
package com.taltador.tripplanner.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.tripplanner.Trips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.tripplanner.activity.AddEditNoteActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void opensADealFromTheListAndCopiesItsCode() {
        // Only the logged-in session matters; the token is not kept.
        Fixtures.traveller("deal-card@example.com", "Tess", "").optString("Token");
        DealForYouActivity list = DealForYouActivityTest.deals(17, "Paris", "France");
        RecyclerView cards = list.findViewById(R.id.rc_deal);
        // The cards load asynchronously, so the wait lasts until the Seine cruise is bound.
        TestServer.await(() -> TestServer.texts(cards).contains("Seine dinner cruise"));
        Screens.tap(Screens.row(cards, "Seine dinner cruise").findViewById(R.id.rl_head));
        // The detail is started with a plain startActivity, not for a result, so the next started
        // activity is read.
        Intent opened = shadowOf(list).getNextStartedActivity();

        DealsDetailActivity detail = Robolectric.buildActivity(DealsDetailActivity.class, opened).setup().get();
        assertEquals("Seine dinner cruise, 20% off", text(detail, R.id.tv_title));
        // The how-to text goes into the WebView through loadDataWithBaseURL, and its HTML markup
        // must still be present.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_how)).getLastLoadDataWithBaseURL().data.contains("<p>"));
        // Tapping the code puts it on the system clipboard as the first item of the primary clip.
        Screens.tap(detail.findViewById(R.id.tv_code));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SEINE20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aDealPushOpensTheDealByItsId() {
        Fixtures.traveller("deal-push@example.com", "Tess", "").optString("Token");
        // Only the deal id is passed, as a push would pass it, so every field must come from the
        // server fetch.
        DealsDetailActivity detail = Robolectric.buildActivity(DealsDetailActivity.class,
                new Intent().putExtra("Id", "16")).setup().get();
        // The title appears only once that fetch returns, so the test waits for it before reading
        // the other fields.
        TestServer.await(() -> text(detail, R.id.tv_title).equals("10% off Broadway matinees"));
        assertEquals("BWAY10", text(detail, R.id.tv_code));
        assertTrue(((TextView) detail.findViewById(R.id.tv_valid)).getText().length() > 0);
    }
}
