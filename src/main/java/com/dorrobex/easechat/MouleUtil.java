package com.dorrobex.easechat;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One-shot replies in the shapes of EaseChat's own callBack: {status} on success, and {status:false}
 * with an error {code, msg} on failure. A failure without a code gets -1.
 */
public class MouleUtil {

    public static void error(UZModuleContext moduleContext, String msg) {
        error(moduleContext, -1, msg);
    }

    public static void error(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("code", code);
            err.put("msg", msg);
            moduleContext.error(ret, err, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void succes(UZModuleContext moduleContext) {
        succes(moduleContext, new HashMap<String, Object>(), true);
    }

    /** Success with the map's entries beside status; delete drops the callback after this reply. */
    public static void succes(UZModuleContext moduleContext, HashMap<String, Object> values, boolean delete) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                ret.put(entry.getKey(), entry.getValue());
            }
            moduleContext.success(ret, delete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
