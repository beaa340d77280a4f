/*
 * What a screen returns to BaseActivity; only title is read, as the window title.
 */
package com.wellalio.education.config;

public class ToolBarConfig {
    public String title;
}
