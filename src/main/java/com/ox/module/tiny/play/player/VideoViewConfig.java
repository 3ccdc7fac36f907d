package com.ox.module.tiny.play.player;

import com.ox.module.tiny.play.ExoMediaPlayerFactory;

/**
 * The global player settings that VideoViewManager holds.
 */
public class VideoViewConfig {

    /**
     * Null when the builder was not given a factory; VideoViewManager then falls back to a
     * default.
     */
    final ExoMediaPlayerFactory mPlayerFactory;

    private VideoViewConfig(Builder builder) {
        mPlayerFactory = builder.mPlayerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private ExoMediaPlayerFactory mPlayerFactory;

        public Builder setPlayerFactory(ExoMediaPlayerFactory playerFactory) {
            mPlayerFactory = playerFactory;
            return this;
        }

        /**
         * Whether the player follows the device's rotation into and out of full screen. This
         * player never follows it, so only false is honoured.
         */
        public Builder setEnableOrientation(boolean enableOrientation) {
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
