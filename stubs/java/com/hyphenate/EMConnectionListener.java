/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): the connection's events.
 */
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
