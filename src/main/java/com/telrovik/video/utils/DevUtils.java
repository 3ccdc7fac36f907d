package com.telrovik.video.utils;

import android.content.Context;

import java.io.File;

public class DevUtils {

    /** The folder name under the app's cache, made if missing. */
    public static String getCachePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // Any missing parent folders are made as well; a folder already there is kept.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
