/*
 * Callback that hands back one string, as DialogWheel does with the chosen item.
 */
package com.wellalio.education.listener;

public interface OnStringBackListener {
    void onStringBack(String s);
}
