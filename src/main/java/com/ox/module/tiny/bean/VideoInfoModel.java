package com.ox.module.tiny.bean;

import java.util.Map;

/**
 * One entry of the play list, as read from a call's "data" array.
 */
public class VideoInfoModel {

    private String title;
    private String thumb;
    private String url;
    private boolean isLive;
    private int screenScale;
    private String index;
    private String vid;
    private String uid;
    private Map<String, String> headers;

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String index, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    /** The label the selector shows for this entry. */
    public String getIndex() {
        return index;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }

    /** The request headers sent with the URL, or null for none. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** The user the entry belongs to: its uid. */
    public String getUserInfo() {
        return uid;
    }
}
