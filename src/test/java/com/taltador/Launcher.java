/*
 * Runs the app one screen at a time. start builds the first activity, follow drains the main
 * looper and brings up whatever activity the current one launched, show prints the visible texts
 * and writes a fixed-size screenshot, and find picks the view to click next. The front activity is
 * the only state carried from step to step, so each click is searched for in the activity that
 * follow returned.
 */
package com.taltador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (README, "Start"): builds SplashActivity against the
 * server named by -Dtaltador.base_url, runs past the splash delay, then for each text given in
 * -Dtaltador.click (comma-separated) clicks the view showing it. After each step it prints the
 * activity in front and the texts on it, and writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread.sleep(3500);
        front = follow(front);
        show(front, 0);
        String clicks = System.getProperty("taltador.click", "");
        int step = 1;
        // An unset or empty property gives no clicks, and each text is trimmed before matching, so
        // "Log in, Next" also finds "Next".
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View target = find(front.getWindow().getDecorView(), text.trim());
            if (target == null) {
                System.out.println("No view shows \"" + text + "\"");
                // The first text with no matching view ends the run, so later texts are not tried
                // and no more screenshots are written.
                break;
            }
            target.performClick();
            front = follow(front);
            show(front, step++);
        }
    }

    /** Runs the main looper and brings up the activity the current one started, if any. */
    private static Activity follow(Activity current) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the activity started by the current one is followed; if the new activity starts yet
        // another during setup, that one is brought up only by the next call to follow.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            return current;
        }
        try {
            // The intent must name a component, because its class name is loaded by reflection and
            // must be an Activity subclass; the same intent is passed on so the new screen gets
            // its extras.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // Laying the decor view out at exactly 480 by 800 makes the drawing fill the bitmap of the
        // same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws; step 0 is the
        // screen shown after the splash.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen written to target/screen-" + step + ".png");
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so no text inside an invisible or gone group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // Matches a visible TextView whose whole text equals the wanted one, ignoring case, and
        // returns the first in depth-first order; unlike printTexts, it still searches the
        // children of a hidden group.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
