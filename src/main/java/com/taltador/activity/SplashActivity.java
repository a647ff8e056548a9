/*
 * Shows the splash layout and then sends the user to the next screen, either 3 seconds after start
 * or on the first touch, whichever comes first. A stored "Token" that is null or empty sends the
 * user to WelcomeActivity. With a token, the stored "UserType" chooses between HomeActivity and
 * DashBoardActivity. On Android O and later it also creates a NotificationHelper while the
 * "isChannelPrepared" flag is false.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.taltador.R;
import com.taltador.Utility.NotificationHelper;
import com.taltador.Utility.Utility;
import com.taltador.customview.Methods;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Methods {

    private int stepCount = 0;
    private Timer timer;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_splash);
        initView();
        // The helper is created only on Android O and later, and only while the stored flag is
        // false.
        if (!Utility.getSharedPreferencesBoolean(context, "isChannelPrepared") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationHelper(context);
        }
    }

    private void initView() {
        timer = new Timer();
        // The task runs on the Timer's background thread, while a touch calls the same method on
        // the main thread; this is why the method is synchronized.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startNextActivity();
            }
        }, 3000);

    }

    private synchronized void startNextActivity() {
        // Runs only once, whether triggered by the timer or by a touch, which also stops the timer
        if (stepCount == 0) {
            stepCount++;
            timer.cancel();
            if (Utility.getSharedPreferences(context, "Token") == null ||
                    Utility.getSharedPreferences(context, "Token").isEmpty()) {
                startActivity(new Intent(context, WelcomeActivity.class));
            } else {
                // A UserType of "1", the value sign-up sends for a buddy, opens HomeActivity; any
                // other value opens DashBoardActivity.
                if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1"))
                    startActivity(new Intent(context, HomeActivity.class));
                else
                    startActivity(new Intent(context, DashBoardActivity.class));
            }
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every touch, but once stepCount is 1 the method does nothing, so later touches
        // only reach the default handler.
        startNextActivity();
        return super.onTouchEvent(event);
    }
}
