/*
 * Stand-in for the Hyphenate IM SDK's conference service: a stream that a member published.
 */
package com.hyphenate.chat;

/**
 * Holds a published stream's fixed identity. In this stub, its audio and video flags change only
 * through the conference manager.
 */
public class EMConferenceStream {

    public enum StreamType {
        NORMAL
    }

    private final String streamId;
    private final String streamName;
    private final String username;
    private final String extension;
    boolean videoOff;
    boolean audioOff;

    EMConferenceStream(String streamId, String streamName, String username, String extension) {
        this.streamId = streamId;
        this.streamName = streamName;
        this.username = username;
        this.extension = extension;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getUsername() {
        return username;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public boolean isAudioOff() {
        return audioOff;
    }
}
