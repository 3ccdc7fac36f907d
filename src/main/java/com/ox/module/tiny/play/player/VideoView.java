/*
 * Wraps one ExoMediaPlayer, its TextureRenderView and an optional GestureVideoController in a
 * black container; the player is created lazily on the first start. Looping, speed, mute and scale
 * are kept in fields, so they apply whether set before or after the player exists. start prepares
 * asynchronously, and the player's callbacks then report prepared, buffering, completion and
 * errors. Every play-state change goes through setPlayState to the controller and then to the
 * listeners. setUrl must come before start, because startPlay reads the source from the fields.
 * release returns to idle and drops the player, so the next start builds a new one.
 */
package com.ox.module.tiny.play.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.module.tiny.play.ExoMediaPlayer;
import com.ox.module.tiny.play.GestureVideoController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The player view: the video surface and the controller in one container, which moves to the
 * activity's window in full screen. Play states: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed, 6 buffering, 7 buffered, 8 start held back on a mobile
 * network. Player states: 10 normal, 11 full screen.
 */
public class VideoView extends FrameLayout implements ExoMediaPlayer.EventListener {

    /**
     * Passed to setDataSource on every prepare.
     */
    protected boolean mCacheEnabled;
    /**
     * This container, not the view itself, moves into the window for full screen.
     */
    private final FrameLayout mPlayerContainer;
    private ExoMediaPlayer mMediaPlayer;
    private TextureRenderView mRenderView;
    private GestureVideoController mController;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private String mUrl;
    private Map<String, String> mHeaders;
    /**
     * Written only by setPlayState.
     */
    private int mCurrentPlayState = 0;
    private boolean mIsFullScreen;
    private boolean mIsLooping;
    private boolean mIsMute;
    private float mSpeed = 1f;
    private int mScreenScaleType;
    /**
     * getVideoSize returns this same array, so callers see later updates. release resets it to 0.
     */
    private final int[] mVideoSize = {0, 0};
    /**
     * Pending position to seek to once prepared. replay and an early seekTo set it; completion and
     * release clear it.
     */
    private long mCurrentPosition;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(getContext());
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The old controller is removed before the new one is attached. A controller that still has a
     * parent is detached first, because a view with a parent cannot be added again.
     */
    public void setVideoController(GestureVideoController controller) {
        if (mController != null) {
            mPlayerContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    /**
     * Prepares and plays from idle (or after the mobile-network hold), or resumes when paused.
     */
    public void start() {
        // State 8 retries the whole start, so the network check runs again. A completed play (5)
        // is left unchanged here.
        if (mCurrentPlayState == 0 || mCurrentPlayState == 8) {
            startPlay();
        } else if (isInPlaybackState() && mCurrentPlayState != 5) {
            mMediaPlayer.start();
            setPlayState(3);
        }
    }

    private void startPlay() {
        // Holds back in state 8, without creating a player, until VideoViewManager allows mobile
        // playback or the connection is no longer mobile.
        if (!VideoViewManager.instance().playOnMobileNetwork() && PlayerUtils.isMobileNetwork(getContext())) {
            setPlayState(8);
            return;
        }
        // The player and render view are built once and reused until release clears them. The
        // stored settings are copied in so that values set earlier take effect.
        if (mMediaPlayer == null) {
            mMediaPlayer = VideoViewManager.playerFactory().createPlayer(getContext());
            mMediaPlayer.setEventListener(this);
            mMediaPlayer.setLooping(mIsLooping);
            mMediaPlayer.setSpeed(mSpeed);
            float volume = mIsMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
            mRenderView = new TextureRenderView(getContext(), mMediaPlayer);
            mRenderView.setScaleType(mScreenScaleType);
            // Index 0 keeps the video below the controller.
            mPlayerContainer.addView(mRenderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mMediaPlayer.setDataSource(mUrl, mHeaders, mCacheEnabled);
        mMediaPlayer.prepareAsync();
        // Preparing is asynchronous; onPrepared later moves the state to 2 and then 3.
        setPlayState(1);
        // Reports the current player state so the controller can lay out for normal or full
        // screen.
        setPlayerState(mIsFullScreen ? 11 : 10);
    }

    /**
     * True from 2 onward, including paused, completed and buffering. False with no player, on
     * error, or in idle, preparing or the mobile hold.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != -1 && mCurrentPlayState != 0
                && mCurrentPlayState != 1 && mCurrentPlayState != 8;
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(4);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Releases the player and its surface and goes back to idle.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Both player and render view are cleared, so a later start builds new ones.
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView.release();
            mRenderView = null;
        }
        mVideoSize[0] = 0;
        mVideoSize[1] = 0;
        mCurrentPosition = 0;
        // Already idle means no notification, so repeated releases stay quiet.
        if (mCurrentPlayState != 0) {
            setPlayState(0);
        }
    }

    /**
     * Prepares the same source again, from the start or from the current position.
     */
    public void replay(boolean resetPosition) {
        // Outside a playback state getCurrentPosition gives 0, so replay(false) then also starts
        // from the beginning.
        long position = resetPosition ? 0 : getCurrentPosition();
        // With no player, startPlay builds one and may still hold back in state 8.
        if (mMediaPlayer == null) {
            mCurrentPosition = position;
            startPlay();
            return;
        }
        mCurrentPosition = position;
        // Reuses the existing player and surface; onPrepared then seeks to the stored position.
        mMediaPlayer.setDataSource(mUrl, mHeaders, mCacheEnabled);
        mMediaPlayer.prepareAsync();
        setPlayState(1);
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(position);
        } else {
            // Before prepare, the position is stored and applied by onPrepared.
            mCurrentPosition = position;
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setMute(boolean isMute) {
        // Stored so that a player created later also starts muted. A plain setVolume call is not
        // remembered.
        mIsMute = isMute;
        float volume = isMute ? 0f : 1f;
        setVolume(volume, volume);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public float getSpeed() {
        // Uses the player's own speed once it exists, and the stored value otherwise.
        return mMediaPlayer != null ? mMediaPlayer.getSpeed() : mSpeed;
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * 0 fits the video inside the view, 3 stretches it over the view, 5 crops it to fill.
     */
    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
        if (mRenderView != null) {
            mRenderView.setScaleType(screenScaleType);
        }
    }

    /**
     * Width and height of the video, 0 before the first frame.
     */
    public int[] getVideoSize() {
        return mVideoSize;
    }

    public Bitmap doScreenShot() {
        return mRenderView != null ? mRenderView.doScreenShot() : null;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Moves the player container into the activity's window, over everything.
     */
    public void startFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Needs an Activity behind the context. Without one, or when already in full screen,
        // nothing changes.
        if (mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mIsFullScreen = true;
        // The container must leave this view first, because a view can have only one parent. This
        // view stays in its layout, empty.
        removeView(mPlayerContainer);
        decorView.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(11);
    }

    public void stopFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (!mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mIsFullScreen = false;
        // Reverses startFullScreen: the container goes back into this view.
        decorView.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(10);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    private void setPlayState(int playState) {
        // The state is stored first, so anyone who queries it during notification sees the new
        // value. The controller hears before the listeners.
        mCurrentPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
        // Iterating a copy lets a listener add listeners during notification without a
        // ConcurrentModificationException.
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    private void setPlayerState(int playerState) {
        // Player state is not stored; isFullScreen answers from mIsFullScreen.
        if (mController != null) {
            mController.setPlayerState(playerState);
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(playerState);
        }
    }

    @Override
    public void onPrepared() {
        // Passes through 2 before starting, so observers see prepared and then playing.
        setPlayState(2);
        // Resumes at the position stored by replay or an early seekTo; 0 starts from the
        // beginning.
        if (mCurrentPosition > 0) {
            mMediaPlayer.seekTo(mCurrentPosition);
        }
        mMediaPlayer.start();
        setPlayState(3);
    }

    @Override
    public void onCompletion() {
        // Clears any pending seek, so the next prepare starts from the beginning.
        mCurrentPosition = 0;
        setPlayState(5);
    }

    @Override
    public void onError() {
        setPlayState(-1);
    }

    @Override
    public void onBuffering(boolean start) {
        // Both buffering states count as playback states, so pause, seek and position still work.
        setPlayState(start ? 6 : 7);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoSize[0] = width;
        mVideoSize[1] = height;
        // Makes the render view measure again with the new aspect ratio.
        if (mRenderView != null) {
            mRenderView.setVideoSize(width, height);
        }
    }

    /**
     * Notified after the controller for each change of play state or player state.
     */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /**
     * An empty adapter; extend it and override only the callback that is needed.
     */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }
}
