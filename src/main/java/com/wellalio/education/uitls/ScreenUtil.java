/*
 * Converts sp and dp to pixels with the system display metrics, not an app Context's. The int cast
 * drops the fraction, so 2.75 becomes 2.
 */
package com.wellalio.education.uitls;

import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenUtil {
    public static int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int getPxByDp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
