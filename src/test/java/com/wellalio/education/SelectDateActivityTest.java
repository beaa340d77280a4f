package com.wellalio.education;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.wellalio.education.ui.SelectDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectDateActivityTest extends ScreenTestBase {

    @Test
    public void rangePickReturnsStartAndEnd() {
        Activity activity = Robolectric.buildActivity(SelectDateActivity.class, new Intent()).setup().get();
        tapDay(activity, day(1));
        tapDay(activity, day(3));
        assertEquals("共计\n3天", text(activity, R.id.tv_time));
        activity.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(String.valueOf(day(1)), shadow.getResultIntent().getStringExtra("startTime"));
        assertEquals(String.valueOf(day(4) - 1000), shadow.getResultIntent().getStringExtra("endTime"));
    }
}
