/*
 * Picks a date range on a vertical calendar, either to create a new term for a class or to change
 * the class's current term. loadData requires classesId, finds the current term for the passed
 * timestamp, and turns each other term into an invalid scope for the calendar. Each range choice
 * goes through setShowDate, which stores the start and end as millisecond strings along with the
 * inclusive day count; notifyButton then enables confirm only when both ends are set. Confirm
 * calls semesterEdit when a current term exists and semesterCreate otherwise; on success it
 * returns to ScheduleManage and finishes.
 */
package com.wellalio.education.ui.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.wellalio.education.R;
import com.wellalio.education.api.ScheduleApi;
import com.wellalio.education.base.BaseActivity;
import com.wellalio.education.bean.ScheduleClassesListBean;
import com.wellalio.education.bean.SemesterBean;
import com.wellalio.education.config.ToolBarConfig;
import com.wellalio.education.okhttp.HttpListener;
import com.wellalio.education.print.ToastUtil;
import com.wellalio.education.uitls.DateUtils;
import com.wellalio.education.uitls.ScreenUtil;
import com.maning.calendarlibrary.MNCalendarVertical;
import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.maning.calendarlibrary.model.DateScopeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Headers;

@Route(path = "/App/Schedule/SemesterCreate")
public class SemesterCreate extends BaseActivity {

    private TextView btn_confirm;
    private MNCalendarVertical calendarVertical;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Millisecond timestamps as strings for the API, plus the inclusive day count; endTime is
     * cleared while a range is half chosen.
     */
    private String startTime, endTime, dayTotal;
    private String classesId;
    /**
     * Extra range from the class, passed to the calendar in edit mode; it is set to null when
     * either end is zero.
     */
    private DateScopeBean scopeBean;
    private SemesterBean currentTerm;

    /**
     * Ranges of the class's other terms, handed to the calendar as invalid scopes.
     */
    private List<DateScopeBean> list_invalid_scope = new ArrayList<>();

    @Override
    protected ToolBarConfig getToolBarConfig(Bundle savedInstanceState) {
        ToolBarConfig config = new ToolBarConfig();
        config.title = "创建学期";
        return config;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_confirm = findViewById(R.id.btn_confirm);
        calendarVertical = findViewById(R.id.calendarVertical);
    }

