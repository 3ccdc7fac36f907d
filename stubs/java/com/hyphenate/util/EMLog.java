/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): its log
 * switch.
 */
package com.hyphenate.util;

public class EMLog {

    public static boolean debugMode;
}
