/*
 * Only a room's _id; Serializable so a CourseParam holding it can travel.
 */
package com.wellalio.education.bean;

import java.io.Serializable;

public class RoomListBean implements Serializable {
    private String _id;

    public String get_id() {
        return _id;
    }
}
