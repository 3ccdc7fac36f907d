/*
 * Static helpers shared by the player views: converting dp to rounded pixels, finding the activity
 * that hosts a view, formatting playback times, and checking whether the active connection is
 * mobile data.
 */
package com.ox.module.tiny.play.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class PlayerUtils {

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 10 dp at density 2.625 gives 26.25, then 26.75, so 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers; null if there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Recurses through base contexts until it reaches an Activity, or a context that is
            // not a wrapper ends the chain.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * mm:ss, or hh:mm:ss from one hour.
     */
    public static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds. For example, 3725999 ms gives 3725 s, which
        // prints as 1:02:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    static boolean isMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not mobile.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
