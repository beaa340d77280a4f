/*
 * Checks SelectDateActivity as a range or single-day picker: what it shows, which taps start or
 * end a range, and the result it returns as millis strings in the startTime and endTime extras.
 * Other tests cover the termId check against SchoolServer and the isFromFlutter mode that logs the
 * range under the FlutterBoost tag. The rest cover dots on days with a class's courses, and preset
 * or blocked days passed in the Intent.
 */
package com.wellalio.education;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.maning.calendarlibrary.model.DateScopeBean;
import com.wellalio.education.ui.SelectDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectDateActivityTest extends ScreenTestBase {

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(SelectDateActivity.class, intent).setup().get();
    }

    /**
     * Taps the start day and the end day, then clicks confirm through click, so a result set on
     * confirm can be read at once.
     */
    private Activity pickAndConfirm(Intent intent, int from, int to) {
        Activity activity = open(intent);
        tapDay(activity, day(from));
        tapDay(activity, day(to));
        click(activity.findViewById(R.id.btn_confirm));
        return activity;
    }

    private static String result(Activity activity, String name) {
        // Result extras are millis strings, so they are compared with day(n) + "".
        return shadowOf(activity).getResultIntent().getStringExtra(name);
    }

    @Test
    public void rangePickReturnsStartAndEnd() {
        Activity activity = pickAndConfirm(new Intent(), 1, 3);
        assertEquals("日期选择", activity.getTitle());
        // Days 1 to 3 count both ends, so the count is 3. The returned end is day(4) - 1000, the
        // last second of day 3.
        assertEquals("共计\n3天", text(activity, R.id.tv_time));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(day(1) + "", result(activity, "startTime"));
        assertEquals(day(4) - 1000 + "", result(activity, "endTime"));
    }

    @Test
    public void singleDayReturnsTheTappedDayAtOnce() {
        Activity activity = open(new Intent().putExtra("singleDay", true));
        assertEquals(View.GONE, activity.findViewById(R.id.infoHeadLay).getVisibility());
        tapDay(activity, day(2));
        // In single-day mode one tap finishes the screen, with no confirm.
        assertTrue(activity.isFinishing());
        assertEquals(day(2) + "", result(activity, "startTime"));
    }

    @Test
    public void termEditAsksBeforeDroppingCoursesAndStaysOnRefusal() throws Exception {
        // The term covers days 0 to 30, with one course on day 20.
        String termId = server.addTerm("c1", day(0), day(30));
        server.addCourse(termId, "数学", "r1", "t1", day(20), day(20) + HOUR);
        Activity activity = pickAndConfirm(new Intent().putExtra("termId", termId), 1, 10);
        // The check goes to the server, so the dialog appears only after await.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The count is 1 because the day-20 course lies outside the new days 1 to 10.
        assertEquals("修改学期将删除1节已排学期课程,确定需要修改吗？", shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // OK returns the picked start.
        assertEquals(day(1) + "", result(activity, "startTime"));

        Activity refused = pickAndConfirm(new Intent().putExtra("termId", "none"), 1, 10);
        // For an unknown term, the server's message is shown as a toast and the screen stays open.
        await(() -> "学期不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }

    @Test
    public void flutterCallerGetsTheRangeAsAnEvent() {
        // Past days -3 to -1 are picked here.
        pickAndConfirm(new Intent().putExtra("isFromFlutter", true), -3, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The logged map has yyyy-MM-dd dates, with endDate written before startDate.
        assertEquals("DZMessageChannel {selectDate={endDate=" + format.format(day(-1)) + ", startDate="
                + format.format(day(-3)) + "}}", ShadowLog.getLogsForTag("FlutterBoost").get(0).msg);
        tapDay(open(new Intent().putExtra("isFromFlutter", true).putExtra("singleDay", true)), day(-2));
        // The second entry comes from the single-day screen, which sends the tapped day as its end
        // date.
        assertTrue(ShadowLog.getLogsForTag("FlutterBoost").get(1).msg.contains("endDate=" + format.format(day(-2))));
    }

    @Test
    public void blueDotsShowOnCourseDays() throws Exception {
        // Class c1 gets a course on day 1 from 01:00 to 02:00.
        server.addCourse(server.addTerm("c1", day(0), day(30)), "数学", "r1", "t1", day(1) + HOUR, day(1) + 2 * HOUR);
        Activity activity = open(new Intent().putExtra("classId", "c1"));
        // Dots depend on a server answer, so the test waits. The course day's cell text is
        // expected to end with "•", and day 2's is not.
        await(() -> cell(activity, day(1)).getText().toString().endsWith("•"));
        assertFalse(cell(activity, day(2)).getText().toString().endsWith("•"));
    }

    @Test
    public void extrasPreselectAndBlockDays() {
        DateScopeBean blocked = new DateScopeBean();
        blocked.setStartTime(day(5));
        // The blocked scope runs from day 5 00:00 to day 6 01:00.
        blocked.setEndTime(day(6) + HOUR);
        Activity activity = open(new Intent().putExtra("startTime", day(2)).putExtra("endTime", day(4))
                .putExtra("invalid_scope", new ArrayList<>(Collections.singletonList(blocked))));
        // The preset days 2 to 4 count as 3 days.
        assertEquals("共计\n3天", text(activity, R.id.tv_time));
        View confirm = activity.findViewById(R.id.btn_confirm);
        tapDay(activity, day(-1)); // past: no start
        tapDay(activity, day(1));
        tapDay(activity, day(7)); // over the blocked days: starts again
        // Day 7 became a new start with no end, so confirm stays off.
        assertFalse(confirm.isClickable());
        tapDay(activity, day(5)); // blocked: no start
        tapDay(activity, day(8));
        // Days 7 and 8 make 2 days.
        assertEquals("共计\n2天", text(activity, R.id.tv_time));
        assertTrue(confirm.isClickable());
        tapDay(activity, day(9));
        // A tap after a full range starts a new one, so confirm turns off again.
        assertFalse(confirm.isClickable());
    }
}
