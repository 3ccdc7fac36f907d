/*
 * Stand-in for the APICloud engine (a host program): one call from the page's JavaScript, with
 * its params and its callback. Not the engine's code.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The caller's callback: err is null for a success. */
    public interface Callback {
        void onReply(JSONObject ret, JSONObject err);
    }

    private final UZWebView mWebView;
    private final JSONObject mParams;
    private Callback mCallback;

    public UZModuleContext(UZWebView webView, JSONObject params, Callback callback) {
        mWebView = webView;
        mParams = params == null ? new JSONObject() : params;
        mCallback = callback;
    }

    public Context getContext() {
        return mWebView.getActivity();
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    public void success(JSONObject ret, boolean delete) {
        reply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        reply(ret, err == null ? new JSONObject() : err, delete);
    }

    private void reply(JSONObject ret, JSONObject err, boolean delete) {
        Callback callback = mCallback;
        if (delete) {
            mCallback = null;
        }
        if (callback != null) {
            callback.onReply(ret, err);
        }
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public long optLong(String name) {
        return mParams.optLong(name);
    }

    public long optLong(String name, long fallback) {
        return mParams.optLong(name, fallback);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public double optDouble(String name) {
        return mParams.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return mParams.optDouble(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }
}
