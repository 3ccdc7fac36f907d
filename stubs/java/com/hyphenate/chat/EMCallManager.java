/*
 * Stand-in for the Hyphenate IM SDK's call service (and its server): one-to-one voice and video
 * calls. No media moves; it reports the states that the call server would report. A call to the
 * logged-in user's own name rings back on this device as an incoming call (a broadcast of
 * getIncomingCallBroadcastAction() with "from" and "type"). While a call is on, the device's
 * connectivity broadcasts are reported as network states.
 */
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {

    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** The other side of the current call, or null when there is none. */
    private String peer;
    /** The current call rings here and is not answered yet. */
    private boolean ringing;
    private Context context;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                report(CallState.NETWORK_DISCONNECTED, CallError.ERROR_NONE);
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
                report(CallState.NETWORK_UNSTABLE, CallError.ERROR_NONE);
            } else {
                report(CallState.NETWORK_NORMAL, CallError.ERROR_NONE);
            }
        }
    };

    public EMCallManager() {
    }

    /** The views that show the call's video; no video moves here. */
    public void setSurfaceView(EMCallSurfaceView localSurface, EMCallSurfaceView remoteSurface) {
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void makeVoiceCall(String username, String ext, boolean record, boolean merge)
            throws EMServiceNotReadyException {
        makeCall(username, "voice");
    }

    public void makeVideoCall(String username, String ext, boolean record, boolean merge)
            throws EMServiceNotReadyException {
        makeCall(username, "video");
    }

    private void makeCall(String username, String type) throws EMServiceNotReadyException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new EMServiceNotReadyException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        if (!ImServer.hasUser(username)) {
            throw new EMServiceNotReadyException(EMError.USER_NOT_FOUND, "no user " + username);
        }
        if (peer == null) {
            context = EMClient.getInstance().getContext();
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        peer = username;
        ringing = false;
        report(CallState.CONNECTING, CallError.ERROR_NONE);
        if (username.equals(me)) {
            ringing = true;
            context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                    .putExtra("from", me).putExtra("type", type));
            report(CallState.CONNECTED, CallError.ERROR_NONE);
        }
    }

    public void answerCall() throws EMNoActiveCallException {
        if (!ringing) {
            throw new EMNoActiveCallException("no incoming call");
        }
        ringing = false;
        report(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public void rejectCall() throws EMNoActiveCallException {
        if (!ringing) {
            throw new EMNoActiveCallException("no incoming call");
        }
        end(CallError.REJECTED);
    }

    public void endCall() throws EMNoActiveCallException {
        checkCall();
        end(CallError.ERROR_NONE);
    }

    private void end(CallError reason) {
        peer = null;
        ringing = false;
        context.unregisterReceiver(networkReceiver);
        report(CallState.DISCONNECTED, reason);
    }

    private void checkCall() throws EMNoActiveCallException {
        if (peer == null) {
            throw new EMNoActiveCallException("no active call");
        }
    }

    /** Turns to the other camera; there is no camera here. */
    public void switchCamera() {
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        checkCall();
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        checkCall();
    }

    public void pauseVideoTransfer() throws HyphenateException {
        checkCall();
    }

    public void resumeVideoTransfer() throws HyphenateException {
        checkCall();
    }

    /** Listeners hear of states after the call that caused them returns, as from the server. */
    private void report(CallState state, CallError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EMCallStateChangeListener listener : listeners) {
                listener.onCallStateChanged(state, error);
            }
        });
    }
}
