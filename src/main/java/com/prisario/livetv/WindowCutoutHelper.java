package com.prisario.livetv;

import android.view.WindowManager;

public final class WindowCutoutHelper {

    /**
     * layoutInDisplayCutoutMode exists only from API 28, so callers must check the SDK level
     * first.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
