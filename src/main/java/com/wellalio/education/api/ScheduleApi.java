/*
 * Sends three schedule form posts directly on the OkHttpClient that RetrofitHelper's Retrofit
 * holds, without a Retrofit interface. Each public method passes post its path, the Type of the
 * reply's data and alternating field names and values. post builds the form, enqueues the call,
 * parses the body as a DataResp of that type and reports through HttpListener on the main Looper.
 * The client is shared, so BaseActivity.cancelHttpRequest also stops these calls, and a cancelled
 * call reports nothing.
 */
package com.wellalio.education.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellalio.education.bean.CourseConflictBean;
import com.wellalio.education.bean.resp.DataResp;
import com.wellalio.education.okhttp.HttpListener;
import com.wellalio.education.uitls.RetrofitHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Schedule calls: form posts on the app's OkHttpClient, answered on the main Looper with the
 * reply's data.
 */
public class ScheduleApi {

    public static void semesterCreate(String classesId, String startTime, String endTime, String dayTotal,
                                      HttpListener listener) {
        // Object.class lets Gson read data as plain JSON values such as maps and lists, so the
        // listener gets no typed bean.
        post("semester/create", Object.class, listener, "classesId", classesId,
                "startTime", startTime, "endTime", endTime, "dayTotal", dayTotal);
    }

    public static void semesterEdit(String id, String startTime, String endTime, HttpListener listener) {
        post("semester/edit", Object.class, listener, "id", id, "startTime", startTime, "endTime", endTime);
    }

    public static void courseConflict(String roomId, String startTime, String endTime, String termId,
                                      List<String> teacherIds, HttpListener listener) {
        // The TypeToken keeps List<CourseConflictBean>, so data arrives as beans. Teacher ids go
        // as one field: [t1, t2] becomes "t1,t2".
        post("course/conflict", new TypeToken<List<CourseConflictBean>>() {
                }.getType(), listener, "roomId", roomId, "startTime", startTime, "endTime", endTime,
                "termId", termId, "teacherIds", TextUtils.join(",", teacherIds));
    }

    private static void post(String path, Type dataType, HttpListener listener, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        // form must hold name, value pairs, so its length is even. A null value drops its field,
        // so a null dayTotal leaves three fields.
        for (int i = 0; i < form.length; i += 2) {
            if (form[i + 1] != null) {
                body.add(form[i], form[i + 1]);
            }
        }
        // The path is appended to the Retrofit base URL, which Retrofit requires to end in a
        // slash.
        String url = RetrofitHelper.getRetrofit().baseUrl() + path;
        Handler main = new Handler(Looper.getMainLooper());
        RetrofitHelper.getClient().newCall(new Request.Builder().url(url).post(body.build()).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The cancel state is read on the main thread, so a cancel that comes
                        // after the failure but before this runs still silences it.
                        main.post(() -> {
                            if (!call.isCanceled()) {
                                listener.HttpFail(url, e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Parsing runs on OkHttp's thread. Only the body's code, not the HTTP
                        // status, picks success or failure below.
                        DataResp<?> resp = new Gson().fromJson(response.body().string(),
                                TypeToken.getParameterized(DataResp.class, dataType).getType());
                        main.post(() -> {
                            if (call.isCanceled()) {
                                return;
                            }
                            if (resp.getCode() == 200) {
                                listener.HttpSucceed(url, response.headers(), resp.getData());
                            } else {
                                listener.HttpFail(url, resp.getMsg());
                            }
                        });
                    }
                });
    }
}
