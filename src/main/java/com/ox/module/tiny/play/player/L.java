/*
 * Sends player messages to the Android error log under one fixed tag.
 */
package com.ox.module.tiny.play.player;

import android.util.Log;

/**
 * The player's log.
 */
public class L {

    private static final String TAG = "YJTinyPlayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
