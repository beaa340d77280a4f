package com.wellalio.education.bean;

import com.maning.calendarlibrary.model.DateScopeBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// A class with its terms and its own scope (millis, 0 when unset).
public class ScheduleClassesListBean implements Serializable {
    private List<SemesterBean> terms = new ArrayList<>();
    private long startTime;
    private long endTime;

    public List<SemesterBean> getTerms() {
        return terms;
    }

    // The term whose start..end holds the timestamp, else null.
    public SemesterBean getCurrentTerm(long timestamp) {
        for (SemesterBean term : terms) {
            if (term != null && Long.parseLong(term.getStartTime()) <= timestamp
                    && timestamp <= Long.parseLong(term.getEndTime())) {
                return term;
            }
        }
        return null;
    }

    public DateScopeBean getScopeBean() {
        DateScopeBean scope = new DateScopeBean();
        scope.setStartTime(startTime);
        scope.setEndTime(endTime);
        return scope;
    }
}
