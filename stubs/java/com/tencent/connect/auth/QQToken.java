/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): the session that a
 * login leaves. Not the SDK's code.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String mOpenId;
    private String mAccessToken;

    public String getOpenId() {
        return mOpenId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
