package com.ox.module.tiny.play.player;

import com.ox.module.tiny.play.ExoMediaPlayerFactory;

/**
 * Holds the global config and whether playback may start on a mobile network (off until the user
 * confirms PrepareView's warning).
 */
public class VideoViewManager {

    /**
     * Static: set once and read by every VideoView.
     */
    private static VideoViewConfig sConfig;
    private static VideoViewManager sInstance;
    private boolean mPlayOnMobileNetwork;

    public static void setConfig(VideoViewConfig config) {
        sConfig = config;
    }

    static ExoMediaPlayerFactory playerFactory() {
        if (sConfig == null || sConfig.mPlayerFactory == null) {
            // Without a configured factory, each call makes a new default factory.
            return ExoMediaPlayerFactory.create();
        }
        return sConfig.mPlayerFactory;
    }

    public static VideoViewManager instance() {
        // Created on first use and shared, so consent to mobile playback applies to every
        // VideoView.
        if (sInstance == null) {
            sInstance = new VideoViewManager();
        }
        return sInstance;
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }

    boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }
}
