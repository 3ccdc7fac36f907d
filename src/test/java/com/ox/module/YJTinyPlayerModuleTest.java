/*
 * Drives YJTinyPlayerModule through ModuleHost by calling a method and waiting real time with
 * ModuleHost.waitFor. It then checks the reply lines, the event list, the views, or the ExoPlayer
 * that PlayerHost reaches by reflection. Timing checks rest on the media lengths set out in
 * PlayerHost and allow roughly 100 to 200 ms for scheduling. The TextureRenderShadow config gives
 * the player a surface and a bitmap to capture.
 */
package com.ox.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvera.xinwen.ModuleHost;
import com.ixvera.xinwen.TextureRenderShadow;
import com.ox.module.tiny.view.FixdPlayView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** One test a job of YJTinyPlayerModule, through the example host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextureRenderShadow.class)
public class YJTinyPlayerModuleTest extends PlayerHost {

    @Test
    public void showInViewWaitsOnMobileNetworkThenPlaysWithEvents() throws Exception {
        // Calls addEventListener and showInView by hand instead of through show(), so the wait
        // before the confirming tap can be checked.
        call("addEventListener", "{}");
        // The style has a textColor that is no valid color and an empty rect; showInView must
        // still show the player with them.
        call("showInView", params("{\"styles\": [{\"textColor\": \"white?\", \"rect\": {}}]}").toString());
        ModuleHost.waitFor(500);
        // PlayerHost's @Before turned off playing on mobile networks, so nothing plays and no
        // event comes until status_btn is tapped.
        assertTrue(events().isEmpty());
        host.tap("status_btn");
        ModuleHost.waitFor(1500);
        call("stop", "{}");
        assertEquals(Arrays.asList(5, 6, 7), codes());
        assertEquals("v1", events().get(0).getString("vid"));
        // The last event is the one stop produces, so the one before it is the final progress
        // event, taken after about 1.5 s of play.
        JSONObject progress = events().get(events().size() - 2);
        assertEquals(1, progress.getInt("code"));
        assertTrue(progress.getInt("position") >= 900);
    }

    @Test
    public void showInViewLivePlaysToTheLastItemWithoutProgressEvents() throws Exception {
        // With isLive the position still advances, but the event list stays empty, with not even
        // progress events.
        show("{\"isLive\": true}");
        ModuleHost.waitFor(1000);
        assertTrue(position() >= 900);
        assertTrue(events().isEmpty());
        // 100 ms from show plus 1000 plus 4300 gives 5400 ms, past v1 (3000) and v2 (2000), so v3
        // (a.mp4) is playing and the duration is 3000 again.
        ModuleHost.waitFor(4300);
        call("duration", "{}");
        assertEquals(3000, reply("duration").getLong("duration"));
    }

    @Test
    public void durationPositionSeekToGetInfo() throws Exception {
        show("{}");
        call("duration", "{}");
        assertEquals(3000, reply("duration").getLong("duration"));
        call("seekTo", "{\"position\": 2000}");
        ModuleHost.waitFor(100);
        long position = position();
        // The seek lands at 2000, and the 100 ms of play after it plus scheduling slack must stay
        // under 2200.
        assertTrue(position >= 2000 && position <= 2200);
        call("getInfo", "{}");
        JSONObject info = reply("getInfo");
        assertEquals(3000, info.getLong("duration"));
        assertEquals("{\"currentIndex\":0,\"vid\":\"v1\",\"url\":\"" + new File("examples/widget/media/a.mp4").getAbsolutePath().replace("/", "\\/")
                + "\",\"userInfo\":\"u1\"}", info.getJSONObject("item").toString());
    }

    @Test
    public void startStopReplayShowPlayHidePlay() throws Exception {
        call("addEventListener", "{}");
        // With autoPlay false nothing plays and no event is sent until start is called and the
        // network warning is confirmed.
        call("showInView", params("{\"autoPlay\": false}").toString());
        ModuleHost.waitFor(100);
        assertTrue(events().isEmpty());
        call("start", "{}");
        host.tap("status_btn");
        ModuleHost.waitFor(1000);
        call("stop", "{}");
        long stopped = position();
        ModuleHost.waitFor(500);
        // After stop the position must not move at all over 500 ms.
        assertEquals(stopped, position());
        call("replay", "{}");
        ModuleHost.waitFor(100);
        // replay restarts the item, so after 100 ms the position is back under 200 ms.
        assertTrue(position() < 200);
        call("hidePlay", "{}");
        assertEquals(View.GONE, view().getVisibility());
        call("showPlay", "{}");
        assertEquals(View.VISIBLE, view().getVisibility());
        // The whole non-progress sequence is fixed, so any extra or missing event from stop,
        // replay, hidePlay or showPlay fails here.
        assertEquals(Arrays.asList(5, 6, 7, 5, 6, 7, 6), codes());
    }

