// Stand-in for the support library's Retrofit listener (served by no registry), written from its callers.
package com.fkh.support.engine.retrofit;

public interface ResponseListener<T> {
    void onSuccess(T result);

    void onFail(String code, String message);
}
