/*
 * Base class for the Robolectric tests of this app. Before each test it resets Picasso and
 * recreates its provider; launch resolves the launcher intent and starts MainActivity through
 * start, which records every controller for teardown. tap clicks a view by exact text, idle
 * advances the paused main looper by 200 ms, and idleUntilDrawn mixes real sleeps with idle until
 * an image arrives.
 */
package com.cyrivan.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would: Picasso's provider first, then the manifest's launcher
 * activity. Every activity a test starts is destroyed after it, which clears MainActivity.list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Controllers in start order; a test that destroys one early must also remove it here, or it
     * is destroyed a second time in destroyActivities.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Robolectric quits Picasso's threads after each test, so the next test starts a new Picasso
     * as a new process would.
     */
    @Before
    public void createPicassoProvider() {
        // Otherwise Picasso would keep handing out the previous test's instance, whose threads
        // have been stopped.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyrivan.wallpapershd.com.squareup.picasso");
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyrivan.wallpapershd");
        // Fails early if the manifest's launcher entry stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, intent);
        idle();
        return activity;
    }

    /** Clicks the view of the activity whose text is word, as a tap does. */
    static View tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // The search matches case-insensitive substrings, so "Save" could also find "Saved"; the
        // loop below keeps only an exact match.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (word.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return view;
            }
        }
        throw new AssertionError("no button " + word);
    }

    static void idle() {
        // Moves simulated time forward 200 ms and runs every task due by then, including short
        // postDelayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Picasso decodes on its own threads, in real time, and posts the result to the main looper.
     */
    static void idleUntilDrawn(ImageView view) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five real seconds; on timeout it returns
        // quietly and the caller asserts the drawable itself.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
