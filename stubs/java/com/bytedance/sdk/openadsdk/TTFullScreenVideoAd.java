// Stand-in for the Pangle/CSJ ad SDK's TTFullScreenVideoAd: shows a placeholder "AD" dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.qq.e.comm.util.PlaceholderAd;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public interface MediationManager {
        void destroy();
    }

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Only onAdShow and onAdClose ever fire here; the real ad also reports video completion, skips
     * and bar clicks.
     */
    public void showFullScreenVideoAd(Activity activity) {
        PlaceholderAd.show(activity, "CSJ full screen " + codeId, () -> {
            if (listener != null) listener.onAdClose();
        });
        PlaceholderAd.post(() -> {
            if (listener != null) listener.onAdShow();
        });
    }

    public MediationManager getMediationManager() {
        return () -> listener = null;
    }
}
