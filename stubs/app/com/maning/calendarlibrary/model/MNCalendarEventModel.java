// Stand-in for the calendar library (served by no registry), written from its callers: a day with a dot.
package com.maning.calendarlibrary.model;

import java.util.Date;

public class MNCalendarEventModel {
    private Date eventDate;

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }
}
