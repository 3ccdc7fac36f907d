package com.ox.module.tiny.play;

import android.view.View;
import android.view.animation.Animation;

/**
 * A view that GestureVideoController shows over the video and keeps told of the player.
 */
public interface IControlComponent {

    void attach(ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
