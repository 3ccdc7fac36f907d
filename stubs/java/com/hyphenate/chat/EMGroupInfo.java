/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  a public group in the public list.
 */
package com.hyphenate.chat;

public class EMGroupInfo {

    private final String groupId;
    private final String groupName;

    public EMGroupInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
