/*
 * ScheduleApi's result callback: success gets the reply's data object, failure a message.
 */
package com.wellalio.education.okhttp;

import okhttp3.Headers;

public interface HttpListener {
    void HttpSucceed(String Url, Headers headers, Object object);

    void HttpFail(String Url, String msg);
}
