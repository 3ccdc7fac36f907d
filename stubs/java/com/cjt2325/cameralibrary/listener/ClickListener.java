/* Stand-in for the camera library com.cjt2325.cameralibrary (not served): a button of JCameraView was tapped. */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
