/*
 * Stand-in for the Hyphenate IM SDK's call service: the call options. They tune media and the
 * offline push, which this stand-in neither moves nor sends, so the setters keep nothing.
 */
package com.hyphenate.chat;

public class EMCallOptions {

    public void setIsSendPushIfOffline(boolean send) {
    }

    public void setMaxVideoFrameRate(int frameRate) {
    }

    public void setMaxVideoKbps(int kbps) {
    }

    public void setMinVideoKbps(int kbps) {
    }

    public void setMaxAudioKbps(int kbps) {
    }

    public void setVideoResolution(int width, int height) {
    }
}
