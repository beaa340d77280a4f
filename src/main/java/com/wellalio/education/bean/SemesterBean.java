package com.wellalio.education.bean;

import java.io.Serializable;

// A term; start and end are millis strings.
public class SemesterBean implements Serializable {
    private String _id;
    private String startTime;
    private String endTime;

    public String get_id() {
        return _id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
