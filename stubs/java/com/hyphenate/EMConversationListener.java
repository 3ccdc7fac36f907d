/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): a change of the conversation list.
 */
package com.hyphenate;

public interface EMConversationListener {

    void onCoversationUpdate();
}
