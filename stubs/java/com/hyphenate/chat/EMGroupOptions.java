/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  the options of a new group.
 */
package com.hyphenate.chat;

public class EMGroupOptions {

    public int maxUsers = 200;
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    public boolean inviteNeedConfirm;
}
