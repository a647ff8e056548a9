/*
 * Checks that the share button of ReferNEarnActivity opens a system chooser wrapping a plain-text
 * send intent. The text of that intent is the share string filled with the name stored in shared
 * preferences under "Name".
 */
package com.taltador.activity;

import android.content.Intent;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferNEarnActivityTest {

    @Test
    public void shareSendsTheInviteWithTheUsersName() {
        TestServer.start();
        // The name is stored before the activity is built, and the expected share text is
        // formatted with the same name.
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), "Name", "Rita");
        ReferNEarnActivity screen = Robolectric.buildActivity(ReferNEarnActivity.class).setup().get();
        screen.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(screen.getString(R.string.label_share_content, "Rita"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