    @Test
    public void nextPrevPlayIndexSwitchItems() throws Exception {
        show("{}");
        call("next", "{}");
        ModuleHost.waitFor(100);
        call("prev", "{}");
        ModuleHost.waitFor(100);
        // playIndex counts from zero, so index 2 is v3.
        call("playIndex", "{\"index\": 2}");
        ModuleHost.waitFor(100);
        assertEquals(Arrays.asList("v1", "v2", "v1", "v3"), started());
        JSONObject progress = events().get(events().size() - 1);
        // The latest progress event names the item now playing, v3 with uid u2, not the first
        // item.
        assertEquals("1 v3 u2", progress.getInt("code") + " " + progress.getString("vid") + " " + progress.getString("uid"));
        call("duration", "{}");
        assertEquals(3000, reply("duration").getLong("duration"));
    }

    @Test
    public void updateAtIndexAndUpdateAllReplaceItems() throws Exception {
        show("{}");
        call("updateAtIndex", "{\"index\": 0, \"data\": {\"vid\": \"x1\", \"url\": \"widget://media/a.mp4\"}}");
        call("getInfo", "{}");
        // getInfo shows the replaced item at once, yet started() below proves the update does not
        // start x1.
        assertEquals("x1", reply("getInfo").getJSONObject("item").getString("vid"));
        call("updateAll", "{\"data\": [{\"vid\": \"w1\", \"url\": \"widget://media/a.mp4\"}, {\"vid\": \"w2\", \"url\": \"widget://media/b.mp4\"}]}");
        call("next", "{}");
        ModuleHost.waitFor(100);
        // After updateAll, next moves to index 1 of the new list, so w2 plays and w1 never does.
        assertEquals(Arrays.asList("v1", "w2"), started());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        show("{\"loop\": true}");
        // Looping past a.mp4's 3000 ms makes the player read the whole file, so the cache holds
        // all of it.
        ModuleHost.waitFor(3100);
        call("remove", "{}");
        File cache = new File(host.page().getContext().getCacheDir(), "exo-video-cache");
        // Only .exo files count, and their sum must equal the source file's size exactly.
        assertEquals(new File("examples/widget/media/a.mp4").length(), cachedBytes(cache));
        call("clearCache", "{}");
        assertEquals("{\"code\":0,\"text\":\"清除缓存完成!\"}", reply("clearCache").toString());
        assertEquals(0, cachedBytes(cache));
    }

    private static long cachedBytes(File dir) {
        long bytes = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or non-directory path, which counts as an empty cache
        // with 0 bytes.
        for (File file : files == null ? new File[0] : files) {
            bytes += file.isDirectory() ? cachedBytes(file) : file.getName().endsWith(".exo") ? file.length() : 0;
        }
        return bytes;
    }

