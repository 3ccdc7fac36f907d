/*
 * Stand-in for the Hyphenate IM SDK's call service: a call cannot be placed (nobody is logged in,
 * or the callee is unknown).
 */
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {

    public EMServiceNotReadyException(int errorCode, String description) {
        super(errorCode, description);
    }
}
