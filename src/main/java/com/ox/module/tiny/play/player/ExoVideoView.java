package com.ox.module.tiny.play.player;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * The ExoPlayer video view, with the hooks that a playlist view overrides; here they do nothing.
 */
public class ExoVideoView extends VideoView {

    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads media through the disk cache of ExoMediaSourceHelper.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        // Read on every setDataSource call in VideoView, so a change takes effect at the next
        // start or replay and never mid-play.
        mCacheEnabled = cacheEnabled;
    }

    public void next() {
    }

    public void prev() {
    }

    public void playIndex(int index) {
    }

    public void enterFullScreen() {
    }

    public boolean isLock() {
        return false;
    }

    public JSONObject getCurrentItem() {
        // Null here, so callers have to handle a missing item.
        return null;
    }

    public void showSelectView() {
    }

    public void showSpeedView() {
    }

    public void clean() {
    }
}
