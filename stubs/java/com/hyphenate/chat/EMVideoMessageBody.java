/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  a video with its thumbnail.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {

    private final String localThumb;
    private final int duration;
    private String thumbnailUrl = "";

    EMVideoMessageBody(String localUrl, String localThumb, int duration) {
        super(localUrl);
        this.localThumb = localThumb;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return new File(localUrl).length();
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailSecret() {
        return "";
    }

    public String getLocalThumb() {
        return localThumb;
    }

    @Override
    void upload() throws com.hyphenate.exceptions.HyphenateException {
        super.upload();
        // Here the thumbnail URL becomes the local thumbnail path after upload; in the Hyphenate
        // SDK it is the server's remote address.
        thumbnailUrl = localThumb;
    }
}
