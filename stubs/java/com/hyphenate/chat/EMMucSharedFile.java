/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer): a group's shared file. The
 * server has no shared files; the type is in a listener's signature.
 */
package com.hyphenate.chat;

public class EMMucSharedFile {
}
