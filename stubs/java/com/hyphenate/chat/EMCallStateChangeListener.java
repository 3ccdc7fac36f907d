/*
 * Stand-in for the Hyphenate IM SDK's call service: the states of the current call, as the call
 * server and the device's network report them.
 */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_DISCONNECTED, NETWORK_NORMAL
    }

    /** Why a call was disconnected: hung up, or rejected by the callee. */
    enum CallError {
        ERROR_NONE, REJECTED
    }

    void onCallStateChanged(CallState callState, CallError error);
}
