// Stand-in for the Pangle/CSJ ad SDK's TTAdSdk: start succeeds once init had a non-empty appId.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.PlaceholderAd;

public final class TTAdSdk {
    public interface Callback {
        void fail(int code, String msg);

        void success();
    }

    private static TTAdConfig config;

    /**
     * The context is ignored here; the real SDK initializes itself with it.
     */
    public static void init(Context context, TTAdConfig cfg) {
        config = cfg;
    }

    public static void start(Callback callback) {
        boolean ok = config != null && !TextUtils.isEmpty(config.appId);
        PlaceholderAd.post(() -> {
            if (ok) callback.success();
            else callback.fail(4000, "init not called or appId empty");
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
