/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  a message's body.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {

    /** The body that a recipient's copy of the message holds. */
    EMMessageBody copy() {
        return this;
    }
}
