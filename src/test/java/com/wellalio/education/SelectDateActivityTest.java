package com.wellalio.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

    private Activity pickAndConfirm(Intent intent, int from, int to) {
        Activity activity = open(intent);
        tapDay(activity, day(from));
        tapDay(activity, day(to));
        click(activity, R.id.btn_confirm);
        return activity;
    }

    @Test
    public void rangePickReturnsStartAndEnd() {
        Activity activity = open(new Intent());
        assertEquals("日期选择", activity.getTitle());
        tapDay(activity, day(1));
        tapDay(activity, day(3));
        assertEquals("共计\n3天", text(activity, R.id.tv_time));
        click(activity, R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(String.valueOf(day(1)), shadowOf(activity).getResultIntent().getStringExtra("startTime"));
        assertEquals(String.valueOf(day(4) - 1000), shadowOf(activity).getResultIntent().getStringExtra("endTime"));
    }

    @Test
    public void singleDayReturnsTheTappedDayAtOnce() {
        Activity activity = open(new Intent().putExtra("singleDay", true));
        assertEquals(View.GONE, activity.findViewById(R.id.infoHeadLay).getVisibility());
        tapDay(activity, day(2));
        assertTrue(activity.isFinishing());
        assertEquals(String.valueOf(day(2)), shadowOf(activity).getResultIntent().getStringExtra("startTime"));
    }

    @Test
    public void termEditAsksBeforeDroppingCourses() throws Exception {
        String termId = server.addTerm("c1", day(0), day(30));
        server.addCourse(termId, "数学", "r1", "t1", day(20), day(20) + HOUR);
        Activity activity = pickAndConfirm(new Intent().putExtra("termId", termId), 1, 10);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改学期将删除1节已排学期课程,确定需要修改吗？", shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(String.valueOf(day(1)), shadowOf(activity).getResultIntent().getStringExtra("startTime"));
    }

    @Test
    public void termEditRefusalShowsTheMessageAndStays() throws Exception {
        Activity activity = pickAndConfirm(new Intent().putExtra("termId", "none"), 1, 10);
        await(() -> "学期不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flutterCallerGetsTheRangeAsAnEvent() {
        pickAndConfirm(new Intent().putExtra("isFromFlutter", true), -3, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String event = ShadowLog.getLogsForTag("FlutterBoost").get(0).msg;
        assertTrue(event, event.startsWith("DZMessageChannel {selectDate={")
                && event.contains("startDate=" + format.format(day(-3)))
                && event.contains("endDate=" + format.format(day(-1))));
    }

    @Test
    public void blueDotsShowOnCourseDays() throws Exception {
        String termId = server.addTerm("c1", day(0), day(30));
        server.addCourse(termId, "数学", "r1", "t1", day(1) + 9 * HOUR, day(1) + 10 * HOUR);
        Activity activity = open(new Intent().putExtra("classId", "c1"));
        await(() -> cell(activity, day(1)).getText().toString().endsWith("•"));
        assertFalse(cell(activity, day(2)).getText().toString().endsWith("•"));
    }

    @Test
    public void extrasPreselectAndBlockDays() {
        DateScopeBean blocked = new DateScopeBean();
        blocked.setStartTime(day(5));
        blocked.setEndTime(day(6) + HOUR);
        Activity activity = open(new Intent().putExtra("startTime", day(2)).putExtra("endTime", day(4))
                .putExtra("invalid_scope", new ArrayList<>(Collections.singletonList(blocked))));
        assertEquals("共计\n3天", text(activity, R.id.tv_time));
        View confirm = activity.findViewById(R.id.btn_confirm);
        tapDay(activity, day(-1)); // past: no start
        tapDay(activity, day(1));
        tapDay(activity, day(7)); // over the blocked days: starts again
        assertFalse(confirm.isClickable());
        tapDay(activity, day(5)); // blocked: no start
        tapDay(activity, day(8));
        assertEquals("共计\n2天", text(activity, R.id.tv_time));
        assertTrue(confirm.isClickable());
    }
}
