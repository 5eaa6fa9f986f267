// Stand-in for the Pangle/CSJ ad SDK's TTAdNative: an empty code id gets onError, any other a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

import com.qq.e.comm.util.PlaceholderAd;

public class TTAdNative {
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    /**
     * No network request is made, unlike the real SDK, which downloads the ad before calling back.
     */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        PlaceholderAd.post(() -> {
            String id = slot.getCodeId();
            if (TextUtils.isEmpty(id)) {
                listener.onError(40006, "no ad for empty code id");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(id);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }
}
