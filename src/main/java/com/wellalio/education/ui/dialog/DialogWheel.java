/*
 * Shows the items in a NumberPicker inside an AlertDialog; the picker's value is an index from 0
 * to items.length - 1.
 */
package com.wellalio.education.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.wellalio.education.listener.OnStringBackListener;

import java.util.Arrays;

// The items on a wheel, opened at the current one; OK hands the chosen item back.
public class DialogWheel extends AlertDialog {

    public DialogWheel(Context context, String current, String[] items, OnStringBackListener listener) {
        super(context);
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDisplayedValues(items);
        wheel.setMaxValue(items.length - 1);
        // indexOf gives -1 when current is null or missing, and Math.max turns that into 0, so
        // items {"a","b"} with current "c" open at "a".
        wheel.setValue(Math.max(0, Arrays.asList(items).indexOf(current)));
        setView(wheel);
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> listener.onStringBack(items[wheel.getValue()]));
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
