package com.wellalio.education.bean;

// A course that clashes with the chosen time; start and end are millis strings.
public class CourseConflictBean {
    private String _id;
    private String name;
    private String startTime;
    private String endTime;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
