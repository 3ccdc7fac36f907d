/*
 * Overlay shown only for play state -1, on top of its siblings, and gone for every other state.
 * Its retry button hides it and asks the attached ControlWrapper to replay with false. It then
 * reports a JSON object with a code and a text to the listener given to setOnActionListener, if
 * there is one.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown on a playback error, with a retry button that plays again from where it stopped and
 * reports code 10.
 */
public class ErrorView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private OnActionListener mListener;

    public ErrorView(Context context) {
        super(context);
        // Hidden until onPlayStateChanged receives -1. It is clickable so touches stop here while
        // it shows.
        setVisibility(GONE);
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_error_view, this, true);
        findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides at once rather than waiting for the next state change, so the overlay goes
                // as soon as retry is pressed.
                setVisibility(GONE);
                mControlWrapper.replay(false);
                try {
                    JSONObject ret = new JSONObject();
                    // If put throws, the listener call is skipped as well, since both sit in the
                    // same try.
                    ret.put("code", 10);
                    ret.put("text", "重试按钮点击事件");
                    // With no listener set, the click still replays but reports nothing.
                    if (mListener != null) {
                        mListener.onClick(ret);
                    }
                } catch (JSONException e) {
                }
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
        if (playState == -1) {
            setVisibility(VISIBLE);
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

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public interface OnActionListener {
        void onClick(JSONObject jsonObject);
    }
}
