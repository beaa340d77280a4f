package com.wellalio.education.bean.resp;

import java.util.List;

// Course counts of a month (yyyy-MM): index = day of month, index 0 unused.
public class DotResp {
    private String month;
    private List<Integer> dot;

    public String getMonth() {
        return month;
    }

    public List<Integer> getDot() {
        return dot;
    }
}
