package com.telrovik.video.utils;

import android.hardware.Camera;

public class CameraUtils {

    /** Releases the camera given, then opens the front or back one (the default camera if none faces that way). */
    public static Camera initCamera(Camera camera, boolean front) {
        // The old camera is released first, so that the same camera can be opened again here.
        if (camera != null) {
            camera.release();
        }
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        // No camera faces the wanted way, so the default camera is opened instead.
        return Camera.open();
    }
}
