/*
 * Shows a list of clashing courses in a RecyclerView, one item_course_conflict row per course,
 * with its name and time span. The list is kept as passed, not copied, so the caller's changes
 * show only after a notify call.
 */
package com.wellalio.education.ui.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellalio.education.R;
import com.wellalio.education.bean.CourseConflictBean;
import com.wellalio.education.uitls.DateUtils;

import java.util.List;

// The clashing courses: name, and day with start and end time.
public class CourseConflictAdapter extends RecyclerView.Adapter<CourseConflictAdapter.Holder> {
    private final List<CourseConflictBean> list;

    public CourseConflictAdapter(List<CourseConflictBean> list) {
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_conflict, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CourseConflictBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // Start and end must be decimal millis strings, since getRuleTime parses them. A course
        // from 10:30 to 12:00 shows its date with 10:30, then "～12:00", both in the default time
        // zone.
        holder.time.setText(DateUtils.getRuleTime(bean.getStartTime(), "yyyy-MM-dd HH:mm") + "～"
                + DateUtils.getRuleTime(bean.getEndTime(), "HH:mm"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two TextViews so binding needs no view search each time.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
