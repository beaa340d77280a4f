/*
 * Holds one lazily built Retrofit, and through it the one OkHttpClient that ScheduleApi and
 * BaseActivity also use, so cancelling on that client reaches calls made either way. sendRequest
 * maps a Retrofit call with a DataResp body onto a ResponseListener's success or failure.
 */
package com.wellalio.education.uitls;

import android.os.Handler;
import android.os.Looper;

import com.fkh.support.engine.retrofit.ResponseListener;
import com.wellalio.education.R;
import com.wellalio.education.base.BaseApplication;
import com.wellalio.education.bean.resp.DataResp;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// The app's Retrofit on the base_url setting. Answers are handed on on the main Looper.
public class RetrofitHelper {
    private static Retrofit retrofit;

    /**
     * synchronized so two threads can't build two instances. The first call needs
     * BaseApplication's instance, because base_url is read from its resources.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BaseApplication.getInstance().getString(R.string.base_url))
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    public static OkHttpClient getClient() {
        // The cast holds because callFactory returns the OkHttpClient set through client() above.
        return (OkHttpClient) getRetrofit().callFactory();
    }

    // Code 200 goes to onSuccess; any other code, or a network error, to onFail.
    public static <T extends DataResp<?>> void sendRequest(Call<T> call, ResponseListener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // Retrofit leaves body null for non-2xx statuses and empty bodies. The HTTP code
                // then goes as the string, e.g. "404" with its reason.
                if (body == null) {
                    listener.onFail(String.valueOf(response.code()), response.message());
                } else if (body.getCode() == 200) {
                    listener.onSuccess(body);
                } else {
                    // The server's own code is passed as text: code 500 gives onFail("500", msg).
                    listener.onFail(String.valueOf(body.getCode()), body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A cancelled call reports nothing. Other errors pass "-1", which keeps them apart
                // from HTTP and server codes.
                if (!call.isCanceled()) {
                    listener.onFail("-1", t.getMessage());
                }
            }
        });
    }
}
