/*
 * Stand-in for the camera library com.cjt2325.cameralibrary (not served): the camera page's
 * settings, which JCameraView reads when it is attached. Written from its callers.
 */
package com.cjt2325.cameralibrary;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class PageParam {

    String minTimeText;
    int minRecordTime;
    int maxRecordTime;
    int backShow;
    Drawable backIcon;
    int cameraShow;
    Drawable cameraIcon;
    JSONObject cameraInfo;
    JSONObject foucsInfo;
    JSONObject recordInfo;
    JSONObject confirmInfo;
    JSONObject cancelInfo;
    JSONObject videoInfo;
    UZModuleContext moduleContext;

    public void setMinTimeText(String minTimeText) {
        this.minTimeText = minTimeText;
    }

    /** Seconds. */
    public void setMinRecordTime(int minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    /** Milliseconds. */
    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    /** 1 shows the back icon at the top left. */
    public void setBackShow(int backShow) {
        this.backShow = backShow;
    }

    public void setBackIcon(Drawable backIcon) {
        this.backIcon = backIcon;
    }

    /** 1 shows the camera switch at the top right. */
    public void setCameraShow(int cameraShow) {
        this.cameraShow = cameraShow;
    }

    public void setCameraIcon(Drawable cameraIcon) {
        this.cameraIcon = cameraIcon;
    }

    public void setCameraInfo(JSONObject cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setFoucsInfo(JSONObject foucsInfo) {
        this.foucsInfo = foucsInfo;
    }

    public void setRecordInfo(JSONObject recordInfo) {
        this.recordInfo = recordInfo;
    }

    public void setConfirmInfo(JSONObject confirmInfo) {
        this.confirmInfo = confirmInfo;
    }

    public void setCancelInfo(JSONObject cancelInfo) {
        this.cancelInfo = cancelInfo;
    }

    public void setVideoInfo(JSONObject videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setUZModuleContext(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }
}
