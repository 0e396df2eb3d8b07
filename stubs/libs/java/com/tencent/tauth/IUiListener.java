// Stand-in for com.tencent.tauth.IUiListener (QQ open SDK, not served here): the SDK's result callback.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
