/*
 * Tests zySmallVideo's jobs through ModuleHost: host steps grant permissions, launch screens, and
 * press or tap views by name. Each reply is read from host.lines by its position in the list, and
 * a helper first asserts the success prefix. Recording durations and size texts are checked
 * against press lengths and byte counts.
 */
package com.telrovik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ixvera.xinwen.ModuleHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class zySmallVideoTest {

    private static final String M = "com.telrovik.video.zySmallVideo";
    /**
     * Made absolute so Files.copy finds the clip however the destination path is given.
     */
    private static final File CLIP = new File("examples/widget/smallvideo.mp4").getAbsoluteFile();
    private final ModuleHost host = new ModuleHost();

    @Test
    public void openNewTakesAPictureAndRecordsAVideo() throws Exception {
        step("{\"grant\": [\"android.permission.CAMERA\", \"android.permission.RECORD_AUDIO\"]}");
        host.call(M, "openNew", new JSONObject());
        host.tap("capture");
        JSONObject picture = reply(0, "openNew");
        assertEquals("captureSuccess", picture.getString("type"));
        assertTrue(new File(picture.getString("result")).isFile());
        // After the picture the camera view is taken off the page.
        assertEquals(0, host.page().getChildCount());

        host.call(M, "openNew", new JSONObject("{\"setMediaQuality\": 8000000}"));
        step("{\"press\": \"capture\", \"ms\": 3000}");
        JSONObject video = reply(1, "openNew");
        assertEquals("recordSuccess", video.getString("type"));
        assertTrue(new File(video.getString("url")).isFile());
        assertTrue(new File(video.getString("result")).isFile());
        // The press counts as a long press after 500 ms: 2.5 s at 8 Mbit/s.
        assertEquals(2500, video.getInt("duration"));
        // 2.5 s × 8,000,000 bit/s = 2,500,000 bytes, written as "2.50" in units of 1,000,000
        // bytes, as the size test below also shows.
        assertEquals("2.50", video.getString("fileSize"));
    }

    @Test
    public void openNewBackCancelsAndNoCameraGivesThePermissionMessage() throws Exception {
        host.call(M, "openNew", new JSONObject());
        // Without the camera permission openNew replies at once with the camera-permission
        // message.
        assertEquals("zySmallVideo openNew success {\"status\":false,\"result\":\"请检查相机权限\"}", host.lines.get(0));
        step("{\"grant\": [\"android.permission.CAMERA\"]}");
        host.call(M, "openNew", new JSONObject());
        step("{\"press\": \"capture\", \"ms\": 1000}");
        // With the camera granted but not audio, the failure comes only when recording is tried.
        assertEquals("zySmallVideo openNew success {\"status\":false,\"result\":\"请检查录音权限\"}", host.lines.get(1));
        host.call(M, "openNew", new JSONObject());
        host.tap("right");
        host.tap("back");
        assertEquals("zySmallVideo openNew success {\"status\":false,\"result\":\"cancel\"}", host.lines.get(2));
        // Exactly three lines, so the tap on right writes no reply.
        assertEquals(3, host.lines.size());
    }

    @Test
    public void closeRemovesTheCameraView() throws Exception {
        step("{\"grant\": [\"android.permission.CAMERA\"]}");
        host.call(M, "openNew", new JSONObject());
        assertEquals(1, host.page().getChildCount());
        host.call(M, "close", new JSONObject());
        assertEquals(0, host.page().getChildCount());
        // close writes no reply line.
        assertTrue(host.lines.isEmpty());
    }

    @Test
    public void openReturnsTheRecordingAndBackCancels() throws Exception {
        host.call(M, "open", new JSONObject());
        step("{\"launch\": true}");
        step("{\"press\": \"amr_recordview\", \"ms\": 3000}");
        JSONObject ret = reply(0, "open");
        // Unlike openNew, this screen counts the whole 3000 ms press.
        assertEquals(3000, ret.getInt("duration"));
        assertTrue(new File(ret.getString("fileUrl")).isFile());
        assertTrue(ret.getString("fileUrl").endsWith(".mp4"));
        assertTrue(new File(ret.getString("filePic")).isFile());
        assertFalse(ret.getString("fileSize").isEmpty());

        host.call(M, "open", new JSONObject());
        step("{\"launch\": true}");
        step("{\"tap\": \"amr_back_igview\"}");
        assertEquals("zySmallVideo open success {\"result\":\"cancel\"}", host.lines.get(1));
    }

    @Test
    public void getThumbnailNamesTheFrameAfterTheVideoOrFileName() throws Exception {
        File dir = new File(host.page().getContext().getCacheDir(), "a.b");
        dir.mkdirs();
        File clip = new File(dir, "clip.v2.mp4");
        Files.copy(CLIP.toPath(), clip.toPath());

        host.call(M, "getThumbnail", new JSONObject().put("fileUrl", clip.getPath()));
        File named = new File(reply(0, "getThumbnail").getString("filePic"));
        // Only the last extension is dropped, and the dot in the folder name a.b is not touched.
        assertEquals("clip.v2.png", named.getName());
        assertTrue(named.isFile());

        host.call(M, "getThumbnail", new JSONObject().put("fileUrl", "widget://smallvideo.mp4").put("fileName", "cover"));
        JSONObject cover = reply(1, "getThumbnail");
        assertEquals("cover.png", new File(cover.getString("filePic")).getName());
        assertTrue(new File(cover.getString("filePic")).isFile());

        host.call(M, "getThumbnail", new JSONObject().put("fileUrl", "widget://smallvideo.mp4").put("fileName", "../outside"));
        // A fileName with a parent segment gives the error reply, and the next line checks that no
        // file was written one folder up.
        assertTrue(host.lines.get(2), host.lines.get(2).startsWith("zySmallVideo getThumbnail error {\"result\":\"error\"}"));
        assertFalse(new File(dir.getParentFile(), "outside.png").exists());

        host.call(M, "getThumbnail", new JSONObject().put("fileUrl", "widget://missing.mp4"));
        assertTrue(host.lines.get(3), host.lines.get(3).startsWith("zySmallVideo getThumbnail error {\"result\":\"error\"}"));
    }

    @Test
    public void sizeTextIsMegabytesWithTwoDecimals() throws Exception {
        // Sizes under one unit lose the leading zero: 500,000 bytes give ".50".
        String[] expected = {"2.50", ".50"};
        int[] sizes = {2500000, 500000};
        for (int i = 0; i < sizes.length; i++) {
            File clip = new File(host.page().getContext().getCacheDir(), "size" + i + ".mp4");
            Files.copy(CLIP.toPath(), clip.toPath());
            try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
                // setLength trims or extends the copy to the exact byte count being tested.
                file.setLength(sizes[i]);
            }
            host.call(M, "getThumbnail", new JSONObject().put("fileUrl", clip.getPath()));
            assertEquals(expected[i], reply(i, "getThumbnail").getString("fileSize"));
        }
    }

    @Test
    public void getScreenWidthListsTheScreenAndCameraSizes() throws Exception {
        host.call(M, "getScreenWidth", new JSONObject());
        JSONObject ret = reply(0, "getScreenWidth");
        DisplayMetrics metrics = host.page().getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "-" + metrics.heightPixels, ret.getString("mysize"));
        // The first entries of the two camera size lists must read 600-800 and 480-640.
        assertEquals("600-800", ret.getJSONArray("size").getJSONObject(0).getString("sizes"));
        assertEquals("480-640", ret.getJSONArray("size2").getJSONObject(0).getString("sizes"));
        Field camera = zySmallVideo.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        // getScreenWidth must release the camera it opened to read those sizes.
        assertTrue(shadowOf((Camera) camera.get(host.module(M))).isReleased());
    }

    @Test
    public void clearCacheEmptiesTheRecordingFolders() throws Exception {
        File cache = new File(host.page().getContext().getCacheDir(), "videoRecord/a.png");
        File external = new File(Environment.getExternalStorageDirectory(), "zySmallVideo/b.jpg");
        for (File file : new File[]{cache, external}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        host.call(M, "clearCache", new JSONObject());
        assertEquals("zySmallVideo clearCache success {\"result\":\"success\"}", host.lines.get(0));
        assertFalse(cache.exists());
        assertFalse(external.exists());
        // The files are deleted, but the videoRecord folder itself is kept.
        assertTrue(cache.getParentFile().isDirectory());
    }

    @Test
    public void recordScreenTimeLimits() throws Exception {
        host.call(M, "open", new JSONObject("{\"MaxRecordTime\": 3, \"MinRecordTime\": 2, \"MinTimeText\": \"too short\"}"));
        step("{\"launch\": true}");
        step("{\"press\": \"amr_recordview\", \"ms\": 1500}");
        // A 1500 ms press is under MinRecordTime 2 s, so only the MinTimeText toast appears and no
        // reply is written.
        assertEquals("too short", ShadowToast.getTextOfLatestToast());
        assertTrue(host.lines.isEmpty());
        step("{\"press\": \"amr_recordview\", \"ms\": 5000}");
        // A 5000 ms press stops at MaxRecordTime, 3 s = 3000 ms.
        assertEquals(3000, reply(0, "open").getInt("duration"));

        // MaxRecordTime 0 (not given) records up to 10 s.
        host.call(M, "open", new JSONObject());
        step("{\"launch\": true}");
        step("{\"press\": \"amr_recordview\", \"ms\": 12000}");
        assertEquals(10000, reply(1, "open").getInt("duration"));
    }

    @Test
    public void cameraViewTimeLimits() throws Exception {
        step("{\"grant\": [\"android.permission.CAMERA\", \"android.permission.RECORD_AUDIO\"]}");
        host.call(M, "openNew", new JSONObject("{\"MaxRecordTime\": 2, \"MinRecordTime\": 1, \"MinTimeText\": \"too short\"}"));
        // The long press starts after 500 ms, so 1200 ms records 700 ms, which is under
        // MinRecordTime 1 s.
        step("{\"press\": \"capture\", \"ms\": 1200}");
        assertEquals("too short", ShadowToast.getTextOfLatestToast());
        assertTrue(host.lines.isEmpty());
        // The view takes the maximum in ms with 600 ms added.
        step("{\"press\": \"capture\", \"ms\": 5000}");
        // MaxRecordTime 2 s becomes 2000 + 600 = 2600 ms.
        assertEquals(2600, reply(0, "openNew").getInt("duration"));
    }

    private void step(String json) throws Exception {
        host.step(new JSONObject(json));
    }

    /** Line i, which must be a success of method; its JSON. */
    private JSONObject reply(int i, String method) throws Exception {
        // i indexes all lines in host.lines, not only this method's lines, so calls must run in
        // the order the indexes assume.
        String prefix = "zySmallVideo " + method + " success ";
        String line = host.lines.get(i);
        // The line is the failure message, so an error reply shows in full.
        assertTrue(line, line.startsWith(prefix));
        return new JSONObject(line.substring(prefix.length()));
    }
}
