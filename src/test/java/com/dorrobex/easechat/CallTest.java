/*
 * Drives the EaseChat module's one-to-one call, video view, speaker and conference jobs through a
 * ModuleHost under Robolectric, and checks the exact lines the host records. Each job is reached
 * by class name and job name with a JSON argument, and both job replies and listener events land
 * in host.lines as "EaseChat <job> success <ret>" or "EaseChat <job> error <ret> <err>". Most
 * tests log in, register call listeners, then compare or clear lines, so each assertion sees only
 * what was recorded since the last check. Connectivity changes are fed in as broadcasts through
 * host.step.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.ixvera.xinwen.ModuleHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Every job in this class goes to the module by this class name, so the first word of each
     * recorded line is "EaseChat".
     */
    private static final String M = "com.dorrobex.easechat.EaseChat";
    /**
     * Each name is registered as its own call listener target by listenToCalls and removed again
     * in removedCallListenerHearsNothing; all their events are recorded under the job name
     * "addCallListener", whichever target heard them.
     */
    private static final String[] TARGETS = {"callDidReceive", "callConnecting", "callDidConnect", "callDidAccept",
            "callDidEnde", "callNetworkDidChange", "netWorkNormal"};
    /**
     * JUnit builds a new instance for each test, so each test gets its own host with an empty line
     * list and page, while the chat accounts persist between tests.
     */
    private final ModuleHost host = new ModuleHost();

    /**
     * The JSON text is parsed before the host is reached, so malformed text fails here with a
     * JSONException rather than as an error line.
     */
    private void call(String method, String json) throws Exception {
        host.call(M, method, new JSONObject(json));
    }

    /** Logs in (making the account once; the server lives as long as the JVM) and clears the lines. */
    private void login(String name) throws Exception {
        // Creating the account is tried on every login; when the name already exists the
        // HyphenateException is swallowed, so several tests can reuse "dan" and "eve".
        try {
            EMClient.getInstance().createAccount(name, "pw");
        } catch (HyphenateException taken) {
            // made by an earlier test
        }
        // The JSON is built by concatenation, so a name holding a quote or backslash would break
        // the argument.
        call("login", "{\"username\":\"" + name + "\",\"password\":\"pw\"}");
        // Dropping the login reply lets the next assertLines start with the first line of the job
        // under test.
        host.lines.clear();
    }

    /**
     * Registering the seven targets records no line of its own: in the voice test the first line
     * after this is the startCall reply.
     */
    private void listenToCalls() throws Exception {
        for (String target : TARGETS) {
            call("addCallListener", "{\"target\":\"" + target + "\"}");
        }
    }

    /**
     * Compares the whole list in order, not just a prefix, then clears it; called with no
     * arguments it asserts that nothing at all was recorded.
     */
    private void assertLines(String... expected) {
        assertEquals(Arrays.asList(expected), host.lines);
        host.lines.clear();
    }

    /**
     * Takes text from the first '{' to the first '}', so it reads only the ret of a line and only
     * when that ret holds no nested object, e.g. "EaseChat startCall success {"status":true}"
     * gives {"status":true}.
     */
    private JSONObject reply(int line) throws Exception {
        String text = host.lines.get(line);
        return new JSONObject(text.substring(text.indexOf('{'), text.indexOf('}') + 1));
    }

    /**
     * No login is needed for video views; a second setVideoView with empty settings keeps the page
     * at two children, and each remove job takes away exactly one.
     */
    @Test
    public void videoViewsAreAddedAndRemoved() throws Exception {
        call("setVideoView", "{\"local\":{\"rect\":{\"w\":160,\"h\":120}},\"remote\":{\"rect\":{\"x\":160}}}");
        assertEquals(2, host.page().getChildCount());
        // The local view is added first, so it sits at index 0.
        assertTrue(host.page().getChildAt(0) instanceof EMCallSurfaceView);
        call("setVideoView", "{\"local\":{},\"remote\":{}}");
        assertEquals(2, host.page().getChildCount());
        call("removeLocalVideoView", "{}");
        assertEquals(1, host.page().getChildCount());
        call("removeRemoteVideoView", "{}");
        assertEquals(0, host.page().getChildCount());
    }

    /**
     * Calling one's own name makes the same client both caller and callee, which is why the
     * startCall reply is followed by connecting, an incoming voice call from dan, and connected,
     * in that order.
     */
    @Test
    public void voiceCallToSelfRingsIsAnsweredAndEnded() throws Exception {
        login("dan");
        listenToCalls();
        // setCallOptions records nothing: the next assertion starts with the startCall reply.
        call("setCallOptions", "{\"videoResolution\":1}");
        call("startCall", "{\"conversationId\":\"dan\"}");
        // Without a "type" the call is reported as "voice".
        assertLines("EaseChat startCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"connecting\"}",
                "EaseChat addCallListener success {\"from\":\"dan\",\"type\":\"voice\"}",
                "EaseChat addCallListener success {\"state\":\"connected\"}");
        call("answerIncomingCall", "{}");
        assertLines("EaseChat answerIncomingCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"accepted\"}");
        // Switching camera and pausing or resuming voice and video during an accepted call record
        // no line at all, neither success nor error.
        call("switchCameraPosition", "{}");
        call("pauseVoice", "{}");
        call("resumeVoice", "{}");
        call("pauseVideo", "{}");
        call("resumeVideo", "{}");
        assertLines();
        // An endCall with no reason is reported to listeners as "hangup".
        call("endCall", "{}");
        assertLines("EaseChat endCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"disconnected\",\"reason\":\"hangup\"}");
    }

    @Test
    public void videoCallIsRejected() throws Exception {
        login("dan");
        listenToCalls();
        call("startCall", "{\"conversationId\":\"dan\",\"type\":\"video\"}");
        // Index 2 is the incoming-call event, after the startCall reply and the connecting event;
        // only the type is checked, so the rest is cleared.
        assertEquals("EaseChat addCallListener success {\"from\":\"dan\",\"type\":\"video\"}", host.lines.get(2));
        host.lines.clear();
        // Reason 2 is reported to listeners as "rejected", against "hangup" when no reason is
        // given.
        call("endCall", "{\"reason\":2}");
        assertLines("EaseChat endCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"disconnected\",\"reason\":\"rejected\"}");
    }

    @Test
    public void callToAnotherUserRingsThereUntilEnded() throws Exception {
        // eve logs in first only so her account exists; dan, logged in last, places the call.
        login("eve");
        login("dan");
        listenToCalls();
        call("startCall", "{\"conversationId\":\"eve\"}");
        // Calling another user gives the caller only the connecting event: no incoming or
        // connected event is recorded on dan's side.
        assertLines("EaseChat startCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"connecting\"}");
        // The incoming call belongs to eve, so dan has nothing to answer and gets the "no incoming
        // call" error.
        call("answerIncomingCall", "{}");
        assertEquals("EaseChat answerIncomingCall error {\"status\":false} {\"code\":-1,\"msg\":\"no incoming call\"}",
                host.lines.get(0));
        host.lines.clear();
        call("endCall", "{}");
        assertLines("EaseChat endCall success {\"status\":true}",
                "EaseChat addCallListener success {\"state\":\"disconnected\",\"reason\":\"hangup\"}");
    }

    @Test
    public void networkChangesDuringCallAreReported() throws Exception {
        // Listeners are added after startCall, so that call's events are not heard; the clear then
        // drops the startCall reply.
        login("dan");
        call("startCall", "{\"conversationId\":\"dan\"}");
        listenToCalls();
        host.lines.clear();
        // Each broadcast carries its extras: noConnectivity true is reported as "disconnected",
        // isFailover true as "unstable", and no extras as "normal".
        String action = "{\"broadcast\":\"android.net.conn.CONNECTIVITY_CHANGE\",\"extras\":";
        host.step(new JSONObject(action + "{\"noConnectivity\":true}}"));
        host.step(new JSONObject(action + "{\"isFailover\":true}}"));
        host.step(new JSONObject(action + "{}}"));
        assertLines("EaseChat addCallListener success {\"state\":\"disconnected\"}",
                "EaseChat addCallListener success {\"state\":\"unstable\"}",
                "EaseChat addCallListener success {\"state\":\"normal\"}");
        call("endCall", "{}");
        host.lines.clear();
        // After endCall the same broadcast records nothing, so network states are reported only
        // while a call exists.
        host.step(new JSONObject(action + "{}}"));
        assertLines();
    }

    @Test
    public void removedCallListenerHearsNothing() throws Exception {
        login("dan");
        listenToCalls();
        for (String target : TARGETS) {
            call("removeCallListener", "{\"target\":\"" + target + "\"}");
        }
        call("startCall", "{\"conversationId\":\"dan\"}");
        call("endCall", "{}");
        // With every target removed, the call and its end produce only the two job replies and no
        // listener event.
        assertLines("EaseChat startCall success {\"status\":true}", "EaseChat endCall success {\"status\":true}");
    }

    @Test
    public void speakerIsSwitched() throws Exception {
        // The speaker state is read back from the AudioManager of the page's context, and no login
        // is needed.
        AudioManager audio = (AudioManager) host.page().getContext().getSystemService(Context.AUDIO_SERVICE);
        call("setSpeakerEnabled", "{\"speakerEnabled\":true}");
        assertTrue(audio.isSpeakerphoneOn());
        call("setSpeakerEnabled", "{\"speakerEnabled\":false}");
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void conferenceIsCreatedLeftJoinedAndDestroyed() throws Exception {
        login("dan");
        // The job name is "starConferenceCall" as spelled; its reply carries the new conference,
        // with confId and the password given.
        call("starConferenceCall", "{\"password\":\"1234\"}");
        JSONObject conference = reply(0);
        assertEquals("1234", conference.getString("password"));
        String confId = conference.getString("confId");
        host.lines.clear();
        String id = "{\"confId\":\"" + confId + "\"";
        // Leaving once right after creating succeeds, and joining with the right password replies
        // with the same conference object that creation returned.
        call("leaveConference", id + "}");
        call("joinConference", id + ",\"password\":\"1234\"}");
        call("destroyConference", id + "}");
        // After destroyConference the conference is gone, so this leave fails with "not in
        // conference" plus the id.
        call("leaveConference", id + "}");
        assertLines("EaseChat leaveConference success {\"status\":true}",
                "EaseChat joinConference success " + conference,
                "EaseChat destroyConference success {\"status\":true}",
                "EaseChat leaveConference error {\"status\":false} {\"code\":-1,\"msg\":\"not in conference " + confId + "\"}");
    }

    @Test
    public void streamsArePublishedSubscribedAndAnnounced() throws Exception {
        login("dan");
        // The conference listener has no target; its events are recorded under
        // "addConferenceListener".
        call("addConferenceListener", "{}");
        call("starConferenceCall", "{\"password\":\"1\"}");
        host.lines.clear();
        call("publishConference", "{\"streamName\":\"cam\",\"enableVideo\":true,\"ext\":\"front\"}");
        // The stream id is read from the publish reply, which reply can parse because it is flat.
        String streamId = reply(0).getString("streamId");
        assertLines("EaseChat publishConference success {\"status\":true,\"streamId\":\"" + streamId + "\"}",
                "EaseChat addConferenceListener success {\"event\":\"streamAdded\",\"streamId\":\"" + streamId
                        + "\",\"streamName\":\"cam\",\"username\":\"dan\",\"ext\":\"front\",\"audioOff\":false,\"videoOff\":false}");
        String stream = "{\"streamId\":\"" + streamId + "\"}";
        call("subscribeConference", stream);
        // Subscribing adds one view to the page and unsubscribing takes it away again.
        assertEquals(1, host.page().getChildCount());
        call("unsubscribeConference", stream);
        assertEquals(0, host.page().getChildCount());
        call("unpublishConference", stream);
        assertLines("EaseChat subscribeConference success {\"status\":true}",
                "EaseChat unsubscribeConference success {\"status\":true}",
                "EaseChat unpublishConference success {\"status\":true}",
                "EaseChat addConferenceListener success {\"event\":\"streamRemoved\",\"streamId\":\"" + streamId
                        + "\",\"streamName\":\"cam\",\"username\":\"dan\",\"ext\":\"front\",\"audioOff\":false,\"videoOff\":false}");
        call("subscribeConference", stream);
        // Once unpublished, the stream can no longer be subscribed.
        assertLines("EaseChat subscribeConference error {\"status\":false} {\"code\":-1,\"msg\":\"no this stream\"}");
        call("removeConferenceListener", "{}");
        call("publishConference", "{\"streamName\":\"cam\"}");
        // Lines were cleared by the assertLines call above, so a size of 1 means only the publish
        // reply: with the listener removed no streamAdded event follows.
        assertEquals(1, host.lines.size());
    }

    @Test
    public void conferenceUpdatesAreAnnounced() throws Exception {
        login("dan");
        call("addConferenceListener", "{}");
        call("starConferenceCall", "{\"password\":\"1\"}");
        call("publishConference", "{\"streamName\":\"cam\",\"enableVideo\":true}");
        host.lines.clear();
        call("updateConferenceWithVolume", "{}");
        assertEquals(true, reply(0).getBoolean("audioOff"));
        call("updateConferenceWithVideo", "{\"enableVideo\":false}");
        assertEquals(true, reply(1).getBoolean("videoOff"));
        call("updateConferenceWithVolume", "{\"isMute\":false}");
        assertEquals(false, reply(2).getBoolean("audioOff"));
        // Switching camera records nothing, so the kbps reply lands at index 3 and the total is 4.
        call("updateConferenceWithSwitchCamera", "{}");
        call("updateConferenceMaxVideoKbps", "{\"maxVideoKbps\":500}");
        assertEquals(4, host.lines.size());
        assertEquals("EaseChat updateConferenceMaxVideoKbps success {\"status\":true}", host.lines.get(3));
    }

    @Test
    public void withoutCallAnswerEndAndPauseFail() throws Exception {
        login("dan");
        call("answerIncomingCall", "{}");
        // An endCall with reason 2 with no call in progress fails as "no incoming call", while one
        // with no reason fails as "no active call".
        call("endCall", "{\"reason\":2}");
        call("endCall", "{}");
        call("pauseVideo", "{}");
        assertLines("EaseChat answerIncomingCall error {\"status\":false} {\"code\":-1,\"msg\":\"no incoming call\"}",
                "EaseChat endCall error {\"status\":false} {\"code\":-1,\"msg\":\"no incoming call\"}",
                "EaseChat endCall error {\"status\":false} {\"code\":-1,\"msg\":\"no active call\"}",
                "EaseChat pauseVideo error {\"status\":false} {\"code\":-1,\"msg\":\"no active call\"}");
    }

    @Test
    public void notLoggedInOrUnknownCalleeCannotCall() throws Exception {
        login("dan");
        // An unknown callee fails at once with "no user" and the name, without any call event.
        call("startCall", "{\"conversationId\":\"nobody\"}");
        assertLines("EaseChat startCall error {\"status\":false} {\"code\":-1,\"msg\":\"no user nobody\"}");
        call("logout", "{}");
        host.lines.clear();
        call("startCall", "{\"conversationId\":\"dan\"}");
        call("starConferenceCall", "{\"password\":\"1\"}");
        // Both jobs report "not logged in", but startCall uses code -1 and starConferenceCall code
        // 201.
        assertLines("EaseChat startCall error {\"status\":false} {\"code\":-1,\"msg\":\"not logged in\"}",
                "EaseChat starConferenceCall error {\"status\":false} {\"code\":201,\"msg\":\"not logged in\"}");
    }

    @Test
    public void wrongConferencePasswordFails() throws Exception {
        login("dan");
        call("starConferenceCall", "{\"password\":\"1234\"}");
        String confId = reply(0).getString("confId");
        host.lines.clear();
        call("joinConference", "{\"confId\":\"" + confId + "\",\"password\":\"4321\"}");
        // A wrong conference password fails with code 801.
        assertLines("EaseChat joinConference error {\"status\":false} {\"code\":801,\"msg\":\"wrong password\"}");
    }
}
