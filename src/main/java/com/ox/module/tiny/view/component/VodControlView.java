/*
 * Abstract control bar whose subclass supplies the layout through getLayoutId, and that layout
 * must hold every id looked up in the constructor. The wrapper drives it. onVisibilityChanged
 * swaps the bottom container with the thin bottom progress bar. onPlayStateChanged resets or hides
 * them and sets the play button's selected state. setProgress feeds both bars and the time labels.
 * A seek bar drag sets mIsDragging, so player updates are ignored until the thumb is released, and
 * the wrapper then seeks to the chosen point.
 */
package com.ox.module.tiny.view.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ox.module.tiny.play.ControlWrapper;
import com.ox.module.tiny.play.IControlComponent;
import com.ox.module.tiny.play.player.PlayerUtils;
import com.ox.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * The on-demand control bar: play button, times, seek bar and full-screen button, shown and hidden
 * with the controls; while hidden a thin bottom progress bar may show instead.
 */
public abstract class VodControlView extends FrameLayout
        implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected ControlWrapper mControlWrapper;
    protected ImageView mPlayButton;
    protected ImageView mFullScreen;
    protected SeekBar mVideoProgress;
    private LinearLayout mBottomContainer;
    private ProgressBar mBottomProgress;
    private TextView mTotalTime;
    private TextView mCurrTime;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. setProgress returns early while
     * it is set, so the thumb is not moved under the finger.
     */
    private boolean mIsDragging;
    private OnProcessListener mOnProcessListener;
    /**
     * When false, the thin bottom bar is never made visible here, though it still receives
     * progress.
     */
    public boolean mIsShowBottomProgress = true;
    /**
     * True turns the device to landscape for full screen; false keeps the orientation.
     */
    protected boolean forceDeviceOrientation = true;

    public VodControlView(Context context) {
        this(context, null);
    }

    public VodControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs before subclass field initializers, so getLayoutId must not depend on subclass
        // fields.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(R.id.bottom_progress);
    }

    protected abstract int getLayoutId();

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
        if (isVisible) {
            mBottomContainer.setVisibility(VISIBLE);
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            // The two bars alternate: the full bar shows with the controls, and the thin one
            // replaces it when they hide.
            mBottomProgress.setVisibility(GONE);
        } else {
            mBottomContainer.setVisibility(GONE);
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // States 0 and 5 also reset both bars to zero, while -1, 1 and 8 only hide them. Other
            // states leave the bars' visibility alone.
            case 0:
            case 5:
                mBottomContainer.setVisibility(GONE);
                mBottomProgress.setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mVideoProgress.setProgress(0);
                break;
            case -1:
            case 1:
            case 8:
                mBottomContainer.setVisibility(GONE);
                mBottomProgress.setVisibility(GONE);
                break;
            case 2:
                if (mIsShowBottomProgress) {
                    mBottomProgress.setVisibility(VISIBLE);
                }
                break;
            case 3:
                mPlayButton.setSelected(true);
                break;
            case 4:
                mPlayButton.setSelected(false);
                break;
            case 6:
            case 7:
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // The button is selected only for player state 11 and cleared for every other state.
        mFullScreen.setSelected(playerState == 11);
    }

    /**
     * Moves the seek bar, the bottom bar and the times, and reports the position in ms.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        // With no duration the seek bar is disabled and both bars keep their old progress, which
        // also avoids dividing by zero. The labels and the listener still get the values.
        if (duration > 0) {
            mVideoProgress.setEnabled(true);
            // Example: duration 200000, position 50000 and a max of 1000 give 0.25 * 1000 = 250.
            // The double keeps the fraction until the cast.
            int progress = (int) (position * 1.0 / duration * mVideoProgress.getMax());
            mVideoProgress.setProgress(progress);
            mBottomProgress.setProgress(progress);
        } else {
            mVideoProgress.setEnabled(false);
        }
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar as when the controls hide, with no animation; unlocking shows it
        // again.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullscreen) {
            // forceDeviceOrientation true passes keepOrientation false, so the wrapper toggles
            // with the Activity and the device is turned.
            toggleFullScreen(!forceDeviceOrientation);
        } else if (v.getId() == R.id.iv_play) {
            mControlWrapper.togglePlay();
        }
    }

    /**
     * Enters or leaves full screen; keepOrientation false also turns the device.
     */
    public void toggleFullScreen(boolean keepOrientation) {
        if (!keepOrientation) {
            mControlWrapper.toggleFullScreen(PlayerUtils.scanForActivity(getContext()));
        } else if (mControlWrapper.isFullScreen()) {
            mControlWrapper.stopFullScreen();
        } else {
            mControlWrapper.startFullScreen();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        // Progress updates and the controls' fade-out stop for the drag, and onStopTrackingTouch
        // starts both again.
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps the thumb back to time. Duration 120000, progress 250 and max 1000 give 30000.
        // Multiplying before dividing keeps the integer division from dropping the fraction.
        long position = mControlWrapper.getDuration() * seekBar.getProgress() / mVideoProgress.getMax();
        mControlWrapper.seekTo(position);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user update the current-time label. setProgress moves the bar in
        // code, which arrives here with fromUser false.
        if (fromUser) {
            long position = mControlWrapper.getDuration() * progress / mVideoProgress.getMax();
            mCurrTime.setText(PlayerUtils.stringForTime((int) position));
        }
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    /**
     * The "seekbarStyle" option: progressColor, bgColor and thumbColor, as colour strings.
     */
    public void setProgressStyle(JSONObject style, UZModuleContext moduleContext) {
        // A null style leaves the colours as they are, and each missing or empty key leaves its
        // own colour unchanged.
        if (style == null) {
            return;
        }
        String progressColor = style.optString("progressColor", "");
        String bgColor = style.optString("bgColor", "");
        String thumbColor = style.optString("thumbColor", "");
        if (!progressColor.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // nothing here catches it. The progress colour tints both the seek bar and the thin
            // bottom bar.
            ColorStateList color = ColorStateList.valueOf(Color.parseColor(progressColor));
            mVideoProgress.setProgressTintList(color);
            mBottomProgress.setProgressTintList(color);
        }
        if (!bgColor.isEmpty()) {
            mVideoProgress.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bgColor)));
        }
        if (!thumbColor.isEmpty()) {
            mVideoProgress.setThumbTintList(ColorStateList.valueOf(Color.parseColor(thumbColor)));
        }
    }

    public interface OnProcessListener {
        void onProcessChanged(int progress);
    }
}
