/*
 * Checks where the splash screen goes once it is touched, based on the stored token and user type:
 * the welcome screen without a session, and a different home screen for each of the two user
 * types.
 */
package com.taltador.activity;

import android.content.Intent;
import android.view.MotionEvent;

import com.taltador.Utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Stores the session values, opens the splash, sends a single ACTION_DOWN touch to move it on,
     * and returns the class name of the activity it started.
     */
    private String next(String token, String userType) {
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), "Token", token);
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), "UserType", userType);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent started = shadowOf(splash).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void opensWelcomeWithoutSessionAndEachSidesHomeWithOne() {
        // An empty token leads to WelcomeActivity; with a token, user type "1" opens HomeActivity
        // and "2" opens DashBoardActivity.
        assertEquals(WelcomeActivity.class.getName(), next("", ""));
        assertEquals(HomeActivity.class.getName(), next("token-1", "1"));
        assertEquals(DashBoardActivity.class.getName(), next("token-2", "2"));
    }
}
