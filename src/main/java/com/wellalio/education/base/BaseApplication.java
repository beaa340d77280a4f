/*
 * Keeps the running Application in a static field for code without a Context, such as ToastUtil
 * and RetrofitHelper, and starts ARouter. getInstance is null until onCreate runs.
 */
package com.wellalio.education.base;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static int getResColor(int colorRes) {
        return instance.getResources().getColor(colorRes);
    }
}
