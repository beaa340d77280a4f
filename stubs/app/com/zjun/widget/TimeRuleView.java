// Stand-in for the time ruler widget (served by no registry), written from its callers: a day from
// 00:00 to 24:00 in 5-minute units, the current time under the centre line.
package com.zjun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class TimeRuleView extends View {
    private static final int UNIT = 5 * 60, DAY = 24 * 60 * 60;

    public static class TimePart {
        // Seconds of the day.
        public int startTime, endTime;
        // "#AARRGGBB".
        public String color;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int newTimeValue);

        void onTimeChangedFinish(int timeValue);
    }

    private final float unitWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentTime, downTime;
    private float downX;
    private boolean dragging;
    private List<TimePart> timeParts;
    private OnTimeChangedListener listener;

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unitWidth = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public static String formatTimeHHmm(int seconds) {
        return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    // Moves the ruler to the unit nearest the seconds of the day and reports that stop.
    public void setCurrentTime(int seconds) {
        currentTime = settle(seconds);
        invalidate();
        computeScroll();
    }

    public void setTimePartList(List<TimePart> timeParts) {
        this.timeParts = timeParts;
        invalidate();
    }

    // Reports the current time as a stop whenever the ruler is not being dragged.
    @Override
    public void computeScroll() {
        if (!dragging && listener != null) {
            listener.onTimeChangedFinish(currentTime);
        }
    }

    private static int settle(int seconds) {
        return Math.max(0, Math.min(DAY, Math.round(seconds / (float) UNIT) * UNIT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downX = event.getX();
                downTime = currentTime;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                currentTime = Math.max(0, Math.min(DAY, downTime - (int) ((event.getX() - downX) / unitWidth * UNIT)));
                if (listener != null) {
                    listener.onTimeChanged(currentTime);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setCurrentTime(currentTime);
                break;
        }
        return true;
    }

    private float x(int seconds) {
        return getWidth() / 2f + (seconds - currentTime) / (float) UNIT * unitWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#F5F6FA"));
        if (timeParts != null) {
            for (TimePart part : timeParts) {
                paint.setColor(Color.parseColor(part.color));
                canvas.drawRect(x(part.startTime), 0, x(part.endTime), getHeight(), paint);
            }
        }
        paint.setColor(Color.parseColor("#999999"));
        for (int time = 0; time <= DAY; time += UNIT) {
            boolean hour = time % 3600 == 0;
            canvas.drawLine(x(time), 0, x(time), getHeight() / (hour ? 3f : 6f), paint);
            if (hour) {
                canvas.drawText(formatTimeHHmm(time), x(time) - paint.measureText("00:00") / 2,
                        getHeight() * 0.6f, paint);
            }
        }
        paint.setColor(Color.parseColor("#3D7EFF"));
        canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, getHeight(), paint);
    }
}
