/*
 * Wraps ScheduleApi's clash check in LiveData. Each courseConflict call sends a new request and
 * returns a fresh LiveData that gets one value when the answer comes. A cancelled call leaves it
 * with no value.
 */
package com.wellalio.education.ui.schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wellalio.education.api.ScheduleApi;
import com.wellalio.education.bean.CourseConflictBean;
import com.wellalio.education.okhttp.HttpListener;

import java.util.List;

import okhttp3.Headers;

public class ScheduleViewModel extends ViewModel {

    // Courses (of the term, if given) that clash in the room or for a teacher; null on failure.
    public LiveData<List<CourseConflictBean>> courseConflict(String roomId, String startTime, String endTime,
                                                             String termId, List<String> teacherIds) {
        MutableLiveData<List<CourseConflictBean>> conflicts = new MutableLiveData<>();
        ScheduleApi.courseConflict(roomId, startTime, endTime, termId, teacherIds, new HttpListener() {
            @Override
            public void HttpSucceed(String Url, Headers headers, Object object) {
                // setValue is allowed because ScheduleApi calls back on the main Looper. The cast
                // holds because the data was parsed as List<CourseConflictBean>.
                conflicts.setValue((List<CourseConflictBean>) object);
            }

            @Override
            public void HttpFail(String Url, String msg) {
                // Null marks both network failures and replies whose code is not 200.
                conflicts.setValue(null);
            }
        });
        return conflicts;
    }
}
