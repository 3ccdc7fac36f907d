/*
 * Stand-in for the Hyphenate IM SDK's conference service: what a stream is published with. The
 * camera, bit rates, size and shared view tune media, which this stand-in does not move.
 */
package com.hyphenate.chat;

import android.view.View;

public class EMStreamParam {

    String name;
    String extension;
    boolean videoOff;
    boolean audioOff;

    public void setName(String name) {
        this.name = name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public void setShareView(View view) {
    }

    public void setUseBackCamera(boolean back) {
    }

    public void setMaxVideoKbps(int kbps) {
    }

    public void setMinVideoKbps(int kbps) {
    }

    public void setMaxAudioKbps(int kbps) {
    }

    public void setStreamType(EMConferenceStream.StreamType type) {
    }

    public void setVideoHeight(int height) {
    }

    public void setVideoWidth(int width) {
    }
}
