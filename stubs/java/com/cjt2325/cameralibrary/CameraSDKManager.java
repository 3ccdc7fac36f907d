/*
 * Stand-in for the camera library com.cjt2325.cameralibrary (not served): the one place that
 * holds the camera page's settings. Written from its callers; not the library's code.
 */
package com.cjt2325.cameralibrary;

public class CameraSDKManager {

    private static final CameraSDKManager INSTANCE = new CameraSDKManager();
    private final PageParam pageParam = new PageParam();

    public static CameraSDKManager getInstance() {
        return INSTANCE;
    }

    public PageParam getPageParam() {
        return pageParam;
    }
}
