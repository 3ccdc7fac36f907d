/*
 * Keeps the DisplayMetrics taken once from the context's resources when built, and answers each
 * pixel-size query from that same object.
 */
package com.telrovik.video.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    private final DisplayMetrics metrics;

    public ScreenUtil(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** The screen's "width", else its height, in pixels. */
    public int getScreenSize(String side) {
        return "width".equals(side) ? metrics.widthPixels : metrics.heightPixels;
    }
}
