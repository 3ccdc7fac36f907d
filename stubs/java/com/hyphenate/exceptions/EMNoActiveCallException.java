/*
 * Stand-in for the Hyphenate IM SDK's call service: there is no call to answer, reject, end, pause
 * or resume.
 */
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {

    public EMNoActiveCallException(String description) {
        super(description);
    }
}
