/*
 * Stand-in for the Hyphenate IM SDK's conference service (and its server): conferences with a
 * password, and the streams that members publish and subscribe to. No media moves. The server's
 * conferences are kept here in memory. A stream published in the joined conference is announced
 * to the listeners on this device too, as it is to every other member, and so are changes to it.
 * Replies and events come on the main thread after the call returns, as from the server.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs conferences entirely in this manager's memory. Creating or joining sets the current room,
 * publishing adds streams to it, and leaving or destroying clears it. One counter numbers both
 * conference and stream ids, and every reply and stream event is posted to the main looper.
 */
public class EMConferenceManager {

    public enum EMConferenceType {
        SmallCommunication, LargeCommunication, LiveStream
    }

    private static final int CONFERENCE_NOT_EXIST = 800;
    private static final int CONFERENCE_PASSWORD_ERROR = 801;
    private static final int CONFERENCE_NOT_JOINED = 802;
    private static final int STREAM_NOT_EXIST = 803;
    private static final int CONFERENCE_PERMISSION_DENIED = 804;

    /** A conference on the server: its creator and its streams by id. */
    private static class Room {
        final EMConference conference;
        final String owner;
        final Map<String, EMConferenceStream> streams = new LinkedHashMap<>();

        Room(EMConference conference, String owner) {
            this.conference = conference;
            this.owner = owner;
        }
    }

    /**
     * The conferences live only in this manager, so an id it hands out can be joined only through
     * this client. In the Hyphenate service, any device can join a conference by its id.
     */
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> subscribed = new HashSet<>();
    private Room current;
    private int lastId;

    public EMConferenceManager() {
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    public void createAndJoinConference(EMConferenceType type, String password, boolean record, boolean merge,
                                        EMValueCallBack<EMConference> callBack) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            error(callBack, EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        Room room = new Room(new EMConference("conf" + (++lastId), password), me);
        rooms.put(room.conference.getConferenceId(), room);
        enter(room);
        post(() -> callBack.onSuccess(room.conference));
    }

    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callBack) {
        Room room = rooms.get(confId);
        if (EMClient.getInstance().getCurrentUser() == null) {
            error(callBack, EMError.USER_NOT_LOGIN, "not logged in");
        } else if (room == null) {
            error(callBack, CONFERENCE_NOT_EXIST, "no conference " + confId);
        } else if (!room.conference.getPassword().equals(password)) {
            error(callBack, CONFERENCE_PASSWORD_ERROR, "wrong password");
        } else {
            enter(room);
            post(() -> callBack.onSuccess(room.conference));
            // A member who joins hears of the streams already published.
            for (EMConferenceStream stream : room.streams.values()) {
                announce(stream, "added");
            }
        }
    }

    private void enter(Room room) {
        current = room;
        subscribed.clear();
    }

    public void publish(EMStreamParam param, EMValueCallBack<String> callBack) {
        if (current == null) {
            error(callBack, CONFERENCE_NOT_JOINED, "not in a conference");
            return;
        }
        EMConferenceStream stream = new EMConferenceStream("stream" + (++lastId), param.name,
                EMClient.getInstance().getCurrentUser(), param.extension);
        stream.videoOff = param.videoOff;
        stream.audioOff = param.audioOff;
        current.streams.put(stream.getStreamId(), stream);
        post(() -> callBack.onSuccess(stream.getStreamId()));
        announce(stream, "added");
    }

    public void unpublish(String streamId, EMValueCallBack<String> callBack) {
        EMConferenceStream stream = current == null ? null : current.streams.get(streamId);
        if (stream == null || !stream.getUsername().equals(EMClient.getInstance().getCurrentUser())) {
            error(callBack, STREAM_NOT_EXIST, "no published stream " + streamId);
            return;
        }
        current.streams.remove(streamId);
        subscribed.remove(streamId);
        post(() -> callBack.onSuccess(streamId));
        announce(stream, "removed");
    }

    public void subscribe(EMConferenceStream stream, EMCallSurfaceView surfaceView, EMValueCallBack<String> callBack) {
        if (current == null || !current.streams.containsKey(stream.getStreamId())) {
            error(callBack, STREAM_NOT_EXIST, "no stream " + stream.getStreamId());
            return;
        }
        subscribed.add(stream.getStreamId());
        post(() -> callBack.onSuccess(stream.getStreamId()));
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callBack) {
        if (!subscribed.remove(stream.getStreamId())) {
            error(callBack, STREAM_NOT_EXIST, "not subscribed to " + stream.getStreamId());
            return;
        }
        post(() -> callBack.onSuccess(stream.getStreamId()));
    }

    /** Leaves the conference; the streams this member published end with it. */
    public void exitConference(String confId) throws HyphenateException {
        if (current == null || !current.conference.getConferenceId().equals(confId)) {
            throw new HyphenateException(CONFERENCE_NOT_JOINED, "not in conference " + confId);
        }
        String me = EMClient.getInstance().getCurrentUser();
        current.streams.values().removeIf(stream -> stream.getUsername().equals(me));
        current = null;
        subscribed.clear();
    }

    /** Ends the conference for every member; only its creator may. */
    public void destroyConference(String confId) throws HyphenateException {
        Room room = rooms.get(confId);
        if (room == null) {
            throw new HyphenateException(CONFERENCE_NOT_EXIST, "no conference " + confId);
        }
        if (!room.owner.equals(EMClient.getInstance().getCurrentUser())) {
            throw new HyphenateException(CONFERENCE_PERMISSION_DENIED, "not the creator of " + confId);
        }
        rooms.remove(confId);
        if (current == room) {
            current = null;
            subscribed.clear();
        }
    }

    public void openVoiceTransfer() {
        setOff(false, null);
    }

    public void closeVoiceTransfer() {
        setOff(true, null);
    }

    public void openVideoTransfer() {
        setOff(null, false);
    }

    public void closeVideoTransfer() {
        setOff(null, true);
    }

    /** Turns this member's published audio or video on or off; each changed stream is announced. */
    private void setOff(Boolean audioOff, Boolean videoOff) {
        if (current == null) {
            return;
        }
        String me = EMClient.getInstance().getCurrentUser();
        for (EMConferenceStream stream : current.streams.values()) {
            if (stream.getUsername().equals(me)) {
                if (audioOff != null) {
                    stream.audioOff = audioOff;
                }
                if (videoOff != null) {
                    stream.videoOff = videoOff;
                }
                announce(stream, "update");
            }
        }
    }

    /** Turns to the other camera; there is no camera here. */
    public void switchCamera() {
    }

    /** Caps the published video's bit rate; no video moves here. */
    public void updateVideoMaxKbps(int maxKbps) {
    }

    private void announce(EMConferenceStream stream, String event) {
        post(() -> {
            for (EMConferenceListener listener : listeners) {
                if (event.equals("added")) {
                    listener.onStreamAdded(stream);
                } else if (event.equals("removed")) {
                    listener.onStreamRemoved(stream);
                } else {
                    listener.onStreamUpdate(stream);
                }
            }
        });
    }

    private static <T> void error(EMValueCallBack<T> callBack, int code, String message) {
        post(() -> callBack.onError(code, message));
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
