/*
 * Tests that the welcome screen's version check opens the update dialog only when the server
 * reports a newer version. The test controls the version the server reports through a system
 * property. It limits the HTTP client to one request at a time, so that a later request finishing
 * proves the version check has also been answered.
 */
package com.taltador.activity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taltador.TestServer;
import com.taltador.Utility.CheckVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Closes any update dialog left open by an earlier test, so isOpen starts false.
        CheckVersion.close();
        // One request at a time, so the answers come back in the order they were asked.
        AjaxCallback.setNetworkLimit(1);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubserver.app_version");
        // Puts back a limit of four parallel requests so the single-request setting does not carry
        // over to other tests.
        AjaxCallback.setNetworkLimit(4);
        CheckVersion.close();
    }

    @Test
    public void updateDialogOpensOnlyWhenTheServersVersionIsNewer() {
        // The server now reports version "1", so the dialog is expected to stay closed.
        System.setProperty("stubserver.app_version", "1");
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        boolean[] answered = {false};
        // With a network limit of one, this request runs only after the version check, so its
        // callback shows that the check has been answered.
        new AQuery(welcome.get()).ajax(TestServer.url + "/mails", String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String mails, AjaxStatus status) {
                answered[0] = true;
            }
        });
        TestServer.await(() -> answered[0]);
        assertFalse(CheckVersion.isOpen());

        System.setProperty("stubserver.app_version", "2");
        // Pausing and resuming the screen repeats the check, this time against version "2", which
        // must open the dialog.
        welcome.pause().resume();
        TestServer.await(CheckVersion::isOpen);
    }
}
