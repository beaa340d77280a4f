/*
 * Lets the user set a course's date, start time and length, checks the slot for room and teacher
 * clashes, and passes the result on to the course-add screen. loadData fills the calendar, ruler
 * and duration from the CourseParam extra. Calendar taps and ruler stops (debounced through
 * mHandler) both end in notifyButton, which enables confirm and calls courseConflict when the date
 * is no earlier than today. Times are kept as seconds since midnight in startTime and endTime, and
 * are added as milliseconds to select_date whenever an absolute timestamp is needed. Confirm
 * writes those timestamps back into param and routes to CourseAdd.
 */
package com.wellalio.education.ui.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.wellalio.education.R;
import com.wellalio.education.base.BaseActivity;
import com.wellalio.education.base.BaseApplication;
import com.wellalio.education.bean.CourseConflictBean;
import com.wellalio.education.bean.CourseParam;
import com.wellalio.education.bean.ScheduleBean;
import com.wellalio.education.bean.SemesterBean;
import com.wellalio.education.bean.TeacherListBean;
import com.wellalio.education.config.ToolBarConfig;
import com.wellalio.education.listener.OnStringBackListener;
import com.wellalio.education.print.LogUtils;
import com.wellalio.education.print.ToastUtil;
import com.wellalio.education.ui.dialog.DialogWheel;
import com.wellalio.education.ui.schedule.adapter.CourseConflictAdapter;
import com.wellalio.education.uitls.DateUtils;
import com.wellalio.education.uitls.ScreenUtil;
import com.wellalio.education.view.pulltorefresh.MyRecyclerView;
import com.maning.calendarlibrary.MNCalendar;
import com.maning.calendarlibrary.listeners.OnCalendarItemClickListener;
import com.zjun.widget.TimeRuleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/App/Schedule/CourseTime")
public class CourseTime extends BaseActivity implements View.OnClickListener {

    private TextView btn_confirm;
    private TimeRuleView timeRuler;

    private MNCalendar calendar;
    private MyRecyclerView recyclerView;

    /**
     * Day picked on the calendar; its millisecond value is the base that the second offsets in
     * startTime and endTime are added to.
     */
    private Date select_date;
    private CourseParam param;
    private ScheduleBean courseBean;
    private SemesterBean currentTerm;

    /**
     * Midnight of today in milliseconds, set in loadData; a select_date below it disables the
     * confirm button.
     */
    private long currentTime;
    private CourseConflictAdapter adapter_conflict;

    private List<TimeRuleView.TimePart> timePartList = new ArrayList<>();
    private List<String> list_time = new ArrayList<>();

    /**
     * Course length in seconds; 1800 is 30 minutes until loadData or the duration dialog changes
     * it.
     */
    private int offset_time = 1800;
    /**
     * Start and end of the highlighted slot in seconds since midnight, e.g. 32400 and 34200 for
     * 09:00–09:30 with the default length.
     */
    private int startTime, endTime;

    private List<CourseConflictBean> list_conflict = new ArrayList<>();

    private static final int MSG_SEARCH = 1;
    /**
     * Last snapped ruler value in seconds. 999999 is above the 86400 seconds of a day, so no real
     * position can equal it and the next finish callback is always processed.
     */
    private int lastTimeValue = 999999;
    /**
     * Receives the delayed MSG_SEARCH messages; whichever message survives the 200 ms debounce
     * re-evaluates the button and the conflicts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeChangedFinish(lastTimeValue);
        }
    };

    @Override
    protected ToolBarConfig getToolBarConfig(Bundle savedInstanceState) {
        ToolBarConfig config = new ToolBarConfig();
        config.title = "上课时间";
        return config;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_confirm = findViewById(R.id.btn_confirm);
        timeRuler = findViewById(R.id.timeRuler);
        calendar = findViewById(R.id.calendar);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void viewLoaded(Bundle savedInstanceState) {
        recyclerView.setVertical();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addVerticalItemDecoration(BaseApplication.getResColor(R.color.colorTransparent),
                ScreenUtil.getPxByDp(20));

        adapter_conflict = new CourseConflictAdapter(list_conflict);
        recyclerView.setAdapter(adapter_conflict);

        btn_confirm.setOnClickListener(this);
        findViewById(R.id.course_time_btn_duration).setOnClickListener(this);

        calendar.setOnCalendarItemClickListener(new OnCalendarItemClickListener() {
            @Override
            public void onClick(Date date) {
                select_date = date;
                notifyButton();
            }

            @Override
            public void onLongClick(Date date) {

            }
        });

        timeRuler.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(int timeScroll) {

            }

            @Override
            public void onTimeChangedFinish(int timeScroll) {
                // Skips a repeated stop at the same position, which would otherwise rerun the
                // conflict request.
                if (lastTimeValue == timeScroll)
                    return;

                // snap to the nearest 5 minutes
                int remainder = timeScroll % 300;
                // Halves round down: with timeScroll 32560 the remainder is 160, which is over
                // 150, so it rounds up to 32700 (09:05); a remainder of exactly 150 rounds down.
                int lastTime = remainder > 150 ?
                        timeScroll - remainder + 300 : timeScroll - remainder;

                lastTimeValue = lastTime;

                String start = TimeRuleView.formatTimeHHmm(lastTime);
                // The end label adds the current duration, so 32700 with 1800 shows 09:05～09:35.
                String end = TimeRuleView.formatTimeHHmm(offset_time + lastTime);

                setText(R.id.course_time_tv_rulre, String.format("%s～%s", start, end));

                // Only one highlighted block is shown: the list is cleared and rebuilt with the
                // new slot before it is handed to the ruler.
                timePartList.clear();
                TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                startTime = lastTime;
                endTime = lastTime + offset_time;
                timePart.startTime = startTime;
                timePart.endTime = endTime;
                timePart.color = "#19003DFF";
                timePartList.add(timePart);

                timeRuler.setTimePartList(timePartList);

                if (mHandler == null)
                    return;

                // Dropping a queued search before posting a new one means that rapid stops within
                // 200 ms trigger a single conflict check.
                if (mHandler.hasMessages(MSG_SEARCH)) {
                    mHandler.removeMessages(MSG_SEARCH);
                }

                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 200);
            }
        });

    }

    /**
     * Debounced end of a ruler stop. The argument is only logged; the work happens in
     * notifyButton, using the fields that the ruler callback already updated.
     */
    private void timeChangedFinish(int timeScroll) {
        LogUtils.logChat("onTimeChangedFinish:" + timeScroll);

        notifyButton();
    }


