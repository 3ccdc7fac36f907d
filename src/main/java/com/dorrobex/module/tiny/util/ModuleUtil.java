/*
 * Turns the player module's call parameters into playback entries and turns a bitmap into Base64
 * text. The two list builders read the same fields from each object of the "data" array. They
 * differ only in the live flag they pass to VideoInfoModel. base64String compresses a bitmap to
 * JPEG and encodes the bytes.
 */
package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ox.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {

	/**
	 * Builds on-demand entries with the live flag false. Absent string fields become empty strings
	 * and an absent screenScale becomes 0.
	 */
	public static List<VideoInfoModel> getfixdList(UZModuleContext uzContext) {
		List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel> ();
		JSONArray list = uzContext.optJSONArray("data");
		for(int i = 0; i < list.length(); i ++) {
			JSONObject v = list.optJSONObject(i);
			String vid = v.optString("vid", "");
			String uid = v.optString("uid", "");
			String title = v.optString("title", "");
			String thumb = v.optString("thumb", "");
			String url	 = v.optString("url", "");
			// URLs starting with "widget" are resolved to real paths by the module context; other
			// URLs pass through unchanged.
			if (url.startsWith("widget")) {
				url = uzContext.makeRealPath(url);
			}
			int screenScale = v.optInt("screenScale", 0);
			String index = v.optString("index", "");
			vbs.add(new VideoInfoModel(title, thumb, url, false, screenScale, index, vid, uid));
		}
		return vbs;
	}

	/**
	 * Same mapping as getfixdList, but each entry is marked live.
	 */
	public static List<VideoInfoModel> getfixzList(UZModuleContext uzContext) {
		List<VideoInfoModel> vbs = new ArrayList<VideoInfoModel> ();
		JSONArray list = uzContext.optJSONArray("data");
		for(int i = 0; i < list.length(); i ++) {
			JSONObject v = list.optJSONObject(i);
			String vid = v.optString("vid", "");
			String uid = v.optString("uid", "");
			String title = v.optString("title", "");
			String thumb = v.optString("thumb", "");
			String url	 = v.optString("url", "");
			if (url.startsWith("widget")) {
				url = uzContext.makeRealPath(url);
			}
			int screenScale = v.optInt("screenScale", 0);
			String index = v.optString("index", "");
			vbs.add(new VideoInfoModel(title, thumb, url, true, screenScale, index, vid, uid));
		}
		return vbs;
	}

	/**
	 * Compresses at JPEG quality 90, reads the bytes back through a stream into a buffer of the
	 * same size, and encodes that buffer with Base64.DEFAULT, which inserts line breaks. Returns
	 * null when the read count differs from the buffer length.
	 */
	public static String base64String(Bitmap bitmap) throws IOException {
		String result = null;
		ByteArrayOutputStream baos = null;
		InputStream inputStream = null;
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		try {
			inputStream = byte2Input(baos.toByteArray());
			byte[] bytes = baos.toByteArray();
			if (bytes.length == inputStream.read(bytes, 0, bytes.length)) {
				result = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
		} finally {
			inputStream.close();
		}
		return result;
	}

	public static InputStream byte2Input(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}

}
