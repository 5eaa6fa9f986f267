// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: an empty posId gets onNoAD, any other a placeholder "AD" dialog.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean valid;
    private boolean destroyed;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored here, so no video callback ever fires, unlike the real ad.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    /**
     * No network request is made, unlike the real ad, and onRenderFail, onADClicked and
     * onADLeftApplication never fire.
     */
    public void loadAD() {
        PlaceholderAd.post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for empty posId"));
                return;
            }
            valid = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public boolean isValid() {
        return valid;
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        valid = false;
        dialog = PlaceholderAd.show(activity, "GDT interstitial " + posId, listener::onADClosed);
        PlaceholderAd.post(() -> {
            listener.onADExposure();
            listener.onADOpened();
        });
    }

    public void close() {
        valid = false;
        if (dialog != null) dialog.dismiss();
    }

    public void destroy() {
        destroyed = true;
        close();
    }
}
