package com.dorrobex.qqplus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.io.File;

/**
 * QQ login and share. Each SDK answer goes out as a QQConstants.ACTION broadcast that the
 * module's CallbackReceiver routes to the latest login or share callback.
 */
public class UzQQPlus extends UZModule {

    /** Made once, from the "appId" param of the "qqplus" feature in config.xml. */
    static Tencent TENCENT;

    private final CallbackReceiver mReceiver = new CallbackReceiver(null, null);

    public UzQQPlus(UZWebView webView) {
        super(webView);
        if (TENCENT == null) {
            TENCENT = Tencent.createInstance(getFeatureValue("qqplus", "appId"), context().getApplicationContext());
        }
        IntentFilter filter = new IntentFilter(QQConstants.ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context().registerReceiver(mReceiver, filter);
        }
    }

    public void jsmethod_login(UZModuleContext moduleContext) {
        mReceiver.setLoginCallBack(moduleContext);
        TENCENT.login(context(), "all", new DefaultUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject answer = (JSONObject) response;
                send(result(QQConstants.LOGIN_SUCCESS).putExtra("token", answer.optString("access_token"))
                        .putExtra("openId", answer.optString("openid")));
            }

            @Override
            public void onError(UiError error) {
                send(result(QQConstants.LOGIN_ERROR).putExtra("msg", error.errorMessage));
            }

            @Override
            public void onCancel() {
                send(result(QQConstants.LOGIN_ERROR).putExtra("msg", "cancel"));
            }
        });
    }

    /** Params: title, summary, targetUrl, imageUrl (a web address, or a local path shared through ShareProvider). */
    public void jsmethod_share(UZModuleContext moduleContext) {
        mReceiver.setShareCallBack(moduleContext);
        String image = moduleContext.optString("imageUrl");
        if (!image.isEmpty() && !image.startsWith("http://") && !image.startsWith("https://")) {
            image = FileProvider.getUriForFile(context(), context().getPackageName() + ".qqplus.shareprovider",
                    new File(makeRealPath(image))).toString();
        }
        Bundle params = new Bundle();
        params.putString("title", moduleContext.optString("title"));
        params.putString("summary", moduleContext.optString("summary"));
        params.putString("targetUrl", moduleContext.optString("targetUrl"));
        params.putString("imageUrl", image);
        TENCENT.shareToQQ(context(), params, new DefaultUiListener() {
            @Override
            public void onComplete(Object response) {
                send(result(QQConstants.SHARE_SUCCESS));
            }

            @Override
            public void onError(UiError error) {
                send(result(QQConstants.SHARE_ERROR).putExtra("code", error.errorCode)
                        .putExtra("msg", error.errorMessage));
            }

            @Override
            public void onCancel() {
                send(result(QQConstants.SHARE_CANCEL));
            }
        });
    }

    private Intent result(int resultCode) {
        return new Intent(QQConstants.ACTION).setPackage(context().getPackageName()).putExtra("resultCode", resultCode);
    }

    private void send(Intent intent) {
        context().sendBroadcast(intent);
    }

    @Override
    protected void onClean() {
        super.onClean();
        context().unregisterReceiver(mReceiver);
    }
}
