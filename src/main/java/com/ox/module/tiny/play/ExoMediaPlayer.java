package com.ox.module.tiny.play;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.Map;

/**
 * One ExoPlayer, reporting to VideoView: prepared once the first load is ready, then buffering
 * start and end, completion, errors and the video size.
 */
public class ExoMediaPlayer implements Player.Listener {

    public interface EventListener {
        void onPrepared();

        void onCompletion();

        void onError();

        void onBuffering(boolean start);

        void onVideoSizeChanged(int width, int height);
    }

    private final Context mContext;
    private final ExoPlayer mPlayer;
    private EventListener mEventListener;
    private MediaSource mMediaSource;
    private boolean mIsPreparing;
    private boolean mIsBuffering;

    ExoMediaPlayer(Context context) {
        mContext = context.getApplicationContext();
        mPlayer = new ExoPlayer.Builder(mContext).build();
        mPlayer.addListener(this);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setDataSource(String url, Map<String, String> headers, boolean cache) {
        mMediaSource = ExoMediaSourceHelper.getInstance(mContext).getMediaSource(url, headers, cache);
    }

    public void prepareAsync() {
        mIsPreparing = true;
        mIsBuffering = false;
        mPlayer.setPlayWhenReady(false);
        mPlayer.setMediaSource(mMediaSource);
        mPlayer.prepare();
    }

    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        return mPlayer.getPlayWhenReady() && (state == Player.STATE_READY || state == Player.STATE_BUFFERING);
    }

    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return Math.max(0, mPlayer.getDuration());
    }

    public void setSurface(Surface surface) {
        mPlayer.setVideoSurface(surface);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume((leftVolume + rightVolume) / 2);
    }

    public void setLooping(boolean looping) {
        mPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    public void setSpeed(float speed) {
        mPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }

    public float getSpeed() {
        return mPlayer.getPlaybackParameters().speed;
    }

    public void release() {
        mPlayer.removeListener(this);
        mPlayer.release();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (mEventListener == null) {
            return;
        }
        if (mIsPreparing) {
            if (state == Player.STATE_READY) {
                mIsPreparing = false;
                mEventListener.onPrepared();
            }
            return;
        }
        if (state == Player.STATE_BUFFERING) {
            mIsBuffering = true;
            mEventListener.onBuffering(true);
        } else if (state == Player.STATE_READY && mIsBuffering) {
            mIsBuffering = false;
            mEventListener.onBuffering(false);
        } else if (state == Player.STATE_ENDED) {
            mEventListener.onCompletion();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (mEventListener != null) {
            mEventListener.onError();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (mEventListener != null && videoSize.width > 0 && videoSize.height > 0) {
            mEventListener.onVideoSizeChanged((int) (videoSize.width * videoSize.pixelWidthHeightRatio), videoSize.height);
        }
    }
}
