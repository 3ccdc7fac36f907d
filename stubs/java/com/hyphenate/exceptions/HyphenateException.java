/*
 * Stand-in for the Hyphenate IM SDK (and its server, see com.hyphenate.chat.ImServer): a failed
 * call, with the server's error code (com.hyphenate.EMError).
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    protected int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public HyphenateException(String description) {
        this(com.hyphenate.EMError.GENERAL_ERROR, description);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
