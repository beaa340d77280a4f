// Stand-in for the calendar library (served by no registry), written from its callers.
package com.maning.calendarlibrary.listeners;

import java.util.Date;

public interface OnCalendarRangeChooseListener {
    // endDate is null until the range is complete, and always in single-day mode.
    void onRangeDate(Date startDate, Date endDate);
}
