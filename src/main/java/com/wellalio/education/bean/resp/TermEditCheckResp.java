/*
 * Data part of the term/editCheck reply, filled by Gson from restTermCourseNum.
 */
package com.wellalio.education.bean.resp;

public class TermEditCheckResp {
    private int restTermCourseNum;

    public int getRestTermCourseNum() {
        return restTermCourseNum;
    }
}
