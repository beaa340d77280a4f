/*
 * Base for the Robolectric screen tests. A SchoolServer runs around each test, and static helpers
 * build day timestamps, wait for asynchronous answers, search view trees, tap calendar cells and
 * read text. Day values are local midnights counted from today, so the same numbers serve as
 * millis for the server and for screen extras. click runs the main Looper after the click, but
 * tapDay does not.
 */
package com.wellalio.education;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellalio.education.server.SchoolServer;
import com.wellalio.education.uitls.DateUtils;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

// Runs the server stand-in around each test; taps and reads the screens.
public abstract class ScreenTestBase {
    protected static final long HOUR = 60 * 60 * 1000L, MINUTE = 60 * 1000L;
    /**
     * JUnit makes one test instance per test method, so each test gets its own server.
     */
    protected final SchoolServer server = new SchoolServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected static long day(int days) {
        // day(1) is tomorrow's 00:00 local time, and day(-1) is yesterday's.
        return DateUtils.getTimeStart(String.valueOf(System.currentTimeMillis())) + days * 24 * HOUR;
    }

    // Runs the main Looper, its clock following the real one, until the condition holds (5 s at most).
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // The limit is 250 rounds of 20 ms.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 250) {
                fail("timed out");
            }
            // The real sleep gives OkHttp's threads time to answer. idleFor then runs what they
            // posted to the main Looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    protected static View find(View view, Predicate<View> match) {
        // Searches depth-first: a matching view wins before its children, otherwise children are
        // tried in order and the first hit is returned. match can run several times on one view,
        // so it must have no side effects.
        for (int i = 0; !match.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return match.test(view) ? view : null;
    }

    protected static View withText(View root, String text) {
        // contentEquals compares the characters, so styled text matches too.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    // The calendar cell of the day; a month calendar is moved forward until it shows it.
    protected static TextView cell(Activity activity, long day) {
        View root = activity.getWindow().getDecorView(), cell;
        // The tag must be a Long equal to the day, since an Integer tag never equals a Long.
        while ((cell = find(root, v -> Long.valueOf(day).equals(v.getTag()))) == null) {
            View next = withText(root, "下个月");
            assertNotNull("day not shown", next);
            // The calendar only moves forward, so a day before the first month shown ends in the
            // "day not shown" assert.
            next.performClick();
        }
        return (TextView) cell;
    }

    protected static void tapDay(Activity activity, long day) {
        cell(activity, day).performClick();
    }

    protected static void click(View view) {
        view.performClick();
        // Idling runs posted work, such as dialog button actions, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
