/*
 * Shows short toasts with the application Context, so callers need none. The int overload first
 * reads a string resource.
 */
package com.wellalio.education.print;

import android.widget.Toast;

import com.wellalio.education.base.BaseApplication;

public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }
}
