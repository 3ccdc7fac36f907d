/*
 * Renders the player's output on a TextureView. The texture callback creates the Surface that
 * ExoMediaPlayer draws into. setVideoSize and setScaleType each request a new layout, and
 * onMeasure derives the view's size from both values. release frees only the Surface. Returning
 * true from onSurfaceTextureDestroyed lets the TextureView release the texture itself.
 */
package com.ox.module.tiny.play.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.ox.module.tiny.play.ExoMediaPlayer;

/**
 * The video surface: hands the player a Surface once the texture is available and sizes itself
 * by the scale type (0 fit inside, 3 fill the parent, 5 crop to fill) and the video size.
 */
class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    private final ExoMediaPlayer mPlayer;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleType;

    TextureRenderView(Context context, ExoMediaPlayer player) {
        super(context);
        mPlayer = player;
        setSurfaceTextureListener(this);
    }

    void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    void setScaleType(int scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    /**
     * The current frame, or null before the texture is available.
     */
    Bitmap doScreenShot() {
        return getBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Scale type 3, an unknown video size, or an unmeasured parent keeps the full space
        // offered. Any scale type other than 3 and 5 behaves like 0.
        if (mScaleType != 3 && mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            // Compares aspect ratios by cross-multiplying in long, which avoids both division and
            // int overflow.
            boolean wider = (long) mVideoWidth * height > (long) width * mVideoHeight;
            // Fit shrinks the side that would overflow, while crop (5) grows the other side
            // instead. For example, a 1920x1080 video in a 1000x1000 space is wider, so fit sets
            // the height to 1000*1080/1920 = 562 and crop sets the width to 1000*1920/1080 = 1777.
            if (wider == (mScaleType == 5)) {
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            } else {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // Each newly available texture gets a new Surface, which is handed straight to the player.
        mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    void release() {
        if (mSurface != null) {
            mSurface.release();
        }
    }
}
