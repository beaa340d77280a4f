// Stand-in for the calendar library (served by no registry), written from its callers: the month
// grid that MNCalendar and MNCalendarVertical share.
package com.maning.calendarlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// One month, Sunday first. Each day cell is a TextView tagged with its day's 00:00 in millis.
class MonthView extends LinearLayout {
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final int NORMAL = 0, SELECTED = 1, IN_RANGE = 2, BLOCKED = 3, DOT = 4;

    interface Host {
        // One of NORMAL, SELECTED, IN_RANGE and BLOCKED, plus DOT for a day with a dot.
        int state(long day);

        void onTap(long day, boolean longTap);
    }

    final Calendar month;
    private final Host host;
    private final List<TextView> cells = new ArrayList<>();

    MonthView(Context context, Calendar month, Host host) {
        super(context);
        this.month = (Calendar) month.clone();
        this.host = host;
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(String.format("%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 16);
        addView(title);

        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) month.clone();
        LinearLayout row = null;
        for (int i = 0; i < (blanks + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            row.addView(cell, new LayoutParams(0, (int) (44 * getResources().getDisplayMetrics().density), 1));
            if (i < blanks || i >= blanks + days) {
                continue;
            }
            long time = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            cell.setTag(time);
            cell.setOnClickListener(v -> host.onTap(time, false));
            cell.setOnLongClickListener(v -> {
                host.onTap(time, true);
                return true;
            });
            cells.add(cell);
        }
        refresh();
    }

    void refresh() {
        for (TextView cell : cells) {
            long time = (Long) cell.getTag();
            int state = host.state(time);
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(time);
            String number = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
            cell.setText((state & DOT) != 0 ? number + "\n•" : number);
            state &= ~DOT;
            cell.setBackgroundColor(state == SELECTED ? Color.parseColor("#3D7EFF")
                    : state == IN_RANGE ? Color.parseColor("#DCE7FF") : Color.TRANSPARENT);
            cell.setTextColor(state == SELECTED ? Color.WHITE
                    : state == BLOCKED ? Color.parseColor("#C8C8C8") : Color.parseColor("#333333"));
        }
    }

    // 00:00 of the day that holds the millis.
    static long dayStart(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    // The first day of the month that holds the millis, at 00:00.
    static Calendar month(long millis) {
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(dayStart(millis));
        month.set(Calendar.DAY_OF_MONTH, 1);
        return month;
    }
}
