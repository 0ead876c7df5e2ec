// Stand-in for the Tencent (QQ) open SDK: told the outcome of a sign-in or user-info request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
}
