package com.ox.module.tiny.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * Reads the frame of a call, "rect": {x, y, w, h} in dp, and gives it in pixels. x and y default
 * to 0, w and h to the screen's width and height.
 */
public class JsParamsUtil {

    private static JsParamsUtil instance;
    private Context mContext;

    /**
     * One shared instance; its context, set through setContext, supplies the density for every
     * conversion.
     */
    public static JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int x(UZModuleContext moduleContext) {
        return px(moduleContext, "x", 0);
    }

    public int y(UZModuleContext moduleContext) {
        return px(moduleContext, "y", 0);
    }

    public int w(UZModuleContext moduleContext, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px(moduleContext, "w", metrics.widthPixels);
    }

    public int h(UZModuleContext moduleContext, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px(moduleContext, "h", metrics.heightPixels);
    }

    private int px(UZModuleContext moduleContext, String name, int fallback) {
        JSONObject rect = moduleContext.optJSONObject("rect");
        // A missing rect or key gives the fallback, which is already in pixels. A value that is
        // not a number reads as NaN, and that converts to 0.
        if (rect == null || !rect.has(name)) {
            return fallback;
        }
        // Rounds to nearest like dp2px: x of 10.4dp at density 3 is 31.2, which gives 31px.
        return (int) (rect.optDouble(name) * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
