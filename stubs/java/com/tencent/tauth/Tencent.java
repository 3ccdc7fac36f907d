/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): login and share to QQ.
 * Not the SDK's code. It answers at once, on the caller's thread: an empty app id, or a share
 * without a target URL, answers an error; a login answers an open id and an access token made
 * from the app id and leaves a valid session; a share answers complete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String mAppId;
    private final QQToken mToken = new QQToken();

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (TextUtils.isEmpty(mAppId)) {
            listener.onError(new UiError(-1, "empty app id"));
            return -1;
        }
        // The open id and token depend only on the app id, so every login gives the same pair,
        // unlike the QQ SDK, where they come from the user's QQ account.
        mToken.setOpenId(id("openid:" + mAppId));
        mToken.setAccessToken(id("token:" + mAppId));
        try {
            listener.onComplete(new JSONObject().put("openid", mToken.getOpenId())
                    .put("access_token", mToken.getAccessToken()));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return 0;
    }

    public boolean isSessionValid() {
        return mToken.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** Params: title, summary, targetUrl, imageUrl (a web address or a content URI). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(mAppId)) {
            listener.onError(new UiError(-1, "empty app id"));
        } else if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            listener.onError(new UiError(-6, "targetUrl is empty"));
        } else {
            listener.onComplete(new JSONObject());
        }
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
