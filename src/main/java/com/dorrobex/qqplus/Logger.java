package com.dorrobex.qqplus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log that writes only in a debuggable build of the app.
 */
public class Logger {

    private final boolean mDebuggable;

    private Logger(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public static Logger getLogger(Context context) {
        return new Logger((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public void log(String tag, String msg) {
        if (mDebuggable) {
            Log.d(tag, msg);
        }
    }
}
