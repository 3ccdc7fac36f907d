package com.telrovik.video.config.constants;

/**
 * Fixed strings shared across the app, such as cache folder names.
 */
public class ProConstants {
    /** The cache sub-folder for recordings and their thumbnails. */
    public static final String AP_VIDEO_RECORD_PATH = "videoRecord";
}
