/*
 * Carries a course's room, teachers and times between screens; the tests pass it as the "param"
 * extra. Room and teachers have no setters, so the tests fill them by Gson parsing, while confirm
 * writes the times.
 */
package com.wellalio.education.bean;

import java.io.Serializable;
import java.util.List;

// A course being added or edited; start and end are millis strings.
public class CourseParam implements Serializable {
    private RoomListBean room;
    private List<TeacherListBean> teacherList;
    private String startTime;
    private String endTime;

    public RoomListBean getRoom() {
        return room;
    }

    public List<TeacherListBean> getTeacherList() {
        return teacherList;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
