/*
 * Overlay for drag gestures, driven by GestureVideoController through its OnGestureChange
 * callbacks. A slide start shows the centre box, and a slide stop hides it. While the finger
 * moves, the box shows either the seek target against the duration or a brightness or volume
 * percent with its bar. The whole view is visible only in play states 3, 4, 6 and 7, so callbacks
 * in other states update widgets that can't be seen.
 */
package com.ox.module.tiny.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.GestureVideoController;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.sdk.tinyplayer.R;

/**
 * Shows, during a drag, the position it seeks to or the brightness or volume it sets.
 */
public class GestureView extends FrameLayout implements IControlComponent, GestureVideoController.OnGestureChange {

    private final LinearLayout mCenterContainer;
    private final TextView mPercent;
    private final ProgressBar mProPercent;

    public GestureView(Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_gesture_control_view, this, true);
        mCenterContainer = findViewById(R.id.center_container);
        mPercent = findViewById(R.id.tv_percent);
        mProPercent = findViewById(R.id.pro_percent);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Any state outside these four hides the whole overlay, including a centre box a slide
        // left open.
        boolean playing = playState == 3 || playState == 4 || playState == 6 || playState == 7;
        setVisibility(playing ? VISIBLE : GONE);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void onStartSlide() {
        mCenterContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onStopSlide() {
        mCenterContainer.setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        // A seek shows only text, so the bar left visible by an earlier brightness or volume
        // change is hidden here. slidePosition, not currentPosition, is shown against the
        // duration.
        mProPercent.setVisibility(GONE);
        mPercent.setText(PlayerUtils.stringForTime(slidePosition) + "/" + PlayerUtils.stringForTime(duration));
    }

    @Override
    public void onBrightnessChange(int percent) {
        mProPercent.setVisibility(VISIBLE);
        // percent goes straight to the bar, so it fills in proportion to the bar's max from the
        // layout. The text is a fixed label followed by the number and a percent sign.
        mProPercent.setProgress(percent);
        mPercent.setText("亮度 " + percent + "%");
    }

    @Override
    public void onVolumeChange(int percent) {
        mProPercent.setVisibility(VISIBLE);
        mProPercent.setProgress(percent);
        mPercent.setText("音量 " + percent + "%");
    }
}
