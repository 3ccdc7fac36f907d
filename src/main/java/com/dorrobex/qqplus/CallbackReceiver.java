/*
 * Receives broadcasts that carry a result code and passes QQ login and share results on to two
 * UZModuleContext callbacks as JSON. On a login success whose unionid is empty, it asks the QQ
 * SDK's UnionInfo for it, using the shared UzQQPlus.TENCENT instance. Each outcome of that request
 * (error, cancel or complete) ends in the same success report. The token, openId and unionid
 * fields carry the login values across that asynchronous request. The setters swap the callbacks,
 * so later broadcasts answer the newest JS call.
 */
package com.dorrobex.qqplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UnionInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.UiError;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class CallbackReceiver extends BroadcastReceiver {

    /**
     * Gets login results; setLoginCallBack replaces it, and share broadcasts go to mShareCallBack
     * instead.
     */
    private UZModuleContext mLoginCallBack;
    private UZModuleContext mShareCallBack;

    /**
     * Kept as fields so the anonymous listener in getUnionId can still read them after onReceive
     * returns. Each login-success broadcast overwrites all three.
     */
    String unionid;
    String openId;
    String token;

    public CallbackReceiver(UZModuleContext loginCallBack, UZModuleContext shareCallBack) {
        this.mLoginCallBack = loginCallBack;
        this.mShareCallBack = shareCallBack;
    }

    public void setLoginCallBack(UZModuleContext loginCallBack) {
        this.mLoginCallBack = loginCallBack;
    }

    public void setShareCallBack(UZModuleContext shareCallBack) {
        this.mShareCallBack = shareCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("", "");
        // A missing resultCode extra reads as 0. A code that matches none of the QQConstants
        // branches below is dropped without any callback.
        int resultCode = intent.getIntExtra("resultCode", 0);
        if (resultCode == QQConstants.LOGIN_SUCCESS) {
            Logger.getLogger(context).log("xDebug", "tag -> " + 12);
            if (null != intent) {
                Logger.getLogger(context).log("xDebug", "tag -> " + 13);
                token = intent.getStringExtra("token");
                openId = intent.getStringExtra("openId");
                unionid = intent.getStringExtra("unionid");
                // TextUtils.isEmpty treats null and "" alike, so a broadcast without a unionid
                // extra starts the lookup rather than reporting at once.
                if (TextUtils.isEmpty(unionid)) {
                    getUnionId(context);
                } else {
                    loginSuccessCallback(context, token, openId, unionid);
                }
                Logger.getLogger(context).log("xDebug", "tag -> " + 14);
            } else {
                loginSuccessCallback(context, "", "", "");
            }
        } else if (resultCode == QQConstants.LOGIN_ERROR) {
            if (null != intent) {
                String err = intent.getStringExtra("msg");
                loginFailCallback(err);
            } else {
                loginFailCallback("未知错误");
            }
        } else if (resultCode == QQConstants.SHARE_SUCCESS || resultCode == QQConstants.SHARE_CANCEL) {
            shareSuccessCallback();
        } else if (resultCode == QQConstants.SHARE_ERROR) {
            if (null != intent) {
                // A missing code extra is reported as -1.
                int code = intent.getIntExtra("code", -1);
                String msg = intent.getStringExtra("msg");
                shareFailCallback(code, msg);
            } else {
                shareFailCallback(-1, "未知错误");
            }
        }
    }

    private void loginSuccessCallback(Context context, String token, String openId, String unionid) {
        // Sends {status:true, accessToken, openId, unionid}. With org.json, putting a null value
        // removes the key, so any extra that was absent is simply left out of the result.
        final JSONObject ret = new JSONObject();
        try {
            Logger.getLogger(context).log("xDebug", "tag -> " + "end");
            ret.put("status", true);
            ret.put("accessToken", token);
            ret.put("openId", openId);
            ret.put("unionid", unionid);
            mLoginCallBack.success(ret, true);
            Logger.getLogger(context).log("xDebug", "tag -> " + "end" + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareSuccessCallback() {
        final JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            mShareCallBack.success(ret, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareFailCallback(int code, String msg) {
        // Sends status false plus a separate err object holding msg and code. Unlike the other
        // callbacks, an exception here is swallowed without a trace.
        final JSONObject ret = new JSONObject();
        final JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msg);
            err.put("code", code);
            mShareCallBack.error(ret, err, true);
        } catch (Exception e) {
        }
    }

    private void loginFailCallback(String msg) {
        // A login failure carries only err.msg, with no code field.
        final JSONObject ret = new JSONObject();
        final JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", msg);
            mLoginCallBack.error(ret, err, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When TENCENT is null or its session is invalid, login success is reported without a unionid.
     */
    private void getUnionId(final Context context) {
        if (UzQQPlus.TENCENT != null && UzQQPlus.TENCENT.isSessionValid()) {
            // Every callback of this listener ends in loginSuccessCallback, so JS always gets a
            // success. Only the unionid may stay empty when the lookup fails or is cancelled.
            DefaultUiListener listener = new DefaultUiListener() {
                @Override
                public void onError(UiError error) {
                    loginSuccessCallback(context, token, openId, unionid);
                }

                @Override
                public void onComplete(final Object response) {
                    if (null != response) {
                        // A response without a readable "unionid" string leaves the field as it
                        // came from the broadcast.
                        JSONObject jsonResponse = (JSONObject) response;
                        try {
                            unionid = jsonResponse.getString("unionid");
                        } catch (Exception e) {
                        }
                    }
                    loginSuccessCallback(context, token, openId, unionid);

                }

                @Override
                public void onCancel() {
                    loginSuccessCallback(context, token, openId, unionid);
                }
            };
            // The request is built on TENCENT's current QQToken and runs asynchronously. Its
            // result arrives only through the listener.
            UnionInfo unionInfo = new UnionInfo(context, UzQQPlus.TENCENT.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            loginSuccessCallback(context, token, openId, unionid);
        }
    }


}
