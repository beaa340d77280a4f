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
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the school server stand-in around each test, and helps to tap and read the screens.
 */
public abstract class ScreenTestBase {
    protected static final long DAY = 24 * 60 * 60 * 1000L;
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
     * Idles the main Looper until the condition holds, for at most five seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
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
     * Taps the calendar cell of the day (00:00 millis), going to later months when it is not shown.
     */
    protected static void tapDay(Activity activity, long day) {
        View root = activity.getWindow().getDecorView();
        View cell;
        while ((cell = find(root, v -> Long.valueOf(day).equals(v.getTag()))) == null) {
            View next = find(root, v -> v instanceof TextView && "下个月".contentEquals(((TextView) v).getText()));
            assertNotNull("day not shown", next);
            next.performClick();
        }
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