    @Test
    public void fullScreenAndLock() throws Exception {
        show("{}");
        // exitFullScreen while not full leaves isFull false.
        call("exitFullScreen", "{}");
        call("isFull", "{}");
        assertFalse(reply("isFull").getBoolean("isFull"));
        call("enterFullScreen", "{}");
        // A second enterFullScreen keeps the player full and requests landscape orientation.
        call("enterFullScreen", "{}");
        call("isFull", "{}");
        assertTrue(reply("isFull").getBoolean("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.page().getActivity().getRequestedOrientation());
        host.tap("lock");
        call("isLock", "{}");
        assertTrue(reply("isLock").getBoolean("isLock"));
        assertEquals("已锁定", ShadowToast.getTextOfLatestToast());
        // After this second lock tap and the exit below, the player is portrait and isLock reads
        // false.
        host.tap("lock");
        call("exitFullScreen", "{}");
        call("isFull", "{}");
        assertFalse(reply("isFull").getBoolean("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.page().getActivity().getRequestedOrientation());
        call("isLock", "{}");
        assertFalse(reply("isLock").getBoolean("isLock"));
    }

    @Test
    public void screenShotIsBase64Jpeg() throws Exception {
        show("{}");
        call("screenShot", "{}");
        // The MIME decoder accepts line breaks in the Base64 text; FF D8 is the JPEG
        // start-of-image marker, built from the shadow's blank bitmap.
        byte[] jpeg = Base64.getMimeDecoder().decode(reply("screenShot").getString("base64"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void volumeMuteAndSpeedReachThePlayer() throws Exception {
        show("{}");
        call("setVolume", "{\"volume\": 0.5}");
        assertEquals(0.5f, exo().getVolume(), 0f);
        call("setMuted", "{\"isMute\": true}");
        assertEquals(0f, exo().getVolume(), 0f);
        call("setMuted", "{\"isMute\": false}");
        // Unmuting sets the volume to 1, not back to the 0.5 set before.
        assertEquals(1f, exo().getVolume(), 0f);
        long before = position();
        call("setSpeed", "{\"speed\": 1.5}");
        ModuleHost.waitFor(1000);
        long moved = position() - before;
        // At speed 1.5, one second of wall time moves about 1500 ms of media; the window allows
        // ±100 ms.
        assertTrue(moved >= 1400 && moved <= 1600);
    }

    @Test
    public void selectViewSwitchesItemAndSpeedViewSetsSpeed() throws Exception {
        show("{}");
        call("showSelectView", "{}");
        host.tap("textView", 1);
        ModuleHost.waitFor(100);
        // The select-list tap at position 1 picks v2 and sends code 11 carrying index 1 as the
        // fourth event.
        assertEquals("{\"vid\":\"v2\",\"uid\":\"u1\",\"index\":1,\"code\":11}", events().get(3).toString());
        assertEquals(Arrays.asList("v1", "v2"), started());
        call("showSpeedView", "{}");
        host.tap("bs_textView", 4);
        // The tap at position 4 in the speed list sets ExoPlayer's playback speed to 1.5.
        assertEquals(1.5f, exo().getPlaybackParameters().speed, 0f);
    }

    @Test
    public void tinyWindowSkipAndClose() throws Exception {
        show("{}");
        host.step(new JSONObject("{\"overlay\": true}"));
        call("enterTinyWindow", "{\"x\": 10, \"y\": 10}");
        // In the tiny window the player view is no longer under the activity's decor view, so
        // view() finds nothing.
        assertNull(view());
        host.tap("skip");
        assertNotNull(view());
        call("enterTinyWindow", "{}");
        host.tap("close");
        List<Integer> codes = codes();
        // Closing the tiny window must end the event list with codes 20 then 19.
        assertEquals(Arrays.asList(20, 19), codes.subList(codes.size() - 2, codes.size()));
    }

    @Test
    public void removeAndOnCleanStopThePlayer() throws Exception {
        show("{}");
        FixdPlayView first = view();
        show("{}");
        // A second showInView detaches the first player view and stops it.
        assertNull(first.getParent());
        assertFalse(first.isPlaying());
        call("remove", "{}");
        assertNull(view());
        int lines = host.lines.size();
        call("position", "{}");
        ModuleHost.waitFor(1500);
        // After remove, a position call and 1.5 s of waiting add no reply and no event line.
        assertEquals(lines, host.lines.size());
        show("{}");
        host.step(new JSONObject("{\"close\": true}"));
        lines = host.lines.size();
        ModuleHost.waitFor(1500);
        // Closing the page likewise stops all further event lines.
        assertEquals(lines, host.lines.size());
    }

    @Test
    public void controlBarTaps() throws Exception {
        // createNewFile returns false if the file already exists, so this also checks the file is
        // absent before the test.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "oxplayer").createNewFile());
        show("{}");
        host.tap("iv_play");
        host.tap("fullscreen1");
        host.tap("iv_next");
        host.tap("fullscreen1");
        host.tap("tv_back");
        host.tap("iv_shot");
        assertEquals(View.VISIBLE, host.page().getActivity().findViewById(
                host.page().getResources().getIdentifier("snapshot_image", "id", host.page().getContext().getPackageName())).getVisibility());
        List<JSONObject> events = events();
        assertEquals(7, events.get(events.size() - 5).getInt("code"));
        // The fullscreen button's event has code 5 with isFull, which is why PlayerHost.started()
        // skips code 5 events that carry isFull.
        assertEquals("{\"text\":\"全屏按钮点击事件\",\"isFull\":true,\"code\":5,\"vid\":\"v1\",\"uid\":\"u1\"}", events.get(events.size() - 4).toString());
        assertEquals(16, events.get(events.size() - 3).getInt("code"));
        assertFalse(events.get(events.size() - 2).getBoolean("isFull"));
        assertEquals(0, events.get(events.size() - 1).getInt("code"));
        ModuleHost.waitFor(2100);
        host.step(new JSONObject("{\"sleep\": 200}"));
        // The snapshot image is hidden again after about 2.3 s.
        assertEquals(View.INVISIBLE, host.page().getActivity().findViewById(
                host.page().getResources().getIdentifier("snapshot_image", "id", host.page().getContext().getPackageName())).getVisibility());
        // None of these taps may send a broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
