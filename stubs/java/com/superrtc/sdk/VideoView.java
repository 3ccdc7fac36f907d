/*
 * Stand-in for the Hyphenate IM SDK's call service: the video view's scale modes, used by
 * com.hyphenate.media.EMCallSurfaceView. No video is drawn here.
 */
package com.superrtc.sdk;

public class VideoView {

    public enum EMCallViewScaleMode {
        EMCallViewScaleModeAspectFit,
        EMCallViewScaleModeAspectFill
    }
}
