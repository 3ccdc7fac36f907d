/*
 * Exposes a video player view to the JS layer. showInView builds a FixdPlayView from the call's
 * parameters and inserts it into the current window. Most other jsmethod_ calls then act on that
 * single view through dView and return without any callback while it is null. The constructor sets
 * the global VideoViewManager config (Exo player factory, orientation handling off) and takes the
 * shared JsParamsUtil and PIPManager. enterTinyWindow moves the view from the page into a floating
 * window. Its skip button puts the view back and its close button resets the window; both report
 * to the addEventListener context with codes 20 and 19.
 */
package com.ox.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.ox.module.tiny.play.ExoMediaPlayerFactory;
import com.ox.module.tiny.play.ExoMediaSourceHelper;
import com.ox.module.tiny.play.player.VideoViewConfig;
import com.ox.module.tiny.play.player.VideoViewManager;
import com.ox.module.tiny.util.JsParamsUtil;
import com.ox.module.tiny.util.ModuleUtil;
import com.ox.module.tiny.util.PIPManager;
import com.ox.module.tiny.view.FixdPlayView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YJTinyPlayerModule extends UZModule {

    /**
     * The one view this module shows. It is null before showInView and after remove or onClean.
     */
    private FixdPlayView dView;
    private PIPManager mPIPManager;
    /**
     * Context from addEventListener. It is read when a view is built and again inside the skip and
     * close handlers, so it stays null if addEventListener is never called.
     */
    private UZModuleContext listener;
    private JsParamsUtil mJsParamsUtil;

    public YJTinyPlayerModule(UZWebView webView) {
        super(webView);
        // The config lives in VideoViewManager, not on this instance, so each new module instance
        // sets it again.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .setEnableOrientation(false)
                .build());
        mJsParamsUtil = JsParamsUtil.getInstance();
        mJsParamsUtil.setContext(context());
        mPIPManager = PIPManager.getInstance();

    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        this.listener = moduleContext;
    }

    /**
     * Each call removes the view shown before, as remove does, and builds a new one. Pass the
     * listener in before this if playback events are wanted.
     */
    public void jsmethod_showInView(final UZModuleContext moduleContext) {
        jsmethod_remove(moduleContext);
        // Defaults are cache on, fixed true, isLive false, radius 0 and fixedOn "". radius is
        // given in dp and converted to pixels.
        final boolean openCache = moduleContext.optBoolean("openCache",true);
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        final boolean isLive = moduleContext.optBoolean("isLive", false);
        final int radius = UZUtility.dipToPix(moduleContext.optInt("radius",0));
        final String fixedOn = moduleContext.optString("fixedOn","");
        // JsParamsUtil reads size and position from the call. The skip handler captures the same
        // four values, so the view returns to its original frame.
        final int w = mJsParamsUtil.w(moduleContext, context());
        final int h = mJsParamsUtil.h(moduleContext, context());
        final int x = mJsParamsUtil.x(moduleContext);
        final int y = mJsParamsUtil.y(moduleContext);

        dView = new FixdPlayView(context());
        // With openCache false, setCacheEnabled is not called and the view keeps its own default.
        if (openCache) {
            dView.setCacheEnabled(true);
        }
        // The listener is handed over now. A later addEventListener does not reach this
        // setPlayData, although the skip and close handlers read the field each time they fire.
        dView.setPlayData(moduleContext,listener,isLive,radius);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(w, h);
        fParams.leftMargin = x;
        fParams.topMargin = y;
        dView.setOnSkipListener(new FixdPlayView.OnSkipListener() {
            @Override
            public void onSkipClick() {
                // The floating window stops and dView goes back into the page with its first frame
                // and placement options, then JS gets code 20.
                PIPManager.getInstance().stopFloatWindow();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                insertViewToCurWindow(dView,layoutParams,fixedOn,fixed,true);
                JSONObject obj = new JSONObject();
                try{
                    obj.put("code",20);
                    if (listener != null){
                        listener.success(obj,false);
                    }
                }catch (JSONException e){}

            }

            @Override
            public void onCloseClick() {
                // The floating window stops and PIPManager resets, but the view is not put back
                // into the page and dView still points at it; JS gets code 19.
                PIPManager.getInstance().stopFloatWindow();
                PIPManager.getInstance().reset();
                JSONObject obj = new JSONObject();
                try{
                    obj.put("code",19);
                    if (listener != null){
                        listener.success(obj,false);
                    }
                }catch (JSONException e){}
            }
        });
        insertViewToCurWindow(dView,fParams,fixedOn,fixed,true);
    }

    public void jsmethod_updateAtIndex(UZModuleContext moduleContext) {
        if (dView != null) {
            // index defaults to 0. Each string field in data defaults to "" and screenScale
            // defaults to 0.
            int index = moduleContext.optInt("index",0);
            JSONObject data = moduleContext.optJSONObject("data");
            String vid = data.optString("vid","");
            String uid = data.optString("uid","");
            String title = data.optString("title","");
            String thumb = data.optString("thumb","");
            String url = data.optString("url","");
            // URLs starting with "widget" are turned into real paths with makeRealPath; any other
            // URL is used as given.
            if (url.startsWith("widget")){
                url = moduleContext.makeRealPath(url);
            }
            int screenScale = data.optInt("screenScale",0);
            String indexLabel = data.optString("index","");
            VideoInfoModel videoInfoModel = new VideoInfoModel(title,thumb,url,false,screenScale,indexLabel,vid,uid);
            JSONObject headers = data.optJSONObject("headers");
            // Each header value is read with optString into a string map. A missing or empty
            // headers object leaves the model's headers unset.
            if (headers != null && headers.length() > 0){
                Map<String,String> map = new HashMap<>();
                Iterator<String> it = headers.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = headers.optString(key);
                    map.put(key,value);
                }
                videoInfoModel.setHeaders(map);
            }
            dView.updateData(index,videoInfoModel);
        }
    }

    public void jsmethod_updateAll(UZModuleContext moduleContext) {
        if (dView != null) {
            // ModuleUtil.getfixdList builds the whole new list from this call's parameters.
            dView.updateAll(ModuleUtil.getfixdList(moduleContext));
        }
    }

    public void jsmethod_clearCache(UZModuleContext moduleContext) {
        // Works without a view and always answers code 0 after clearing the shared cache.
        ExoMediaSourceHelper.getInstance(context()).clearCache();
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            ret.put("text", "清除缓存完成!");
            moduleContext.success(ret, true);
        } catch(JSONException e) {
        }
    }

    public void jsmethod_next(UZModuleContext moduleContext){
        if (dView != null){
            dView.next();
        }
    }

    public void jsmethod_prev(UZModuleContext moduleContext){
        if (dView != null){
            dView.prev();
        }
    }

    public void jsmethod_playIndex(UZModuleContext moduleContext){
        int index = moduleContext.optInt("index",0);
        if (dView != null){
            dView.playIndex(index);
        }
    }

    public void jsmethod_start(UZModuleContext moduleContext){
        if (dView != null){
            dView.start();
        }
    }

    public void jsmethod_stop(UZModuleContext moduleContext){
        if (dView != null){
            // Pauses instead of releasing, so a later start resumes the same item.
            dView.pause();
        }
    }

    public void jsmethod_replay(UZModuleContext moduleContext){
        if (dView != null){
            dView.replay(true);
        }
    }

    public void jsmethod_showPlay(UZModuleContext moduleContext){
        if (dView != null){
            // showPlay and hidePlay pair visibility with playback. GONE also takes the view out of
            // layout until it is shown again.
            dView.start();
            dView.setVisibility(View.VISIBLE);
        }
    }

    public void jsmethod_hidePlay(UZModuleContext moduleContext){
        if (dView != null){
            dView.pause();
            dView.setVisibility(View.GONE);
        }
    }

    public void jsmethod_duration(UZModuleContext moduleContext){
        if (dView != null){
            long duration = dView.getDuration();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("duration",duration);
                moduleContext.success(ret, true);
            } catch(JSONException e) {
            }
        }
    }

    public void jsmethod_screenShot(UZModuleContext moduleContext){
        if (dView != null){
            // The frame is base64-encoded through ModuleUtil. A JSON or IO failure means no
            // callback at all.
            Bitmap bitmap = dView.doScreenShot();
            String base64Str;
            try {
                base64Str = ModuleUtil.base64String(bitmap);
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("base64",base64Str);
                moduleContext.success(ret,true);
            } catch (JSONException | IOException e) {
            }
        }
    }

    public void jsmethod_position(UZModuleContext moduleContext){
        if (dView != null){
            long position = dView.getCurrentPosition();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("position", position);
                moduleContext.success(ret,true);
            }catch (JSONException e){
            }
        }
    }

    public void jsmethod_seekTo(UZModuleContext moduleContext){
        if (dView != null){
            long position = moduleContext.optLong("position",0);
            dView.seekTo(position);
        }
    }

    public void jsmethod_remove(UZModuleContext moduleContext){
        if (dView != null){
            // The view is cleaned before leaving the window, and dView is set to null so later
            // calls find no view.
            dView.clean();
            removeViewFromCurWindow(dView);
            dView = null;
        }
    }

    public void jsmethod_isFull(UZModuleContext moduleContext){
        if (dView != null){
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("isFull", dView.isFullScreen());
                moduleContext.success(ret,true);
            }catch (JSONException e){
            }
        }
    }

    public void jsmethod_setVolume(UZModuleContext moduleContext){
        // The same value goes to both channels. A call without volume uses the default 0, so both
        // channels are set to 0.
        float volume = (float) moduleContext.optDouble("volume",0);
        if (dView != null){
            dView.setVolume(volume,volume);
        }
    }

    public void jsmethod_setMuted(UZModuleContext moduleContext){
        // The parameter key is "isMute", not "isMuted"; it defaults to false.
        boolean isMuted = moduleContext.optBoolean("isMute",false);
        if (dView != null){
            dView.setMute(isMuted);
        }
    }

    public void jsmethod_setSpeed(UZModuleContext moduleContext){
        // A missing speed defaults to 1.
        float speed = (float) moduleContext.optDouble("speed",1);
        if (dView != null){
            dView.setSpeed(speed);
        }
    }

    /**
     * The view's enterFullScreen toggles full screen, so each job calls it only from the other
     * state.
     */
    public void jsmethod_exitFullScreen(UZModuleContext moduleContext){
        if (dView != null && dView.isFullScreen()){
            dView.enterFullScreen();
        }
    }

    public void jsmethod_enterFullScreen(UZModuleContext moduleContext){
        if (dView != null && !dView.isFullScreen()){
            dView.enterFullScreen();
        }
    }

    public void jsmethod_isLock(UZModuleContext moduleContext){
        if (dView != null){
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("isLock", dView.isLock());
                moduleContext.success(ret,true);
            }catch (JSONException e){
            }
        }
    }

    public void jsmethod_getInfo(UZModuleContext moduleContext){
        if (dView != null){
            // Index 0 of the size array is taken as width and index 1 as height.
            int width = dView.getVideoSize()[0];
            int height = dView.getVideoSize()[1];
            long duration = dView.getDuration();
            long position = dView.getCurrentPosition();
            JSONObject item = dView.getCurrentItem();
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("w", width);
                ret.put("h", height);
                ret.put("duration", duration);
                ret.put("position", position);
                // If getCurrentItem returns null, org.json drops the item key from the result.
                ret.put("item", item);
                moduleContext.success(ret,true);
            }catch (JSONException e){
            }
        }
    }

    public void jsmethod_setScreenScaleType(UZModuleContext moduleContext){
        int screenScaleType = moduleContext.optInt("scaleType",0);
        if (dView != null){
            // map the JS scale type onto the player's scale type values
            if (screenScaleType == 1){
                dView.setScreenScaleType(0);
            }else if (screenScaleType == 2){
                dView.setScreenScaleType(5);
            }else if (screenScaleType == 3){
                dView.setScreenScaleType(3);
            }
        }
    }

    public void jsmethod_showSelectView(UZModuleContext moduleContext){
        if (dView != null){
            dView.showSelectView();
        }
    }

    public void jsmethod_showSpeedView(UZModuleContext moduleContext){
        if (dView != null){
            dView.showSpeedView();
        }
    }

    public void jsmethod_enterTinyWindow(final UZModuleContext moduleContext){
        if (dView != null){
            // On API 23 and up without overlay permission, this opens the system settings page
            // with request code 10000 and does not enter the tiny window. A later call does so
            // once permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context().getPackageName()));
                startActivityForResult(intent, 10000);
            }else {
                // The view leaves the page right away, while the floating window is added on the
                // UI thread. x and y default to 0 dp and are converted to pixels there.
                removeViewFromCurWindow(dView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int x = UZUtility.dipToPix(moduleContext.optInt("x",0));
                        int y = UZUtility.dipToPix(moduleContext.optInt("y",0));
                        mPIPManager.addVideoView(dView,context(),x,y);
                        mPIPManager.startFloatWindow();
                        mPIPManager.resume();
                    }
                });
            }
        }
    }

    @Override
    public void onClean() {
        // Unlike remove, this cleans the view without taking it out of the window.
        if (dView != null){
            dView.clean();
            dView = null;
        }
    }
}
