/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  an image, its own thumbnail.
 */
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

public class EMImageMessageBody extends EMFileMessageBody {

    private final int width;
    private final int height;

    EMImageMessageBody(String localUrl) {
        super(localUrl);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localUrl, bounds);
        width = Math.max(bounds.outWidth, 0);
        height = Math.max(bounds.outHeight, 0);
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    /**
     * Always empty here, whereas the SDK returns the secret its server issued for the thumbnail.
     */
    public String getThumbnailSecret() {
        return "";
    }

    public String thumbnailLocalPath() {
        return localUrl;
    }
}
