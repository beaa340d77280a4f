/*
 * A RecyclerView with shortcuts for a vertical list and a coloured gap between rows.
 */
package com.wellalio.education.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    /**
     * Only this inflation constructor exists, so the view is made from XML layouts.
     */
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVertical() {
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    // A gap of the given height and colour between the items.
    public void addVerticalItemDecoration(int color, int px) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        // DividerItemDecoration uses the drawable's intrinsic height as the gap, so px becomes the
        // height. The width is 0 because the divider is stretched across the row anyway.
        divider.setSize(0, px);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(divider);
        addItemDecoration(decoration);
    }
}
