/*
 * Checks that feedback sent from the feedback screen ends up in the server's store. The test signs
 * in by writing a token and user type to shared preferences, then picks a category from a material
 * dialog, types a message and saves from the menu. Finally it reads the last row of the server's
 * feedback table. findList walks the dialog's view tree to reach its list.
 */
package com.taltador.activity;

import android.app.Application;
import com.rey.material.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void travellersFeedbackIsKeptByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = TestServer.user("2", "fiona@example.com", "Fiona");
        // The token and user type go into shared preferences before the screen is built, so it
        // starts already signed in as this traveller.
        Utility.setSharedPreference(app, "Token", user.getString("Token"));
        Utility.setSharedPreference(app, "UserType", "2");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        screen.findViewById(R.id.txt_fd_category_name).performClick();
        // The category picker is a DialogFragment that is added asynchronously, so the test waits
        // until the fragment manager holds it.
        TestServer.await(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        android.app.Dialog picker = ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // The picker's ListView has no id known here, so it is found by searching from the decor
        // view.
        ListView items = findList(picker.getWindow().getDecorView());
        // The third item is picked, and the field is then expected to read Bug; getChildAt counts
        // only rows that are laid out.
        items.getChildAt(2).performClick();
        picker.findViewById(Dialog.ACTION_POSITIVE).performClick();
        TestServer.await(() -> "Bug".equals(((TextView) screen.findViewById(R.id.txt_fd_category_name)).getText().toString()));

        ((EditText) screen.findViewById(R.id.edt_fd_query_msg)).setText("The map does not load on my phone.");
        shadowOf(screen).clickMenuItem(R.id.save);
        TestServer.await(() -> TestServer.dialogText().contains("Thank you for your feedback."));
        List<JsonObject> kept = TestServer.server.store.table("feedback");
        // The newest entry is the last one in the table, so a store that already holds rows still
        // checks this submission.
        JsonObject last = kept.get(kept.size() - 1);
        assertEquals(user.getInt("Id"), last.get("UserId").getAsInt());
        assertEquals("Bug", last.get("Category").getAsString());
        assertEquals("The map does not load on my phone.", last.get("Description").getAsString());
    }

    /**
     * Searches depth first: the view itself if it is a ListView, otherwise the first match among
     * its children in order, or null if the tree has none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
