// Stand-in for the calendar library (served by no registry), written from its callers: a range in millis.
package com.maning.calendarlibrary.model;

import java.io.Serializable;

public class DateScopeBean implements Serializable {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
