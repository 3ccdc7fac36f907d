/*
 * Robolectric tests that drive HeadsetModule through a ModuleHost and compare the reply lines the
 * host collects in host.lines. host.call invokes a module method by name with JSON parameters.
 * host.step feeds either a broadcast with extras or a page close. Listener tests register first
 * and then send broadcasts, so the order of the calls in each test is part of what it checks.
 * Volume tests read the stream levels back from the same AudioManager the page's context gives.
 */
package com.uzmap.pkg.uzmodules.headset;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.ixvera.xinwen.ModuleHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeadsetModuleTest {

    /**
     * The module is named by its full class name, the form host.call takes for the module to
     * invoke.
     */
    private static final String MODULE = "com.uzmap.pkg.uzmodules.headset.HeadsetModule";
    private final ModuleHost host = new ModuleHost();

    /**
     * The state text is pasted raw into the JSON, so it must be an object literal; passing "{}"
     * sends the broadcast with no state extra at all.
     */
    private void plug(String state) throws Exception {
        host.step(new JSONObject("{\"broadcast\": \"" + HeadsetModule.HEAD_SET_ACTION + "\", \"extras\": " + state + "}"));
    }

    /**
     * Taken from the page's own context so the test sees the same stream levels that setVolume
     * writes and getVolume reads.
     */
    private AudioManager audio() {
        return (AudioManager) host.page().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only states 1 and 0 reach the callback, as true and false; state 2 and a missing state give
     * no line, which is why four broadcasts yield two entries.
     */
    @Test
    public void pluggedListenerReportsStatesZeroAndOneOnly() throws Exception {
        host.call(MODULE, "addHeadphonePluggedListener", new JSONObject("{\"enable\": true}"));
        plug("{\"state\": 1}");
        plug("{\"state\": 0}");
        plug("{\"state\": 2}");
        plug("{}");
        assertEquals(Arrays.asList(
                "HeadsetModule addHeadphonePluggedListener success {\"state\":true}",
                "HeadsetModule addHeadphonePluggedListener success {\"state\":false}"), host.lines);
    }

    @Test
    public void disabledListenerSendsNothing() throws Exception {
        // With enable false, the plug broadcast that follows must produce no reply.
        host.call(MODULE, "addHeadphonePluggedListener", new JSONObject("{\"enable\": false}"));
        plug("{\"state\": 1}");
        assertEquals(0, host.lines.size());
    }

    /**
     * Built with put rather than pasted text because the extra's key is the AudioManager constant.
     */
    private void ringer(int mode) throws Exception {
        host.step(new JSONObject().put("broadcast", AudioManager.RINGER_MODE_CHANGED_ACTION)
                .put("extras", new JSONObject().put(AudioManager.EXTRA_RINGER_MODE, mode)));
    }

    @Test
    public void ringerModeListenerReportsSilenceAndNotPlugs() throws Exception {
        // Empty parameters still register this listener, so a missing enable counts as on.
        host.call(MODULE, "addHeadphonePluggedListener", new JSONObject());
        host.call(MODULE, "ringerModeSilentListener", new JSONObject());
        // Silent maps to true and normal to false; the plug broadcast after them still reaches
        // only the plug listener, so each listener answers only its own action.
        ringer(AudioManager.RINGER_MODE_SILENT);
        ringer(AudioManager.RINGER_MODE_NORMAL);
        plug("{\"state\": 1}");
        assertEquals(Arrays.asList(
                "HeadsetModule ringerModeSilentListener success {\"state\":true}",
                "HeadsetModule ringerModeSilentListener success {\"state\":false}",
                "HeadsetModule addHeadphonePluggedListener success {\"state\":true}"), host.lines);
    }

    @Test
    public void closeUnregistersAndAllowsANewListener() throws Exception {
        host.call(MODULE, "addHeadphonePluggedListener", new JSONObject());
        host.call(MODULE, "ringerModeSilentListener", new JSONObject());
        // Closing the page drops both listeners, so the plug and ringer broadcasts that follow add
        // nothing after "page closed".
        host.step(new JSONObject("{\"close\": true}"));
        plug("{\"state\": 1}");
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(Arrays.asList("page closed"), host.lines);
        // Registering again after the close works, and vibrate is reported as not silent, that is
        // false.
        host.call(MODULE, "ringerModeSilentListener", new JSONObject());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        host.call(MODULE, "addHeadphonePluggedListener", new JSONObject());
        plug("{\"state\": 0}");
        assertEquals(Arrays.asList("page closed",
                "HeadsetModule ringerModeSilentListener success {\"state\":false}",
                "HeadsetModule addHeadphonePluggedListener success {\"state\":false}"), host.lines);
    }

    @Test
    public void setVolumeTruncatesTheFractionPerStreamType() throws Exception {
        // Each type string is paired by index with the stream it must change.
        String[] types = {"VOICE_CALL", "RING", "MUSIC", "ALARM", "SYSTEM"};
        int[] streams = {AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_ALARM, AudioManager.STREAM_SYSTEM};
        for (int i = 0; i < types.length; i++) {
            // A fraction of 0.99 checks truncation: with a maximum of 15 the level is 14.85, which
            // is stored as 14, not rounded up to 15.
            host.call(MODULE, "setVolume", new JSONObject().put("type", types[i]).put("volume", 0.99));
            int max = audio().getStreamMaxVolume(streams[i]);
            assertEquals(types[i], (int) (max * 0.99), audio().getStreamVolume(streams[i]));
        }
        // No type falls back to the system stream; only that stream drops to 0 and MUSIC keeps the
        // level set in the loop.
        host.call(MODULE, "setVolume", new JSONObject().put("volume", 0.0));
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals((int) (audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.99),
                audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void getVolumeRepliesTheLevelWithOneDecimal() throws Exception {
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half of the maximum (integer division) is the level that the first getVolume must report
        // as "0.5".
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        host.call(MODULE, "getVolume", new JSONObject().put("type", "MUSIC"));
        // The second getVolume has no type, so it reads the system stream, just set to MUSIC's
        // maximum, and replies "1.0".
        audio().setStreamVolume(AudioManager.STREAM_SYSTEM, max, 0);
        host.call(MODULE, "getVolume", new JSONObject());
        assertEquals(Arrays.asList(
                "HeadsetModule getVolume success {\"volume\":\"0.5\"}",
                "HeadsetModule getVolume success {\"volume\":\"1.0\"}"), host.lines);
    }
}
