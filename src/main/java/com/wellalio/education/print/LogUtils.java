/*
 * Writes a message to logcat at debug level under the fixed tag LogUtils.
 */
package com.wellalio.education.print;

import android.util.Log;

public class LogUtils {
    public static void logChat(String msg) {
        Log.d("LogUtils", msg);
    }
}
