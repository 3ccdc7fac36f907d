/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  a group, as the server keeps it. Its members are the
 * users besides the owner.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroup {

    private final String groupId;
    String groupName;
    String description;
    private final String owner;
    final List<String> members = new ArrayList<>();
    final EMGroupManager.EMGroupStyle style;
    final int maxUsers;
    final boolean inviteNeedConfirm;
    /** Muted members, with the time their mute ends. */
    final Map<String, Long> mutes = new HashMap<>();
    /** Requests to join: who asked, with their message. */
    final Map<String, String> applications = new LinkedHashMap<>();
    /** Invitations to confirm: who was invited, by whom. */
    final Map<String, String> invitations = new HashMap<>();

    EMGroup(String groupId, String groupName, String description, String owner, EMGroupOptions options) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        style = options.style;
        maxUsers = options.maxUsers;
        inviteNeedConfirm = options.inviteNeedConfirm;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String groupSubject() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public int getMemberCount() {
        return members.size() + 1;
    }

    public boolean isPublic() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin
                || style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
    }

    /** This device never blocks a group's messages. */
    public boolean isMsgBlocked() {
        return false;
    }

    boolean isMember(String user) {
        return owner.equals(user) || members.contains(user);
    }
}
