/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): asks for the union id
 * of a logged-in user. Not the SDK's code; the id is made from the session's open id.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UnionInfo {

    private final QQToken mToken;

    public UnionInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUnionId(IUiListener listener) {
        if (mToken.getAccessToken() == null) {
            listener.onError(new UiError(-1, "not logged in"));
            return;
        }
        try {
            String id = UUID.nameUUIDFromBytes(("union:" + mToken.getOpenId()).getBytes()).toString();
            listener.onComplete(new JSONObject().put("unionid", "UID_" + id.replace("-", "").toUpperCase()));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
