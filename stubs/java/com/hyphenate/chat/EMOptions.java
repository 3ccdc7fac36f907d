/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): the client's options. The
 * in-process server has no address and no push service, so those settings change nothing.
 */
package com.hyphenate.chat;

public class EMOptions {

    boolean acceptInvitationAlways = true;
    boolean autoAcceptGroupInvitation = true;
    boolean requireAck = true;
    boolean requireDeliveryAck;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setMipushConfig(String appId, String appKey) {
    }

    public void enableDNSConfig(boolean enable) {
    }

    public void setImPort(int port) {
    }

    public void setIMServer(String server) {
    }

    public void setRestServer(String server) {
    }

    public void setDnsUrl(String dnsUrl) {
    }
}
