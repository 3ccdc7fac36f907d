/*
 * Stand-in for the Hyphenate IM SDK's call service: the surface that a call's or a conference
 * stream's video is drawn on. The stand-in moves no media, so it stays a plain SurfaceView.
 */
package com.hyphenate.media;

import android.content.Context;
import android.view.SurfaceView;

import com.superrtc.sdk.VideoView;

public class EMCallSurfaceView extends SurfaceView {

    public EMCallSurfaceView(Context context) {
        super(context);
    }

    /** How the video fits the view; without video there is nothing to scale. */
    public void setScaleMode(VideoView.EMCallViewScaleMode mode) {
    }
}
