/*
 * Robolectric tests that drive the SemesterCreate screen against the in-memory school server. Each
 * test seeds terms through server and launches the screen. The Intent carries the class id, the
 * class bean read back from the server and a timestamp. The test then taps calendar days,
 * confirms, waits for a toast or for the dialog to close, and checks the terms the server now
 * holds.
 */
package com.wellalio.education;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.wellalio.education.ui.schedule.SemesterCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SemesterCreateTest extends ScreenTestBase {

    /**
     * Builds and fully sets up the screen. The tests pass 0 as the timestamp to create a term. To
     * edit one, they pass a time inside an existing term, such as day(2) in a day(1) term, and the
     * asserted titles tell the two cases apart.
     */
    private Activity open(String classesId, long timestamp) {
        return Robolectric.buildActivity(SemesterCreate.class, new Intent().putExtra("classesId", classesId)
                .putExtra("classesBean", server.classesBean(classesId)).putExtra("timestamp", timestamp)).setup().get();
    }

    @Test
    public void createsATermBesideTheOthers() throws Exception {
        server.addTerm("c1", day(5), day(10));
        Activity activity = open("c1", 0);
        assertEquals("创建学期", activity.getTitle());
        tapDay(activity, day(12));
        tapDay(activity, day(6)); // another term's day: no start
        tapDay(activity, day(20));
        // Both ends count: day(12) through day(20) is 20 − 12 + 1 = 9 days, so the tap on day(6)
        // left the open start at day(12).
        assertEquals("共计\n9天", text(activity, R.id.tv_time));
        click(activity.findViewById(R.id.btn_confirm));
        await(() -> "学期创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // The new term follows the seeded one at index 1, and its start is stored as a millis
        // string.
        assertEquals(String.valueOf(day(12)), server.classesBean("c1").getTerms().get(1).getStartTime());
    }

    @Test
    public void editsTheCurrentTerm() throws Exception {
        // The end falls 1000 just before day(10), so the preloaded range still reads as 9 days.
        server.addTerm("c1", day(1), day(10) - 1000);
        Activity activity = open("c1", day(2));
        assertEquals("修改学期", activity.getTitle());
        assertEquals("共计\n9天", text(activity, R.id.tv_time));
        tapDay(activity, day(3));
        // A tap on day(3) opens a new range with no end, so confirming stays disabled until an end
        // day is tapped.
        assertFalse(activity.findViewById(R.id.btn_confirm).isClickable());
        tapDay(activity, day(12));
        click(activity.findViewById(R.id.btn_confirm));
        await(() -> "学期修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit keeps the term at index 0 and stores the new start.
        assertEquals(String.valueOf(day(3)), server.classesBean("c1").getTerms().get(0).getStartTime());
    }

    @Test
    public void closesWithoutClassAndStaysWhenRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(SemesterCreate.class, new Intent()).setup().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The server has never seen class "none", so it refuses the create. After the dialog
        // closes, the screen has to stay open.
        Activity refused = open("none", 0);
        tapDay(refused, day(1));
        tapDay(refused, day(2));
        click(refused.findViewById(R.id.btn_confirm));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refused.isFinishing());
    }
}
