// Stand-in for the calendar library (served by no registry), written from its callers.
package com.maning.calendarlibrary.listeners;

import java.util.Date;

public interface OnCalendarItemClickListener {
    void onClick(Date date);

    void onLongClick(Date date);
}
