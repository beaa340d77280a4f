package com.wellalio.education.api;

import com.wellalio.education.bean.resp.DataResp;
import com.wellalio.education.bean.resp.DotResp;
import com.wellalio.education.bean.resp.TermEditCheckResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SchoolService {
    // Courses of the class per day of the month (yyyy-MM).
    @GET("class/blueDot")
    Call<DataResp<List<DotResp>>> classBlueDot(@Query("classId") String classId, @Query("month") String month);

    // How many of the term's courses fall outside the new range (yyyy-MM-dd HH:mm:ss).
    @GET("term/editCheck")
    Call<DataResp<TermEditCheckResp>> termEditCheck(@Query("termId") String termId,
                                                    @Query("startTime") String startTime,
                                                    @Query("endTime") String endTime);
}
