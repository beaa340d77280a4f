// Stand-in for the calendar library (served by no registry), written from its callers: one month
// with previous and next buttons, picking one day.
package com.maning.calendarlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.maning.calendarlibrary.listeners.OnCalendarItemClickListener;

import java.util.Calendar;
import java.util.Date;

public class MNCalendar extends LinearLayout implements MonthView.Host {
    private Calendar month = MonthView.month(System.currentTimeMillis());
    private long clickStart = Long.MIN_VALUE, clickEnd = Long.MAX_VALUE, selected = -1;
    private MonthView monthView;
    private OnCalendarItemClickListener listener;

    public MNCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("上个月", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("下个月", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar);
        showMonth();
    }

    private Button button(String text, int months) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            month.add(Calendar.MONTH, months);
            showMonth();
        });
        return button;
    }

    private void showMonth() {
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = new MonthView(getContext(), month, this);
        addView(monthView);
    }

    // Only days that overlap start..end (millis) can be tapped.
    public void setCalendarClickInterval(long start, long end) {
        clickStart = start;
        clickEnd = end;
        monthView.refresh();
    }

    // Marks the day and shows its month.
    public void setSelectDate(Date date) {
        selected = MonthView.dayStart(date.getTime());
        month = MonthView.month(selected);
        showMonth();
    }

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener listener) {
        this.listener = listener;
    }

    private boolean clickable(long day) {
        return day + MonthView.DAY > clickStart && day <= clickEnd;
    }

    @Override
    public int state(long day) {
        return day == selected ? MonthView.SELECTED : clickable(day) ? MonthView.NORMAL : MonthView.BLOCKED;
    }

    @Override
    public void onTap(long day, boolean longTap) {
        if (!clickable(day) || listener == null) {
            return;
        }
        if (longTap) {
            listener.onLongClick(new Date(day));
            return;
        }
        selected = day;
        monthView.refresh();
        listener.onClick(new Date(day));
    }
}
