/*
 * Drives the CourseTime screen under Robolectric. Each test opens it with a CourseParam, a course
 * and a term, moves the time ruler, picks a duration and a day, then checks the times shown, the
 * clash state and the times written back into the param. open registers the term with
 * SchoolServer, so class c1's first term is the one passed as currentTerm. Clash checks answer
 * asynchronously, so those tests wait with await.
 */
package com.wellalio.education;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wellalio.education.bean.CourseParam;
import com.wellalio.education.bean.ScheduleBean;
import com.wellalio.education.ui.schedule.CourseTime;
import com.zjun.widget.TimeRuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseTimeTest extends ScreenTestBase {
    /**
     * When courseJson is null, Gson returns null, so the screen opens with no course.
     */
    private Activity open(CourseParam param, String courseJson, long termStart, long termEnd) {
        server.addTerm("c1", termStart, termEnd);
        return Robolectric.buildActivity(CourseTime.class, new Intent().putExtra("param", param)
                .putExtra("courseBean", new Gson().fromJson(courseJson, ScheduleBean.class))
                .putExtra("currentTerm", server.classesBean("c1").getTerms().get(0))).setup().get();
    }

    private static CourseParam param(String json) {
        return new Gson().fromJson(json, CourseParam.class);
    }

    /**
     * The ruler takes seconds since midnight, so 10:03 is 36180.
     */
    private static void setRuler(Activity activity, int hour, int minute) {
        ((TimeRuleView) activity.findViewById(R.id.timeRuler)).setCurrentTime(hour * 3600 + minute * 60);
    }

    @Test
    public void picksDayStartAndDuration() {
        CourseParam param = new CourseParam();
        // The term spans days 1 and 2: it ends one second before day 3 begins.
        Activity activity = open(param, null, day(1), day(3) - 1000);
        // A new param is expected to open at 09:00 with a 30-minute span.
        assertEquals("09:00～09:30", text(activity, R.id.course_time_tv_rulre));
        View confirm = activity.findViewById(R.id.btn_confirm);
        tapDay(activity, day(0)); // outside the term
        assertFalse(confirm.isClickable());
        tapDay(activity, day(1));
        assertTrue(confirm.isClickable());
        setRuler(activity, 10, 3);
        // Setting 10:03 is expected to read 10:05 while keeping the 30 minutes.
        assertEquals("10:05～10:35", text(activity, R.id.course_time_tv_rulre));
        click(activity.findViewById(R.id.course_time_btn_duration));
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) find(wheel.getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(8);
        click(wheel.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("45分钟", text(activity, R.id.course_time_tv_duration));
        assertEquals("10:05～10:50", text(activity, R.id.course_time_tv_rulre));
        click(activity.findViewById(R.id.btn_confirm));
        // 605 minutes after day 1's 00:00 is 10:05, and 650 minutes is 10:50, so confirm writes
        // the day plus the ruler time as millis strings.
        assertEquals(String.valueOf(day(1) + 605 * MINUTE), param.getStartTime());
        assertEquals(String.valueOf(day(1) + 650 * MINUTE), param.getEndTime());
    }

    @Test
    public void conflictCheckListsAnotherClashingCourse() throws Exception {
        // The course is in room r1 with teacher t1, from 10:00 to 11:00 tomorrow.
        CourseParam param = param("{room:{_id:'r1'},teacherList:[{_id:'t1'}],startTime:'" + (day(1) + 10 * HOUR)
                + "',endTime:'" + (day(1) + 11 * HOUR) + "'}");
        Activity activity = open(param, "{_id:'course2'}", day(0), day(3));
        server.addCourse("term1", "本课", "r1", "t1", day(1) + 10 * HOUR, day(1) + 11 * HOUR);
        // This course shares teacher t1 but not the room, and runs 10:30 to 12:00.
        server.addCourse("term1", "数学", "r2", "t1", day(1) + 10 * HOUR + 30 * MINUTE, day(1) + 12 * HOUR);
        setRuler(activity, 10, 30);
        // At 10:30 the state is expected to read the clash text, with only the course named 数学
        // listed.
        await(() -> "异常".equals(text(activity, R.id.tv_state)));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(withText(list, "数学"));
        // From 13:00 the slot starts after both courses end.
        setRuler(activity, 13, 0);
        await(() -> "正常".equals(text(activity, R.id.tv_state)));
        // Opened without a course or a term, the same param is expected to show a clash too.
        Activity noTerm = Robolectric.buildActivity(CourseTime.class, new Intent().putExtra("param", param)).setup().get();
        await(() -> "异常".equals(text(noTerm, R.id.tv_state)));
    }

    @Test
    public void editedCourseOpensAtItsOwnTime() {
        Activity activity = open(param("{startTime:'" + (day(1) + 10 * HOUR) + "',endTime:'" + (day(1) + 10 * HOUR
                + 45 * MINUTE) + "'}"), "{_id:'course1'}", day(0), day(3));
        // A param with times opens at them: 10:00 to 10:45 gives 45 minutes.
        assertEquals("45分钟", text(activity, R.id.course_time_tv_duration));
        assertEquals("10:00～10:45", text(activity, R.id.course_time_tv_rulre));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_1).getVisibility());
    }

    @Test
    public void refusesNoParamPastAndLateStarts() {
        // With no extras, the screen shows a toast and finishes at once.
        Activity none = Robolectric.buildActivity(CourseTime.class, new Intent()).setup().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        CourseParam param = new CourseParam();
        Activity activity = open(param, null, day(0), day(3));
        tapDay(activity, day(0));
        // Today at 00:00 has already passed, so confirm is refused.
        setRuler(activity, 0, 0);
        click(activity.findViewById(R.id.btn_confirm));
        assertEquals("选择的上课时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        tapDay(activity, day(1));
        setRuler(activity, 22, 0);
        click(activity.findViewById(R.id.btn_confirm));
        assertEquals("不能添加晚上10点之后的课程", ShadowToast.getTextOfLatestToast());
        // Neither refusal writes into the param.
        assertNull(param.getStartTime());
    }
}
