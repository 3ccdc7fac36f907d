/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): the client of this device,
 * with its managers, its logged-in user and the connection listeners.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMCallManager callManager;
    private EMConferenceManager conferenceManager;
    private EMOptions options = new EMOptions();
    private volatile String currentUser;
    private Context context;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The context given to init; the call service sends its broadcasts with it. */
    public Context getContext() {
        return context;
    }

    public EMOptions getOptions() {
        return options;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        ImServer.createAccount(username, password);
    }

    /** Connects, then hands over what waited for the user while they were away. */
    public void login(String username, String password, EMCallBack callback) {
        // The callback runs before login returns, on the caller's thread; the SDK logs in
        // asynchronously.
        try {
            ImServer.checkPassword(username, password);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        currentUser = username;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
        ImServer.deliver(username);
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored, so the push token stays on the user's record.
        disconnect(EMError.USER_NOT_LOGIN);
        callback.onSuccess();
    }

    /** The server ends the session of that user, if they are logged in here. */
    void endSession(String username, int error) {
        if (username.equals(currentUser)) {
            disconnect(error);
        }
    }

    private void disconnect(int error) {
        currentUser = null;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** The server keeps the push token on the logged-in user's record. */
    public void sendHMSPushTokenToServer(String appId, String token) {
        ImServer.User user = ImServer.user(currentUser);
        if (user != null) {
            user.pushAppId = appId;
            user.pushToken = token;
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public synchronized EMCallManager callManager() {
        if (callManager == null) {
            callManager = new EMCallManager();
        }
        return callManager;
    }

    public synchronized EMConferenceManager conferenceManager() {
        if (conferenceManager == null) {
            conferenceManager = new EMConferenceManager();
        }
        return conferenceManager;
    }
}
