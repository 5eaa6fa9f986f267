// Stand-in for the GDT ad SDK's UnifiedBannerView: an empty posId gets onNoAD, any other a placeholder "AD" child.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Makes no network request, unlike the real banner, and never calls onADClicked, onADClosed or
     * onADLeftApplication.
     */
    public void loadAD() {
        PlaceholderAd.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for empty posId"));
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), "GDT banner " + posId));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
