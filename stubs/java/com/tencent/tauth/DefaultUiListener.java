/*
 * Stand-in for the Tencent QQ open SDK (a sign-in service, not served): a listener that ignores
 * every answer it does not override. Not the SDK's code.
 */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
