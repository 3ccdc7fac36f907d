/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): contacts and friend requests.
 * A request is answered by the other user's device, at once when it auto-accepts invitations.
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps contacts and pending requests on the stub server's user records and hands the other user's
 * events over through ImServer.post.
 */
public class EMContactManager {

    private EMContactListener listener;

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public void addContact(String toAddUsername, String reason) throws HyphenateException {
        String me = ImServer.me();
        if (!ImServer.hasUser(toAddUsername) || toAddUsername.equals(me)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + toAddUsername);
        }
        ImServer.post(toAddUsername, () -> {
            if (EMClient.getInstance().getOptions().acceptInvitationAlways) {
                befriend(me, toAddUsername);
            } else {
                ImServer.user(toAddUsername).requests.put(me, reason);
                fire(l -> l.onContactInvited(me, reason));
            }
        });
    }

    public void acceptInvitation(String username) throws HyphenateException {
        befriend(username, answer(username));
    }

    public void declineInvitation(String username) throws HyphenateException {
        String me = answer(username);
        ImServer.post(username, () -> fire(l -> l.onFriendRequestDeclined(me)));
    }

    /** Takes the logged-in user's request from username off the list; an error when there is none. */
    private static String answer(String username) throws HyphenateException {
        String me = ImServer.me();
        if (ImServer.user(me).requests.remove(username) == null) {
            throw new HyphenateException(EMError.CONTACT_ADD_FAILED, "no friend request from " + username);
        }
        return me;
    }

    /** The logged-in user accepts asker's request. */
    private void befriend(String asker, String me) {
        ImServer.user(asker).contacts.add(me);
        ImServer.user(me).contacts.add(asker);
        fire(l -> l.onContactAdded(asker));
        ImServer.post(asker, () -> fire(l -> {
            l.onFriendRequestAccepted(me);
            l.onContactAdded(me);
        }));
    }

    public void deleteContact(String username) throws HyphenateException {
        String me = ImServer.me();
        if (!ImServer.user(me).contacts.remove(username)) {
            throw new HyphenateException(EMError.USER_NOT_ON_ROSTER, username + " is not a contact");
        }
        ImServer.user(username).contacts.remove(me);
        ImServer.post(username, () -> fire(l -> l.onContactDeleted(me)));
    }

    /**
     * The SDK fetches the contacts from the server on a background thread. This stub calls back at
     * once, on the caller's thread, from the in-memory record.
     */
    public void aysncGetAllContactsFromServer(EMValueCallBack<List<String>> callback) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
        } else {
            callback.onSuccess(new ArrayList<>(ImServer.user(me).contacts));
        }
    }

    private void fire(Consumer<EMContactListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }
}
