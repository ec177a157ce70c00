/*
 * Sets a window's status bar color through one shared instance; below API 21 the call does
 * nothing.
 */
package com.quavatro.goldassistant.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar (Android 5.0 and later; older versions keep theirs).
 */
public class StatusBarManager {
    private static final StatusBarManager instance = new StatusBarManager();

    public static StatusBarManager getInstance() {
        return instance;
    }

    public void setStatusBar(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws its system bar
            // backgrounds, so the flag goes on first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
