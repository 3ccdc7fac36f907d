package com.dorrobex.easechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceListener;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.media.EMCallSurfaceView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The call and conference side of EaseChat: the call views, the JavaScript listeners of call and
 * conference events, and the streams of the joined conference. Event replies keep their callback.
 */
public class CallModule extends UZModule {

    protected EMCallSurfaceView localSurface;
    protected EMCallSurfaceView remoteSurface;
    /** The conference's streams by id, kept in step by listener; subscribing looks them up here. */
    protected Map<String, EMConferenceStream> streamS;
    /** The views of the subscribed streams by stream id. */
    protected Map<String, EMCallSurfaceView> streamView;

    protected UZModuleContext receiveListener;
    protected UZModuleContext connectedListener;
    protected UZModuleContext acceptListener;
    protected UZModuleContext callEndListener;
    protected UZModuleContext networkChangeListener;
    protected UZModuleContext networkNormalListener;
    protected UZModuleContext connectingListener;
    protected UZModuleContext conferenceListener;

    public CallModule(UZWebView webView) {
        super(webView);
        streamS = new HashMap<>();
        streamView = new HashMap<>();
    }

    /** Incoming calls come as a broadcast; each answers receiveListener with the caller and the type. */
    protected void setReciveCallListener() {
        IntentFilter filter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("from", intent.getStringExtra("from"));
                    ret.put("type", intent.getStringExtra("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event(receiveListener, ret);
            }
        };
        // From Android 13 on a receiver of the app's own broadcasts is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context().registerReceiver(receiver, filter);
        }
    }

    /** Each call state answers its listener with {state}; the end adds the reason, hangup or rejected. */
    protected void setCallStateListener() {
        EMClient.getInstance().callManager().addCallStateChangeListener(new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    case CONNECTING:
                        state(connectingListener, "connecting", null);
                        break;
                    case CONNECTED:
                        state(connectedListener, "connected", null);
                        break;
                    case ACCEPTED:
                        state(acceptListener, "accepted", null);
                        break;
                    case DISCONNECTED:
                        state(callEndListener, "disconnected", error == CallError.REJECTED ? "rejected" : "hangup");
                        break;
                    case NETWORK_UNSTABLE:
                        state(networkChangeListener, "unstable", null);
                        break;
                    case NETWORK_DISCONNECTED:
                        state(networkChangeListener, "disconnected", null);
                        break;
                    case NETWORK_NORMAL:
                        state(networkNormalListener, "normal", null);
                        break;
                }
            }
        });
    }

    private void state(UZModuleContext moduleContext, String state, String reason) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("state", state);
            if (reason != null) {
                ret.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event(moduleContext, ret);
    }

    /** Keeps streamS in step and answers conferenceListener with {event, stream's fields}. */
    protected EMConferenceListener listener = new EMConferenceListener() {
        @Override
        public void onStreamAdded(EMConferenceStream stream) {
            streamS.put(stream.getStreamId(), stream);
            conferenceEvent("streamAdded", stream);
        }

        @Override
        public void onStreamRemoved(EMConferenceStream stream) {
            streamS.remove(stream.getStreamId());
            conferenceEvent("streamRemoved", stream);
        }

        @Override
        public void onStreamUpdate(EMConferenceStream stream) {
            streamS.put(stream.getStreamId(), stream);
            conferenceEvent("streamUpdate", stream);
        }
    };

    private void conferenceEvent(String event, EMConferenceStream stream) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("event", event);
            ret.put("streamId", stream.getStreamId());
            ret.put("streamName", stream.getStreamName());
            ret.put("username", stream.getUsername());
            ret.put("ext", stream.getExtension());
            ret.put("audioOff", stream.isAudioOff());
            ret.put("videoOff", stream.isVideoOff());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event(conferenceListener, ret);
    }

    private void event(UZModuleContext moduleContext, JSONObject ret) {
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    protected void openSpeakerOn() {
        audioManager().setSpeakerphoneOn(true);
    }

    protected void closeSpeakerOn() {
        audioManager().setSpeakerphoneOn(false);
    }

    private AudioManager audioManager() {
        return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Answers with confId and password, the keys that jsmethod_joinConference reads. */
    protected void conferenceCallback(EMConference conference, UZModuleContext moduleContext) {
        HashMap<String, Object> par = new HashMap<>();
        par.put("confId", conference.getConferenceId());
        par.put("password", conference.getPassword());
        MouleUtil.succes(moduleContext, par, true);
    }
}
