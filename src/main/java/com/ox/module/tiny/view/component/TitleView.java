/*
 * Header overlay with two rows from one layout: a title row with a back button, and a tiny-window
 * row with skip and close buttons. The title row follows the controls' show and hide only while
 * the wrapper reports full screen. Play states outside 3, 4, 6 and 7, player state 10 or locking
 * hide it. Skip and close clicks go to the OnSkipListener, while back leaves full screen and asks
 * for portrait.
 */
package com.ox.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.sdk.tinyplayer.R;

/**
 * The title bar with a back button, shown with the controls in full screen; in the floating tiny
 * window a bar with skip (back into the page) and close buttons instead.
 */
public class TitleView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final LinearLayout mTitleContainer;
    private final LinearLayout mTinyContainer;
    private final TextView mTitle;
    private OnSkipListener mOnSkipListener;

    public TitleView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        mTinyContainer = findViewById(R.id.tiny_container);
        mTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing unless an Activity can be found from the context and the
                // wrapper is in full screen. Portrait is requested before full screen is stopped.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });
        findViewById(R.id.skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and close are ignored until setOnSkipListener has been called.
                if (mOnSkipListener != null) {
                    mOnSkipListener.onSkipClick();
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSkipListener != null) {
                    mOnSkipListener.onCloseClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Swaps the rows: the title row is hidden and the tiny-window row is shown.
     */
    public void enterTinyWindow() {
        mTitleContainer.setVisibility(GONE);
        mTinyContainer.setVisibility(VISIBLE);
    }

    public void exitTinyWindow() {
        // Only hides the tiny row. The title row comes back through onVisibilityChanged, and only
        // in full screen.
        mTinyContainer.setVisibility(GONE);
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
        // Outside full screen the title row is left as it is, so the controls' show and hide never
        // reveal it there. attach must come first, since the wrapper is read here.
        if (!mControlWrapper.isFullScreen()) {
            return;
        }
        mTitleContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            mTitleContainer.startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only hides the row; showing it again is left to onVisibilityChanged.
        if (playState != 3 && playState != 4 && playState != 6 && playState != 7) {
            mTitleContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        if (playerState == 10) {
            mTitleContainer.setVisibility(GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Unlocking does not bring the row back; the next onVisibilityChanged does.
        if (isLocked) {
            mTitleContainer.setVisibility(GONE);
        }
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        mOnSkipListener = onSkipListener;
    }

    public interface OnSkipListener {
        void onSkipClick();

        void onCloseClick();
    }
}
