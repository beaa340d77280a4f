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

import org.junit.After;
import org.junit.Before;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the school server stand-in around each test, and taps and reads the screens.
 */
public abstract class ScreenTestBase {
    protected static final long HOUR = 60 * 60 * 1000L;
    protected final SchoolServer server = new SchoolServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * 00:00 of today plus the given days.
     */
    protected static long day(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis();
    }

    /**
     * Runs the main Looper, its clock following the real one, until the condition holds (5 s at most).
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 250) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The calendar cell of the day (00:00 millis); a month calendar is moved forward until it shows it.
     */
    protected static TextView cell(Activity activity, long day) {
        View root = activity.getWindow().getDecorView();
        View cell;
        while ((cell = find(root, v -> Long.valueOf(day).equals(v.getTag()))) == null) {
            View next = find(root, v -> v instanceof TextView && "下个月".contentEquals(((TextView) v).getText()));
            assertNotNull("day not shown", next);
            next.performClick();
        }
        return (TextView) cell;
    }

    protected static void tapDay(Activity activity, long day) {
        cell(activity, day).performClick();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
