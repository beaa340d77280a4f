// Stand-in for FlutterBoost (the Flutter engine is not rebuilt here), written from its callers: an
// event for the Flutter side is logged under the tag "FlutterBoost".
package com.idlefish.flutterboost;

import android.util.Log;

import java.util.Map;

public class FlutterBoostPlugin {
    private static final FlutterBoostPlugin INSTANCE = new FlutterBoostPlugin();

    public static FlutterBoostPlugin singleton() {
        return INSTANCE;
    }

    public void sendEvent(String name, Map args) {
        Log.i("FlutterBoost", name + " " + args);
    }
}
