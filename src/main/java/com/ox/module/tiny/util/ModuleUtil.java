/*
 * Turns the module context's data JSON array into VideoInfoModel lists and encodes bitmaps as
 * Base64 JPEG text. Both list builders read the same per-item keys with empty-string or zero
 * defaults and resolve URLs that begin with widget through makeRealPath. They differ only in the
 * boolean given to the model and in getfixdList also copying per-item request headers.
 * base64String uses byte2Input to wrap the compressed bytes.
 */
package com.ox.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {
    public static List<VideoInfoModel> getfixdList(UZModuleContext context) {
        List<VideoInfoModel> videoInfoModelList = new ArrayList<>();
        JSONArray array = context.optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            String vID = o.optString("vid", "");
            String uID = o.optString("uid", "");
            String title = o.optString("title", "");
            String image = o.optString("thumb", "");
            String url = o.optString("url", "");
            // Only URLs beginning with widget are rewritten to a real path; any other URL,
            // including the empty default for a missing key, passes through unchanged.
            if (url.startsWith("widget")) {
                url = context.makeRealPath(url);
            }
            int scaleType = o.optInt("screenScale", 0);
            String index = o.optString("index", "");
            // The fourth argument is false here and true in getfixzList, which is the only
            // difference in how the two builders construct the model.
            VideoInfoModel videoInfoModel = new VideoInfoModel(title, image, url, false, scaleType, index, vID, uID);
            JSONObject jsonObject = o.optJSONObject("headers");
            // Headers are set only when the object exists and has entries, and each value is read
            // with optString, so non-string values arrive as their string form.
            if (jsonObject != null && jsonObject.length() > 0) {
                Map<String, String> headers = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, jsonObject.optString(key));
                }
                videoInfoModel.setHeaders(headers);
            }
            videoInfoModelList.add(videoInfoModel);
        }
        return videoInfoModelList;
    }

    public static List<VideoInfoModel> getfixzList(UZModuleContext context) {
        List<VideoInfoModel> videoInfoModels = new ArrayList<>();
        JSONArray array = context.optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            String vID = o.optString("vid", "");
            String uID = o.optString("uid", "");
            String title = o.optString("title", "");
            String image = o.optString("thumb", "");
            String url = o.optString("url", "");
            if (url.startsWith("widget")) {
                url = context.makeRealPath(url);
            }
            int scaleType = o.optInt("screenScale", 0);
            String index = o.optString("index", "");
            VideoInfoModel videoInfoModel = new VideoInfoModel(title, image, url, true, scaleType, index, vID, uID);
            videoInfoModels.add(videoInfoModel);
        }
        return videoInfoModels;
    }


    public static String base64String(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is compressed at quality 90, and the Base64.DEFAULT encoding below inserts
        // line breaks into the output text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        InputStream in = null;
        try {
            in = byte2Input(byteArrayOutputStream.toByteArray());
            byte[] bytes = byteArrayOutputStream.toByteArray();
            // The stream's bytes are read back into a second copy of the same array; when one read
            // fills it completely, that array is encoded and returned, otherwise the method
            // returns null.
            if (bytes.length == in.read(bytes, 0, bytes.length)) {
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } finally {
            in.close();
        }
        return null;
    }

    public static InputStream byte2Input(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }
}
