/*
 * One test drives both the city search and the country search through pickThenType. The helper
 * types a prefix that yields exactly one suggestion and taps that suggestion. It then either
 * overwrites the field or leaves it as picked, and submits. Overwriting must keep the screen open
 * and show the matching select-valid toast. A pick left unchanged must finish with a CityData
 * extra naming the picked city.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.taltador.Fixtures;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.TestServer;
import com.taltador.beans.CityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The city and the country search screens: a suggestion picked goes back only while the field still shows it. */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    /** Types the start of a name, taps its one suggestion, types over it (unless typed is null) and submits. */
    private static void pickThenType(Activity screen, int field, String start, String typed) {
        AutoCompleteTextView box = screen.findViewById(field);
        // Typing waits until the field has an adapter, because without one the prefix could bring
        // up no suggestions.
        TestServer.await(() -> box.getAdapter() != null);
        box.setText(start);
        // Exactly one suggestion is required, so position 0 is surely the intended item.
        TestServer.await(() -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so the drop-down lays out its list. The list view is
        // reached through AutoCompleteTextView's private mPopup field, because the public API does
        // not expose it.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        // performItemClick on row 0 acts as the user's tap on the suggestion.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        if (typed != null) {
            box.setText(typed);
        }
        Screens.tap(screen.findViewById(R.id.btn_submit));
    }

    @Test
    public void aPickTypedOverIsRefusedAndAPickKeptGoesBack() {
        TestServer.start();
        Fixtures.traveller("search-city@example.com", "Tess", "");
        SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        // "Lond" leads to a pick that is then overwritten with "Manchester". Submitting is
        // refused: the screen stays open and shows the select-valid-city toast.
        pickThenType(city, R.id.et_city, "Lond", "Manchester");
        assertFalse(city.isFinishing());
        assertEquals(city.getString(R.string.select_valid_city), ShadowToast.getTextOfLatestToast());
        pickThenType(city, R.id.et_city, "Edin", null);
        // "Edin" is kept as picked, so the result intent carries the CityData for Edinburgh.
        assertEquals("Edinburgh", shadowOf(city).getResultIntent().<CityData>getParcelableExtra("CityData").getCityName());

        SearchCountryActivity country = Robolectric.buildActivity(SearchCountryActivity.class).setup().get();
        pickThenType(country, R.id.et_country, "Fra", "Germany");
        assertFalse(country.isFinishing());
        assertEquals(country.getString(R.string.select_valid_country), ShadowToast.getTextOfLatestToast());
    }
}