    @Override
    protected void loadData(Bundle savedInstanceState) {
        // All three objects come from intent extras. Only param is required; courseBean marks an
        // existing course being edited, and currentTerm bounds the calendar.
        param = (CourseParam) getIntent().getSerializableExtra("param");
        courseBean = (ScheduleBean) getIntent().getSerializableExtra("courseBean");
        currentTerm = (SemesterBean) getIntent().getSerializableExtra("currentTerm");

        if (param == null) {
            ToastUtil.show(R.string.tips_error);
            baseFinish();
            return;
        }

        if (currentTerm != null) {
            // Term start and end are millisecond strings; a non-numeric value throws
            // NumberFormatException here.
            calendar.setCalendarClickInterval(Long.parseLong(currentTerm.getStartTime()),
                    Long.parseLong(currentTerm.getEndTime()));
        }

        list_time.clear();
        // 24 wheel entries, from 5 to 120 minutes in steps of 5, which the duration dialog
        // callback parses back into seconds.
        for (int i = 5; i <= 120; i += 5) {
            list_time.add(String.format("%d分钟", i));
        }

        if (!TextUtils.isEmpty(param.getStartTime())
                && !TextUtils.isEmpty(param.getEndTime())) {
            // With saved times, the calendar and ruler open on the saved slot; the day comes from
            // the day-start of the start timestamp.
            select_date = new Date(DateUtils.getTimeStart(param.getStartTime()));
            calendar.setSelectDate(select_date);

            long start_time = Long.parseLong(param.getStartTime());
            long end_time = Long.parseLong(param.getEndTime());

            // Duration in seconds from the saved span, e.g. 2,700,000 ms gives 2700 s and the
            // label 45分钟.
            offset_time = (int) ((end_time - start_time) / 1000);
            setText(R.id.course_time_tv_duration, String.format("%d分钟", offset_time / 60));

            // Formatting the start as yyyy/MM/dd and parsing it back drops the time of day, so
            // start minus this midnight is the ruler position; 09:30 gives 34200.
            long current = Long.parseLong(DateUtils.ToUnixDate(DateUtils.getRuleTime(param.getStartTime(),
                    "yyyy/MM/dd"), "yyyy/MM/dd"));
            timeRuler.setCurrentTime((int) ((start_time - current) / 1000));
        } else {
            // Without saved times the ruler opens at 09:00, which is 32400 seconds.
            timeRuler.setCurrentTime(9 * 60 * 60);
        }

        //0点
        // Today's midnight in milliseconds. notifyButton compares against this, so any time today
        // still enables the button.
        currentTime = Long.parseLong(DateUtils.ToUnixDate(DateUtils.getRuleTime(
                String.valueOf(System.currentTimeMillis()), "yyyy/MM/dd"), "yyyy/MM/dd"));

        // Both views follow the same test: they are shown only when a courseBean is being edited.
        setVisibility(R.id.view_1, courseBean == null ? View.GONE : View.VISIBLE);
        setVisibility(R.id.view_2, courseBean != null ? View.VISIBLE : View.GONE);

        notifyButton();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_course_time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Absolute start of the lesson: seconds since midnight times 1000, plus the chosen
                // day. courseConflict uses the same sum.
                long start = (startTime * 1000L) + select_date.getTime();

                if (start <= System.currentTimeMillis()) {
                    ToastUtil.show("选择的上课时间不能早于当前时间");
                    return;
                }

                // 79200 seconds is 22:00; a start at or after it is rejected, even though the end
                // may still run past it.
                if (startTime >= (22 * 60 * 60)) {
                    ToastUtil.show("不能添加晚上10点之后的课程");
                    return;
                }

                param.setStartTime(String.valueOf((startTime * 1000L) + select_date.getTime()));
                param.setEndTime(String.valueOf((endTime * 1000L) + select_date.getTime()));

                // CLEAR_TOP returns to a CourseAdd already in the task instead of stacking a new
                // one, and carries the updated param.
                ARouter.getInstance().build("/App/Schedule/CourseAdd")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .withSerializable("param", param)
                        .navigation(getContext());
                break;
            case R.id.course_time_btn_duration:
                DialogWheel dialog = new DialogWheel(getContext(),
                        getViewText(R.id.course_time_tv_duration),
                        list_time.toArray(new String[list_time.size()]),
                        new OnStringBackListener() {
                            @Override
                            public void onStringBack(String s) {
                                // Turns the chosen label back into seconds: 45分钟 becomes 45, then
                                // 2700.
                                offset_time = Integer.parseInt(s.replace("分钟", ""));
                                offset_time *= 60;
                                setText(R.id.course_time_tv_duration, s);

                                // Resetting the sentinel stops the next ruler stop at an unchanged
                                // position from being skipped, so the slot end and the conflicts
                                // are recomputed with the new length.
                                lastTimeValue = 999999;
                                timeRuler.computeScroll();
                            }
                        });
                dialog.show();
                break;
        }
    }


    private void notifyButton() {
        // A date counts only if it is on or after today's midnight; only then does a conflict
        // check start.
        boolean enable = select_date != null
                && select_date.getTime() >= currentTime;

        if (enable) {
            courseConflict();

            btn_confirm.setClickable(true);
            btn_confirm.setAlpha(1F);
        } else {
            btn_confirm.setClickable(false);
            btn_confirm.setAlpha(0.3F);
        }
    }

    private void courseConflict() {
        // Gathers the room, the absolute start and end (the same sums the confirm button uses) and
        // the non-null teacher ids for the request.
        String roomId = param.getRoom() == null ? null : param.getRoom().get_id();
        String startTime = String.valueOf((CourseTime.this.startTime * 1000L) + select_date.getTime());
        String endTime = String.valueOf((CourseTime.this.endTime * 1000L) + select_date.getTime());

        List<String> teacherId = new ArrayList<>();
        if (param.getTeacherList() != null) {
            for (TeacherListBean teacher : param.getTeacherList()) {
                if (teacher == null)
                    continue;

                teacherId.add(teacher.get_id());
            }
        }

        // With no room, no teacher or a zero-length slot there is nothing to check, so the state
        // reads as no conflict and no request is sent.
        if (TextUtils.isEmpty(roomId)
                || TextUtils.isEmpty(startTime)
                || TextUtils.equals(startTime, endTime)
                || TextUtils.isEmpty(endTime)
                || teacherId.isEmpty()) {
            conflictState(false);
            return;
        }

        cancelHttpRequest();

        ViewModelProviders.of(CourseTime.this)
                .get(ScheduleViewModel.class)
                .courseConflict(roomId, startTime, endTime, currentTerm == null ? null : currentTerm.get_id(), teacherId)
                .observe(CourseTime.this, new Observer<List<CourseConflictBean>>() {
                    @Override
                    public void onChanged(List<CourseConflictBean> conflictBeans) {
                        dismissLoading();

                        // The list is rebuilt on every answer; a null result leaves it empty,
                        // which reads as no conflict.
                        list_conflict.clear();

                        if (conflictBeans != null) {
                            for (CourseConflictBean conflictBean : conflictBeans) {
                                // An entry carrying the edited course's own id is skipped. The
                                // break keeps only the first other clash, so the list holds at
                                // most one item.
                                if (courseBean != null
                                        && TextUtils.equals(courseBean.get_id(), conflictBean.get_id())) {
                                    continue;
                                }

                                list_conflict.add(conflictBean);
                                break;
                            }
                        }

                        if (list_conflict == null || list_conflict.isEmpty()) {
                            conflictState(false);
                        } else {
                            conflictState(true);
                        }

                        adapter_conflict.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sets the state label: red text for a clash, the blue colour resource otherwise.
     */
    private void conflictState(boolean conflict) {
        if (conflict) {
            setText(R.id.tv_state, "异常");
            setTextColor(R.id.tv_state, Color.parseColor("#EF4C4F"));
        } else {
            setText(R.id.tv_state, "正常");
            setTextColorRes(R.id.tv_state, R.color.color_blue);
        }
    }
}
