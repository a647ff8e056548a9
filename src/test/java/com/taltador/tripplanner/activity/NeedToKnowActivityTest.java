/*
 * Tests the need-to-know screen. It opens with the city passed in the "data" extra and shows four
 * tabs in a ViewPager, one NeedToKnowFragment each. Every tab shows either its HTML, loaded into a
 * WebView, or a message in ll_internet when the city has no information. pickCity picks another
 * city through the calendar menu's picker, and the tabs must follow it. The test goes from London,
 * which has data, to Delhi, which has none, and back to Paris, which has data.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.tripplanner.Trips;
import com.taltador.tripplanner.fragment.NeedToKnowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NeedToKnowActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** What tab i shows: its page's text, or its message when there is none. */
    private static String tab(NeedToKnowActivity screen, int i) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // instantiateItem gives the fragment for position i without swiping the pager to it. This
        // lets any tab be read from the current page.
        NeedToKnowFragment page = (NeedToKnowFragment) pager.getAdapter().instantiateItem(pager, i);
        WebView web = page.getView().findViewById(R.id.webview);
        // The WebView text only counts while the cv_need_to_know card is visible and data has been
        // loaded. Otherwise it contributes "". This way, after Delhi, only the no-information
        // message is returned and older HTML is ignored.
        String shown = page.getView().findViewById(R.id.cv_need_to_know).getVisibility() == android.view.View.VISIBLE
                && shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data : "";
        return shown + TestServer.texts(page.getView().findViewById(R.id.ll_internet));
    }

    private void pickCity(NeedToKnowActivity screen, String search, String city) {
        Screens.menu(screen, R.id.menu_calender);
        // The picker is started for a result. Feeding RESULT_OK back with Trips.pick's intent
        // stands in for the user choosing the city.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Trips.pick(picker.intent, search, city));
    }

    @Test
    public void showsEachTabForTheCityAndFollowsTheCityChange() {
        Fixtures.traveller("needtoknow@example.com", "Tess", "").optString("Token");
        NeedToKnowActivity screen = Robolectric.buildActivity(NeedToKnowActivity.class,
                new Intent().putExtra("data", Trips.city(14, "London", "United Kingdom"))).setup().get();
        TestServer.await(() -> tab(screen, 0).contains("999"));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // London shows four tabs, and the third tab (index 2) carries the money label.
        assertEquals(4, tabs.getTabCount());
        assertEquals(screen.getString(R.string.label_money), tabs.getTabAt(2).getText().toString());
        assertTrue(tab(screen, 1).contains("Oxford Street"));
        assertTrue(tab(screen, 2).contains("pound sterling"));
        assertTrue(tab(screen, 3).contains("drives on the left"));

        pickCity(screen, "Del", "Delhi, India");
        // Delhi has no travel information, so the message replaces the HTML. Checking both the
        // first and the last tab shows that every tab follows the change.
        TestServer.await(() -> tab(screen, 0).contains("There is no travel information for Delhi yet."));
        assertTrue(tab(screen, 3).contains("There is no travel information for Delhi yet."));

        pickCity(screen, "Par", "Paris, France");
        // Switching from a city with no information to Paris must bring the HTML back. This
        // includes tab 3, which had just shown the message.
        TestServer.await(() -> tab(screen, 2).contains("euro"));
        assertTrue(tab(screen, 3).contains("metro tickets"));
    }
}
