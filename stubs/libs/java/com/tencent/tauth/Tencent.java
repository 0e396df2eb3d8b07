// Stand-in for com.tencent.tauth.Tencent (QQ open SDK, not served here). QQ sign-in/share is an outside
// service and is not rebuilt: every share answers through the listener as the SDK does when no QQ app is
// installed (onError, message "QQ is not installed"), synchronously on the calling thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQQ", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled("shareToQzone", listener);
    }

    private void notInstalled(String call, IUiListener listener) {
        Log.d("banc", "Tencent " + call + " appId " + mAppId + ": QQ is not installed");
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed (未安装QQ)", call));
        }
    }
}
