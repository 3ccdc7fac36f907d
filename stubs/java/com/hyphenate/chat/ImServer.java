/*
 * Stand-in for the Hyphenate IM SDK's server: one server in this process, with every user's data
 * in memory. What the server sends to a user who is not logged in on this device waits in that
 * user's inbox and arrives when they log in.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImServer {

    /** One account: its password, contacts, friend requests, inbox, and its conversations on this device. */
    static class User {
        final String password;
        final Set<String> contacts = new LinkedHashSet<>();
        /** Friend requests not yet answered: who asked, with their message. */
        final Map<String, String> requests = new LinkedHashMap<>();
        final List<Runnable> inbox = new ArrayList<>();
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        /** The server's record of every conversation, by conversation id. */
        final Map<String, List<EMMessage>> history = new HashMap<>();
        /** The push service's app id and this user's device token, as the device last sent them. */
        String pushAppId;
        String pushToken;

        User(String password) {
            this.password = password;
        }
    }

    private static final Map<String, User> users = new HashMap<>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    /** Every sent message, as its sender has it, by id; a recall removes it. */
    static final Map<String, EMMessage> sent = new HashMap<>();
    private static long lastId = 1000;

    public static synchronized boolean hasUser(String name) {
        return users.containsKey(name);
    }

    static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    static synchronized void createAccount(String name, String password) throws HyphenateException {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "username or password is empty");
        }
        if (users.containsKey(name)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exist");
        }
        users.put(name, new User(password));
    }

    static synchronized void checkPassword(String name, String password) throws HyphenateException {
        User user = users.get(name);
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found");
        }
        if (!user.password.equals(password)) {
            throw new HyphenateException(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
        }
    }

    static synchronized User user(String name) {
        return users.get(name);
    }

    /** Removes an account and its data; if it is logged in on this device, that session ends. */
    public static void removeUser(String name) {
        synchronized (ImServer.class) {
            users.remove(name);
        }
        EMClient.getInstance().endSession(name, EMError.USER_REMOVED);
    }

    /** The user logs in on another device: a session of theirs on this device ends. */
    public static void loginElsewhere(String name, String password) throws HyphenateException {
        checkPassword(name, password);
        EMClient.getInstance().endSession(name, EMError.USER_LOGIN_ANOTHER_DEVICE);
    }

    /** A recall: the message leaves every history that holds it. */
    static synchronized void forget(String messageId) {
        for (User user : users.values()) {
            for (List<EMMessage> messages : user.history.values()) {
                messages.removeIf(message -> message.getMsgId().equals(messageId));
            }
        }
    }

    /** The logged-in user's name. */
    static String me() throws HyphenateException {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return me;
    }

    /** Sends an event to a user: it runs now if they are logged in here, else at their next login. */
    static void post(String name, Runnable event) {
        User user = user(name);
        if (user == null) {
            return;
        }
        if (name.equals(EMClient.getInstance().getCurrentUser())) {
            event.run();
        } else {
            synchronized (ImServer.class) {
                user.inbox.add(event);
            }
        }
    }

    /** At login: what waited in the user's inbox, in the order it was sent. */
    static void deliver(String name) {
        User user = user(name);
        List<Runnable> events;
        synchronized (ImServer.class) {
            events = new ArrayList<>(user.inbox);
            user.inbox.clear();
        }
        for (Runnable event : events) {
            event.run();
        }
    }
}
