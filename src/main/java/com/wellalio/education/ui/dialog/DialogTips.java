/*
 * Builds an AlertDialog from a message, an icon resource and two button labels; nothing shows
 * until the caller calls show().
 */
package com.wellalio.education.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

// A question with an icon; OK calls the listener, cancel only closes.
public class DialogTips extends AlertDialog {

    public interface OnBtnClickListener {
        void onBtnClick();
    }

    public DialogTips(Context context, String msg, int iconRes, String ok, String cancel,
                      OnBtnClickListener listener) {
        super(context);
        setMessage(msg);
        setIcon(iconRes);
        setButton(BUTTON_POSITIVE, ok, (dialog, which) -> listener.onBtnClick());
        // The cast picks the OnClickListener overload of setButton, since a bare null would also
        // match the Message one.
        setButton(BUTTON_NEGATIVE, cancel, (OnClickListener) null);
    }
}
