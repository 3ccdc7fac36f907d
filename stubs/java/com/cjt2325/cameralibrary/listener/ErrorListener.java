/* Stand-in for the camera library com.cjt2325.cameralibrary (not served): JCameraView could not use the camera or the microphone. */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
