/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): a refused request.
 * Not the SDK's code.
 */
package com.tencent.tauth;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
