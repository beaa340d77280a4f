// Stand-in for the calendar library (served by no registry), written from its callers: a vertical
// scroll of the months from 12 before to 12 after today, picking a range or a single day.
package com.maning.calendarlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.maning.calendarlibrary.model.DateScopeBean;
import com.maning.calendarlibrary.model.MNCalendarEventModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MNCalendarVertical extends ScrollView implements MonthView.Host {

    public interface OnCurrentCalendarListener {
        void onCurrentCalendar(Calendar calendar);
    }

    private final LinearLayout months;
    private boolean singleDay, selectOld, selectEndOld;
    private Date start, end;
    private List<DateScopeBean> invalidScopes = new ArrayList<>();
    private DateScopeBean validScope;
    private final Set<Long> dots = new HashSet<>();
    private OnCalendarRangeChooseListener rangeListener;
    private OnCurrentCalendarListener currentListener;
    private Calendar scrollMonth = MonthView.month(System.currentTimeMillis());
    private MonthView topMonth;

    public MNCalendarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
        Calendar month = MonthView.month(System.currentTimeMillis());
        month.add(Calendar.MONTH, -12);
        for (int i = 0; i < 25; i++, month.add(Calendar.MONTH, 1)) {
            months.addView(new MonthView(context, month, this));
        }
    }

    public void setSingleDay(boolean singleDay) {
        this.singleDay = singleDay;
    }

    public void setSelectOld(boolean selectOld) {
        this.selectOld = selectOld;
    }

    public void setSelectEndOld(boolean selectEndOld) {
        this.selectEndOld = selectEndOld;
    }

    /**
     * Preselects start..end (either may be null); days inside an invalid scope or outside the valid
     * one (when given) can't be picked.
     */
    public void setSelectSection(Date start, Date end, List<DateScopeBean> invalidScopes, DateScopeBean validScope) {
        this.start = start == null ? null : new Date(MonthView.dayStart(start.getTime()));
        this.end = end;
        this.invalidScopes = invalidScopes == null ? new ArrayList<>() : invalidScopes;
        this.validScope = validScope;
        refresh();
    }

    // Scrolls to the month of the date at the next layout; null keeps today's month.
    public void setStartDate(Date date) {
        if (date != null) {
            scrollMonth = MonthView.month(date.getTime());
            requestLayout();
        }
    }

    public void addEventDatas(List<MNCalendarEventModel> events) {
        for (MNCalendarEventModel event : events) {
            dots.add(MonthView.dayStart(event.getEventDate().getTime()));
        }
        refresh();
    }

    public void setOnCalendarRangeChooseListener(OnCalendarRangeChooseListener listener) {
        rangeListener = listener;
    }

    public void setOnCurrentCalendarListener(OnCurrentCalendarListener listener) {
        currentListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; scrollMonth != null && i < months.getChildCount(); i++) {
            if (((MonthView) months.getChildAt(i)).month.equals(scrollMonth)) {
                scrollMonth = null;
                scrollTo(0, months.getChildAt(i).getTop());
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        MonthView top = (MonthView) months.getChildAt(0);
        for (int i = 1; i < months.getChildCount() && months.getChildAt(i).getTop() <= t; i++) {
            top = (MonthView) months.getChildAt(i);
        }
        if (top != topMonth) {
            topMonth = top;
            if (currentListener != null) {
                currentListener.onCurrentCalendar((Calendar) top.month.clone());
            }
        }
    }

    @Override
    public int state(long day) {
        int dot = dots.contains(day) ? MonthView.DOT : 0;
        if (start != null && day == start.getTime() || end != null && day == MonthView.dayStart(end.getTime())) {
            return MonthView.SELECTED | dot;
        }
        if (start != null && end != null && day > start.getTime() && day < end.getTime()) {
            return MonthView.IN_RANGE | dot;
        }
        return (blocked(day, selectOld) ? MonthView.BLOCKED : MonthView.NORMAL) | dot;
    }

    /**
     * A later day ends the open range unless the range would cross a blocked day; any other day
     * that may start a range starts a new one. A blocked day changes nothing.
     */
    @Override
    public void onTap(long day, boolean longTap) {
        if (longTap) {
            return;
        }
        if (!singleDay && start != null && end == null && day >= start.getTime() && free(start.getTime(), day)) {
            end = new Date(day + MonthView.DAY - 1000);
        } else if (blocked(day, selectOld)) {
            return;
        } else {
            start = new Date(day);
            end = null;
        }
        refresh();
        if (rangeListener != null) {
            rangeListener.onRangeDate(start, end);
        }
    }

    private boolean free(long from, long to) {
        for (long day = from + MonthView.DAY; day < to; day += MonthView.DAY) {
            if (blocked(day, true)) {
                return false;
            }
        }
        return !blocked(to, selectEndOld);
    }

    private boolean blocked(long day, boolean old) {
        if (!old && day < MonthView.dayStart(System.currentTimeMillis())) {
            return true;
        }
        if (validScope != null && (day + MonthView.DAY <= validScope.getStartTime() || day > validScope.getEndTime())) {
            return true;
        }
        for (DateScopeBean scope : invalidScopes) {
            if (day + MonthView.DAY > scope.getStartTime() && day <= scope.getEndTime()) {
                return true;
            }
        }
        return false;
    }

    private void refresh() {
        for (int i = 0; i < months.getChildCount(); i++) {
            ((MonthView) months.getChildAt(i)).refresh();
        }
    }
}
