/* Stand-in for the camera library com.cjt2325.cameralibrary (not served): JCameraView took a picture or recorded a video. */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
