package com.ox.module;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.ixvera.xinwen.ModuleHost;
import com.ox.module.tiny.play.ExoMediaPlayer;
import com.ox.module.tiny.play.ExoMediaSourceHelper;
import com.ox.module.tiny.play.player.VideoView;
import com.ox.module.tiny.play.player.VideoViewManager;
import com.ox.module.tiny.view.FixdPlayView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The player module as the example host runs it, with a list of three items: v1 (a.mp4, 3 s),
 * v2 (b.mp4, 2 s) and v3 (a.mp4). The host's network is a mobile one, so each showInView is
 * confirmed on PrepareView's warning.
 */
abstract class PlayerHost {

    static final String MODULE = "com.ox.module.YJTinyPlayerModule";
    final ModuleHost host = new ModuleHost();

    @Before
    public void holdOnMobileNetwork() {
        // With play on mobile network off, showInView stops at PrepareView's warning until
        // status_btn is tapped. Tests that check for no events before that tap rely on this.
        VideoViewManager.instance().setPlayOnMobileNetwork(false);
    }

    /** Closes the page, and drops the media cache of this test's app. */
    @After
    public void closePage() throws Exception {
        // The page is closed first; only then is the media cache released.
        host.step(new JSONObject("{\"close\": true}"));
        // ExoMediaSourceHelper keeps its instance in a static field that outlives a test. Clearing
        // sInstance makes the next test build a fresh helper instead of reusing one whose cache
        // was released.
        Field instance = ExoMediaSourceHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Field cache = ExoMediaSourceHelper.class.getDeclaredField("mCache");
        cache.setAccessible(true);
        // Either field is null when nothing was played, so the cache is released only if one
        // exists.
        if (instance.get(null) != null && cache.get(instance.get(null)) != null) {
            ((Cache) cache.get(instance.get(null))).release();
        }
        // This runs even without a cache, so every test starts with no helper.
        instance.set(null, null);
    }

    /**
     * Keys in extra are top-level and replace the defaults. For example, {"data": [...]} swaps out
     * the whole three-item list, and {"loop": true} is added next to rect and data.
     */
    static JSONObject params(String extra) throws Exception {
        JSONObject params = new JSONObject("{\"rect\": {\"x\": 0, \"y\": 0, \"w\": 320, \"h\": 180}, \"data\": ["
                + "{\"vid\": \"v1\", \"uid\": \"u1\", \"title\": \"One\", \"thumb\": \"\", \"url\": \"widget://media/a.mp4\", \"index\": \"1\"},"
                + "{\"vid\": \"v2\", \"uid\": \"u1\", \"title\": \"Two\", \"thumb\": \"\", \"url\": \"widget://media/b.mp4\", \"index\": \"2\"},"
                + "{\"vid\": \"v3\", \"uid\": \"u2\", \"title\": \"Three\", \"thumb\": \"\", \"url\": \"widget://media/a.mp4\", \"index\": \"3\"}]}");
        JSONObject more = new JSONObject(extra);
        for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, more.get(key));
        }
        return params;
    }

    /** addEventListener, showInView, the tap that confirms the mobile network, then 100 ms. */
    void show(String extra) throws Exception {
        call("addEventListener", "{}");
        call("showInView", params(extra).toString());
        host.tap("status_btn");
        ModuleHost.waitFor(100);
    }

    void call(String method, String params) throws Exception {
        host.call(MODULE, method, new JSONObject(params));
    }

    /** The last success reply of a method. */
    JSONObject reply(String method) throws Exception {
        // Lines read "YJTinyPlayerModule <method> success <json>". Scanning from the end finds the
        // newest reply. Null means the method never succeeded, and callers such as position() then
        // fail on it.
        String prefix = "YJTinyPlayerModule " + method + " success ";
        for (int i = host.lines.size() - 1; i >= 0; i--) {
            if (host.lines.get(i).startsWith(prefix)) {
                return new JSONObject(host.lines.get(i).substring(prefix.length()));
            }
        }
        return null;
    }

    /** The events so far, in order. */
    List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Events arrive as success lines of addEventListener, so none are seen unless
        // addEventListener was called.
        String prefix = "YJTinyPlayerModule addEventListener success ";
        for (String line : host.lines) {
            if (line.startsWith(prefix)) {
                events.add(new JSONObject(line.substring(prefix.length())));
            }
        }
        return events;
    }

    /** The codes of the events other than progress (code 1), in order. */
    List<Integer> codes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject event : events()) {
            if (event.getInt("code") != 1) {
                codes.add(event.getInt("code"));
            }
        }
        return codes;
    }

    /** The vids of the items that became ready (code 5 with a vid), in order. */
    List<String> started() throws Exception {
        List<String> vids = new ArrayList<>();
        for (JSONObject event : events()) {
            // Code 5 also comes with isFull from the full-screen button (see controlBarTaps).
            // Those events are skipped so that only item starts count.
            if (event.getInt("code") == 5 && !event.has("isFull")) {
                vids.add(event.getString("vid"));
            }
        }
        return vids;
    }

    long position() throws Exception {
        call("position", "{}");
        return reply("position").getLong("position");
    }

    FixdPlayView view() {
        return find(host.page().getActivity().getWindow().getDecorView(), FixdPlayView.class);
    }

    /**
     * Depth-first search that may return the view itself. The first match wins, and null means
     * there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ExoPlayer behind the view. */
    ExoPlayer exo() throws Exception {
        // This reads mMediaPlayer of the VideoView and mPlayer inside ExoMediaPlayer. It fails
        // when no FixdPlayView is on the page.
        Field player = VideoView.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        Field exo = ExoMediaPlayer.class.getDeclaredField("mPlayer");
        exo.setAccessible(true);
        return (ExoPlayer) exo.get(player.get(view()));
    }
}
