/*
 * Overlay that shows only for play state 5 and stays gone in every other state. When it shows, it
 * is raised above the other components. Its replay button asks the attached ControlWrapper to
 * replay with true.
 */
package com.ox.module.tiny.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.sdk.tinyplayer.R;

/**
 * Shown when playback completes, with a replay button.
 */
public class CompleteView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;

    public CompleteView(Context context) {
        super(context);
        // Starts hidden, and only onPlayStateChanged decides when it shows. Being clickable makes
        // it take touches, so they don't reach the views beneath it while it is shown.
        setVisibility(GONE);
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_complete_view, this, true);
        findViewById(R.id.iv_replay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // attach must have run before this click, since mControlWrapper is only set there.
                mControlWrapper.replay(true);
            }
        });
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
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
        if (playState == 5) {
            setVisibility(VISIBLE);
            // bringToFront places it above sibling components added later, so the replay button is
            // not covered.
            bringToFront();
        } else {
            setVisibility(GONE);
        }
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
}
