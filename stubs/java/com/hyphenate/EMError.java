/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): the error
 * codes that the in-process server gives.
 */
package com.hyphenate;

/**
 * The SDK's own class defines many more codes than these, among them network and app-key errors.
 */
public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_ILLEGAL_ARGUMENT = 205;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_MUTED = 215;
    public static final int USER_NOT_ON_ROSTER = 221;
    public static final int FILE_NOT_FOUND = 400;
    public static final int MESSAGE_INVALID = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_ALREADY_JOINED = 601;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int GROUP_MEMBERS_FULL = 604;
    public static final int CONTACT_ADD_FAILED = 1000;
}
