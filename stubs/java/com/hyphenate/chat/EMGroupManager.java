/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): groups. Each change is made
 * on the server's group and told to the users it concerns, through their inboxes.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    /** A change made by the logged-in user, named me. */
    private interface Change<T> {
        T make(String me) throws HyphenateException;
    }

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    /** The groups live on the in-process server, so there is nothing to load. */
    public void loadAllGroups() {
    }

    /** Creates the group, owned by the logged-in user, and invites allMembers. */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        String me = ImServer.me();
        EMGroup group = new EMGroup(ImServer.newId(), groupName, desc, me, option);
        if (allMembers != null) {
            for (String member : allMembers) {
                invite(group, me, member, reason);
            }
        }
        ImServer.groups.put(group.getGroupId(), group);
        return group;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        ImServer.me();
        return group(groupId);
    }

    /** Nobody is blocked here: the block list is always empty. */
    public List<String> getBlockedUsers(String groupId) throws HyphenateException {
        group(groupId);
        return new ArrayList<>();
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        owned(groupId, ImServer.me()).description = description;
    }

    public void asyncChangeGroupName(String groupId, String changedGroupName, EMCallBack callback) {
        run(callback, me -> owned(groupId, me).groupName = changedGroupName);
    }

    public void asyncAddUsersToGroup(String groupId, String[] newmembers, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = owned(groupId, me);
            for (String member : newmembers) {
                add(group, me, member, "");
            }
            return group;
        });
    }

    /** The owner invites; in a group of the member-can-invite style every member does. */
    public void asyncInviteUser(String groupId, String[] beInvitedUsernames, String reason, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = group(groupId);
            if (!group.getOwner().equals(me)
                    && !(group.style == EMGroupStyle.EMGroupStylePrivateMemberCanInvite && group.isMember(me))) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "no permission to invite");
            }
            for (String user : beInvitedUsernames) {
                invite(group, me, user, reason);
            }
            return group;
        });
    }

    public void asyncRemoveUserFromGroup(String groupId, String username, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = owned(groupId, me);
            if (!group.members.remove(username)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, username + " is not a member");
            }
            ImServer.post(username, () -> fire(listener -> listener.onUserRemoved(groupId, group.getGroupName())));
            notifyMembers(group, me, listener -> listener.onMemberExited(groupId, username));
            return group;
        });
    }

    public void aysncMuteGroupMembers(String groupId, List<String> muteMembers, long duration,
                                      EMValueCallBack<EMGroup> callBack) {
        value(callBack, me -> {
            EMGroup group = owned(groupId, me);
            long end = System.currentTimeMillis() + duration;
            for (String member : muteMembers) {
                group.mutes.put(member, end);
            }
            notifyMembers(group, me, listener -> listener.onMuteListAdded(groupId, muteMembers, end));
            return group;
        });
    }

    public void asyncUnMuteGroupMembers(String groupId, List<String> members, EMValueCallBack<EMGroup> callBack) {
        value(callBack, me -> {
            EMGroup group = owned(groupId, me);
            group.mutes.keySet().removeAll(members);
            notifyMembers(group, me, listener -> listener.onMuteListRemoved(groupId, members));
            return group;
        });
    }

    /** Anyone may leave but the owner, who destroys the group instead. */
    public void asyncLeaveGroup(String groupId, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = group(groupId);
            if (group.getOwner().equals(me)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner cannot leave");
            }
            if (!group.members.remove(me)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member");
            }
            notifyMembers(group, me, listener -> listener.onMemberExited(groupId, me));
            return group;
        });
    }

    /** Only a public group of the open-join style can be joined without asking. */
    public void asyncJoinGroup(String groupId, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = group(groupId);
            if (group.style != EMGroupStyle.EMGroupStylePublicOpenJoin) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the group is not open to join");
            }
            join(group, me);
            return group;
        });
    }

    /** Asks the owner of a public group to let the logged-in user in. */
    public void asyncApplyJoinToGroup(String groupId, String reason, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = group(groupId);
            if (!group.isPublic()) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the group is not public");
            }
            if (group.isMember(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, "already a member");
            }
            group.applications.put(me, reason);
            ImServer.post(group.getOwner(), () -> fire(listener ->
                    listener.onRequestToJoinReceived(groupId, group.getGroupName(), me, reason)));
            return group;
        });
    }

    public void asyncAcceptApplication(String username, String groupId, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = owned(groupId, me);
            pending(group.applications.remove(username), username);
            join(group, username);
            ImServer.post(username, () -> fire(listener ->
                    listener.onRequestToJoinAccepted(groupId, group.getGroupName(), me)));
            return group;
        });
    }

    public void asyncDeclineApplication(String username, String groupId, String reason, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = owned(groupId, me);
            pending(group.applications.remove(username), username);
            ImServer.post(username, () -> fire(listener ->
                    listener.onRequestToJoinDeclined(groupId, group.getGroupName(), me, reason)));
            return group;
        });
    }

    public void asyncAcceptInvitation(String groupId, String inviter, EMValueCallBack<EMGroup> callback) {
        value(callback, me -> acceptInvitation(group(groupId), me));
    }

    public void asyncDeclineInvitation(String groupId, String inviter, String reason, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = group(groupId);
            String invitedBy = pending(group.invitations.remove(me), me);
            ImServer.post(invitedBy, () -> fire(listener -> listener.onInvitationDeclined(groupId, me, reason)));
            return group;
        });
    }

    /** The groups that the logged-in user is in, page pageNum (from 1) of pageSize; all when pageSize is not positive. */
    public void asyncGetJoinedGroupsFromServer(int pageNum, int pageSize, EMValueCallBack<List<EMGroup>> callback) {
        value(callback, me -> {
            List<EMGroup> joined = new ArrayList<>();
            for (EMGroup group : ImServer.groups.values()) {
                if (group.isMember(me)) {
                    joined.add(group);
                }
            }
            if (pageSize <= 0) {
                return joined;
            }
            int start = Math.min(Math.max(pageNum - 1, 0) * pageSize, joined.size());
            return new ArrayList<>(joined.subList(start, Math.min(start + pageSize, joined.size())));
        });
    }

    /** The public groups from the cursor (an index, empty for the first), pageSize of them, or all. */
    public void asyncGetPublicGroupsFromServer(int pageSize, String cursor,
                                               EMValueCallBack<EMCursorResult<EMGroupInfo>> callback) {
        value(callback, me -> {
            List<EMGroupInfo> infos = new ArrayList<>();
            for (EMGroup group : ImServer.groups.values()) {
                if (group.isPublic()) {
                    infos.add(new EMGroupInfo(group.getGroupId(), group.getGroupName()));
                }
            }
            int start = Math.min(TextUtils.isEmpty(cursor) ? 0 : Integer.parseInt(cursor), infos.size());
            int end = pageSize <= 0 ? infos.size() : Math.min(start + pageSize, infos.size());
            return new EMCursorResult<>(new ArrayList<>(infos.subList(start, end)),
                    end < infos.size() ? String.valueOf(end) : "");
        });
    }

    public void asyncDestroyGroup(String groupId, EMCallBack callback) {
        run(callback, me -> {
            EMGroup group = owned(groupId, me);
            ImServer.groups.remove(groupId);
            notifyMembers(group, me, listener -> listener.onGroupDestroyed(groupId, group.getGroupName()));
            return group;
        });
    }

    static EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = ImServer.groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "group not found: " + groupId);
        }
        return group;
    }

    private static EMGroup owned(String groupId, String me) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.getOwner().equals(me)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner may do this");
        }
        return group;
    }

    /** A request or invitation that is waiting, or an error when there is none. */
    private static String pending(String value, String user) throws HyphenateException {
        if (value == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "nothing pending for " + user);
        }
        return value;
    }

    private void join(EMGroup group, String user) throws HyphenateException {
        if (group.isMember(user)) {
            throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, user + " is already a member");
        }
        if (group.getMemberCount() >= group.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "the group is full");
        }
        group.members.add(user);
        notifyMembers(group, user, listener -> listener.onMemberJoined(group.getGroupId(), user));
    }

    /** Puts the user in the group at once; they learn of it as an invitation that was accepted for them. */
    private void add(EMGroup group, String inviter, String user, String reason) throws HyphenateException {
        if (!ImServer.hasUser(user)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + user);
        }
        join(group, user);
        ImServer.post(user, () -> fire(listener ->
                listener.onAutoAcceptInvitationFromGroup(group.getGroupId(), inviter, reason)));
    }

    /**
     * A group that needs no confirmation takes the user at once. Otherwise the invitation waits for
     * the user, whose device accepts it itself when it auto-accepts group invitations.
     */
    private void invite(EMGroup group, String inviter, String user, String reason) throws HyphenateException {
        if (!group.inviteNeedConfirm) {
            add(group, inviter, user, reason);
            return;
        }
        if (!ImServer.hasUser(user)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + user);
        }
        group.invitations.put(user, inviter);
        ImServer.post(user, () -> {
            if (!EMClient.getInstance().getOptions().autoAcceptGroupInvitation) {
                fire(listener -> listener.onInvitationReceived(group.getGroupId(), group.getGroupName(), inviter, reason));
                return;
            }
            try {
                acceptInvitation(group, user);
                fire(listener -> listener.onAutoAcceptInvitationFromGroup(group.getGroupId(), inviter, reason));
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        });
    }

    private EMGroup acceptInvitation(EMGroup group, String me) throws HyphenateException {
        String inviter = pending(group.invitations.remove(me), me);
        join(group, me);
        ImServer.post(inviter, () -> fire(listener -> listener.onInvitationAccepted(group.getGroupId(), me, "")));
        return group;
    }

    /** Tells every user in the group but one and the logged-in user, who made the change. */
    private void notifyMembers(EMGroup group, String except, Consumer<EMGroupChangeListener> event) {
        List<String> users = group.getMembers();
        users.add(group.getOwner());
        users.remove(except);
        users.remove(EMClient.getInstance().getCurrentUser());
        for (String user : users) {
            ImServer.post(user, () -> fire(event));
        }
    }

    private void fire(Consumer<EMGroupChangeListener> event) {
        for (EMGroupChangeListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Makes the change and calls the callback on the calling thread before returning, whereas the
     * SDK's async methods do the work on a background thread and call back from there, so code
     * here gets its callback at once.
     */
    private void run(EMCallBack callback, Change<?> change) {
        try {
            change.make(ImServer.me());
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    /**
     * Like run, this calls back on the caller's thread before returning, not later from a
     * background thread as the SDK does.
     */
    private <T> void value(EMValueCallBack<T> callback, Change<T> change) {
        T value;
        try {
            value = change.make(ImServer.me());
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess(value);
    }
}