    @Override
    protected void viewLoaded(Bundle savedInstanceState) {
        calendarVertical.setOnCalendarRangeChooseListener(new OnCalendarRangeChooseListener() {
            @Override
            public void onRangeDate(Date startDate, Date endDate) {
                setShowDate(startDate, endDate);
                notifyButton();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode depends only on whether loadData found a current term.
                if (currentTerm != null) {
                    edit();
                } else {
                    create();
                }
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        classesId = getIntent().getStringExtra("classesId");
        // Defaults to 0 when absent; getCurrentTerm uses it to choose which term is current.
        long timestamp = getIntent().getLongExtra("timestamp", 0);
        ScheduleClassesListBean classesList = (ScheduleClassesListBean) getIntent()
                .getSerializableExtra("classesBean");

        if (TextUtils.isEmpty(classesId)) {
            ToastUtil.show(R.string.tips_error);
            baseFinish();
            return;
        }

        // Without a classesBean there is no current term and no invalid range, so the screen
        // creates a term.
        if (classesList != null) {
            currentTerm = classesList.getCurrentTerm(timestamp);

            for (SemesterBean bean : classesList.getTerms()) {
                // The reference comparison drops the current term itself, so in edit mode its own
                // dates are not marked invalid; null entries are skipped.
                if (bean == null || bean == currentTerm)
                    continue;

                DateScopeBean scopeBean = new DateScopeBean();
                // Term bounds are millisecond strings; a non-numeric value throws
                // NumberFormatException.
                scopeBean.setStartTime(Long.parseLong(bean.getStartTime()));
                scopeBean.setEndTime(Long.parseLong(bean.getEndTime()));
                list_invalid_scope.add(scopeBean);
            }
        }

        notifyButton();

        if (currentTerm != null) {
            setToolTitle("修改学期");
            // classesList is non-null here, because currentTerm is only set inside the classesList
            // branch.
            scopeBean = classesList.getScopeBean();

            // A zero start or end means there is no usable extra range, so none is passed.
            if (scopeBean.getStartTime() == 0 || scopeBean.getEndTime() == 0) {
                scopeBean = null;
            }

            try {
                // Both ends are turned into day-start dates before being preselected; a failure
                // here is only printed, and the calendar then shows no preset range.
                Date start = new Date(DateUtils.getTimeStart(currentTerm.getStartTime()));
                Date end = new Date(DateUtils.getTimeStart(currentTerm.getEndTime()));
                calendarVertical.setSelectSection(start, end, list_invalid_scope, scopeBean);
                setShowDate(start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Create mode shows no preset range, only the invalid terms; scopeBean is still null
            // here.
            calendarVertical.setSelectSection(null, null, list_invalid_scope, scopeBean);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_semester_create;
    }

    private void notifyButton() {
        // Both ends must be set; a half-chosen range leaves endTime null and the button dimmed and
        // unclickable.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            btn_confirm.setAlpha(0.3F);
            btn_confirm.setClickable(false);
        } else {
            btn_confirm.setAlpha(1F);
            btn_confirm.setClickable(true);
        }
    }

    private void setTime(int id, String start, String end) {
        // Label and value are joined by a newline. The first span pair covers the label; the
        // second runs from the newline to the end. With 开始时间 (4 chars) and a yyyy-MM-dd date (10
        // chars), the value spans cover indexes 4 to 15, the end of the 15-char text.
        SpannableString text = new SpannableString(String.format("%1s\n%2s", start, end));
        ForegroundColorSpan labelColor = new ForegroundColorSpan(Color.parseColor("#666666"));
        ForegroundColorSpan valueColor = new ForegroundColorSpan(Color.parseColor("#333333"));
        text.setSpan(labelColor, 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(valueColor, start.length(), start.length() + end.length() + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Label at 12sp and value at 16sp, already converted to pixels, so the span's dip flag is
        // false.
        AbsoluteSizeSpan labelSize = new AbsoluteSizeSpan(ScreenUtil.sp2px(12), false);
        AbsoluteSizeSpan valueSize = new AbsoluteSizeSpan(ScreenUtil.sp2px(16), false);
        text.setSpan(labelSize, 0, start.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(valueSize, start.length(), start.length() + end.length() + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(id)).setText(text);
    }

    private void edit() {
        showLoading();

        // An edit sends only the new bounds; dayTotal is sent only when creating.
        ScheduleApi.semesterEdit(currentTerm.get_id(),
                startTime,
                endTime, new HttpListener() {
                    @Override
                    public void HttpSucceed(String Url, Headers headers, Object object) {
                        dismissLoading();
                        ToastUtil.show("学期修改成功");
                        // On success, CLEAR_TOP returns to a ScheduleManage screen already in the
                        // task, then this screen finishes. On failure only the loading view is
                        // removed, and the screen stays open.
                        ARouter.getInstance().build("/App/Schedule/ScheduleManage")
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(getContext());
                        baseFinish();
                    }

                    @Override
                    public void HttpFail(String Url, String msg) {
                        dismissLoading();
                    }
                });
    }

    private void create() {
        showLoading();

        ScheduleApi.semesterCreate(classesId,
                startTime,
                endTime,
                dayTotal,
                new HttpListener() {
                    @Override
                    public void HttpSucceed(String Url, Headers headers, Object object) {
                        dismissLoading();
                        ToastUtil.show("学期创建成功");
                        ARouter.getInstance().build("/App/Schedule/ScheduleManage")
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(getContext());
                        baseFinish();
                    }

                    @Override
                    public void HttpFail(String Url, String msg) {
                        dismissLoading();
                    }
                });
    }

    private void setShowDate(Date startDate, Date endDate) {
        // A first tap has no end yet: the old end is dropped.
        if (endDate == null) {
            endTime = null;
            return;
        }
        // Inclusive day count from the whole days between the two dates: a range from the 1st to
        // the 7th is 6 days apart, giving 7. The division already truncates, so ceil leaves the
        // value unchanged.
        double total = (int) ((endDate.getTime() - startDate.getTime()) / 86400000L) + 1;
        dayTotal = String.valueOf((int) Math.ceil(total));
        setText(R.id.tv_time, String.format("共计\n%d天", (int) Math.ceil(total)));

        // Both ends are stored as millisecond strings, the form the API calls receive.
        endTime = String.valueOf(endDate.getTime());
        startTime = String.valueOf(startDate.getTime());
        setTime(R.id.tv_end, "结束时间", sdf.format(endDate));
        setTime(R.id.tv_start, "开始时间", sdf.format(startDate));
    }
}
