/*
 * One test seeds a single term for class c1 with one one-hour course in it, then hands that class
 * to three screens in turn through Intent extras. shot launches each screen and waits until a
 * second of wall-clock time has passed. It then draws the window's decor view into a bitmap and
 * writes it to target/screens under the given name. The CourseTime extras are lenient JSON strings
 * parsed by Gson.
 */
package com.wellalio.education;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.Gson;
import com.wellalio.education.bean.CourseParam;
import com.wellalio.education.bean.ScheduleBean;
import com.wellalio.education.ui.SelectDateActivity;
import com.wellalio.education.ui.schedule.CourseTime;
import com.wellalio.education.ui.schedule.SemesterCreate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start (see the README): the three screens on the server stand-in, each window to a PNG.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start extends ScreenTestBase {

    @Test
    public void screens() throws Exception {
        // The term runs from day(-10) to day(40), so the course on day(1) and today's date given
        // to SemesterCreate both fall inside it.
        String term = server.addTerm("c1", day(-10), day(40));
        long course = day(1) + 10 * HOUR;
        server.addCourse(term, "数学", "r1", "t1", course, course + HOUR);
        shot("select_date", SelectDateActivity.class, new Intent().putExtra("classId", "c1"));
        shot("semester_create", SemesterCreate.class, new Intent().putExtra("classesId", "c1")
                .putExtra("classesBean", server.classesBean("c1")).putExtra("timestamp", day(0)));
        Gson gson = new Gson();
        // The proposed slot runs from 30 to 75 minutes after the seeded course starts. It shares
        // room r1 with that course but not its teacher, so under the server's rule (time overlap
        // plus a shared teacher or room) it conflicts through the room alone.
        shot("course_time", CourseTime.class, new Intent()
                .putExtra("param", gson.fromJson("{room:{_id:'r1'},teacherList:[{_id:'t3'}],startTime:'"
                        + (course + 30 * MINUTE) + "',endTime:'" + (course + 75 * MINUTE) + "'}", CourseParam.class))
                .putExtra("courseBean", gson.fromJson("{_id:'new'}", ScheduleBean.class))
                .putExtra("currentTerm", server.classesBean("c1").getTerms().get(0)));
    }

    private void shot(String name, Class<? extends Activity> screen, Intent intent) throws Exception {
        View window = Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
        // The deadline is measured in wall-clock time, not on Robolectric's clock.
        long until = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > until);
        // The window size comes from the w360dp-h720dp qualifiers. A zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Creates the folder relative to the working directory, if it is missing.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
