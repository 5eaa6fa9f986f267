/*
 * Manages one banner view inside a caller-supplied container. load creates the view on first use,
 * or again whenever the placement id read from AppConfig.instance.gb has changed, and then asks it
 * to load an ad. The view is sized to the full screen width at a 6.4 to 1 aspect ratio.
 * destroyBanner removes and releases it, so the next load starts over.
 */
package app.splash;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import util.FileNameGenerator;

import config.AppConfig;

public class UnifiedBannerController implements UnifiedBannerADListener {
    String placementId;
    private Activity activity;
    ViewGroup container;

    UnifiedBannerView bannerView;
    public UnifiedBannerController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    private String getPlacementId(){
        return AppConfig.instance.gb;
    }

    private UnifiedBannerView createBannerView(){
        final String placementId = getPlacementId();
        // placementId is assigned just before bannerView, so it is set whenever bannerView is
        // non-null; a changed id falls through to destroy the old view and build a new one.
        if(bannerView!=null && this.placementId.equals(placementId)){
            return bannerView;
        }
        if(bannerView!=null){
            container.removeView(bannerView);
            bannerView.destroy();
        }

        this.placementId = placementId;
        this.bannerView = new UnifiedBannerView(activity, this.placementId, this);
        container.addView(this.bannerView,createLayoutParams());
        return this.bannerView;
    }

    private FrameLayout.LayoutParams createLayoutParams(){
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int w = point.x;
        // Height is width divided by 6.4 and rounded; a 1080 pixel wide screen gives 168.75,
        // rounded to 169.
        int h = Math.round(point.x/6.4f);
        return new FrameLayout.LayoutParams(w,h);
    }

    /**
     * Removes and drops the view, so a later load creates a new one.
     */
    public void destroyBanner(){
        if(bannerView != null){
            container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Exceptions from creating or loading the view are logged and not rethrown to the caller.
     */
    public void load(){
        try {
            createBannerView().loadAD();
        }catch (Exception e){
            FileNameGenerator.logException(e);
        }
    }
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }
}
