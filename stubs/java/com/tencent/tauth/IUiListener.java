/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): the answer of one SDK
 * request. Not the SDK's code.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
