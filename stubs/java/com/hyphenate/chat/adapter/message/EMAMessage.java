/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): the native
 * message's chat types.
 */
package com.hyphenate.chat.adapter.message;

public class EMAMessage {

    public enum EMAChatType {
        SINGLE, GROUP, CHATROOM
    }
}
