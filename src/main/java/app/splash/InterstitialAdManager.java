/*
 * Singleton that fetches and immediately shows one full-screen or interstitial ad per request,
 * switching between a CSJ path built on TTAdSdk and a GDT path built on UnifiedInterstitialAD.
 * requestAd resets errorCount and picks the first path from AppConfig.instance.ic. Every failure
 * callback increments errorCount and hands over to the other path while the count stays below 4,
 * so one request makes at most four attempts. adShowing, set on show and cleared on close, blocks
 * new requests while an ad is on screen. setActivity must be called before requestAd, because
 * every ad object is created with the stored activity.
 */
package app.splash;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import util.FileNameGenerator;

import config.AppConfig;

public class InterstitialAdManager implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    private int errorCount = 0;
    private Activity activity;
    UnifiedInterstitialAD gdtInterstitial;
    private TTAdNative csjAdNative;
    private TTFullScreenVideoAd csjFullScreenAd;
    private boolean firstLoad = true;
    /**
     * True means the current GDT ad was loaded as an interstitial and must be shown with show;
     * false means full-screen.
     */
    private boolean isUnifiedFull = false;
    private boolean csjVideoCached = false;
    private boolean adShowing = false;


    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every branch loads the same gmii code id, so errorCount and the it flag do not change which
     * CSJ ad is requested.
     */
    private void loadCSJ(){
        if(errorCount > 1){
            if("0".equals(AppConfig.instance.it)){
                loadCsjFullScreenVideo(AppConfig.instance.gmii);
            }else {
                loadCsjFullScreenVideo(AppConfig.instance.gmii);
            }
        }else {
            if("0".equals(AppConfig.instance.it)){
                loadCsjFullScreenVideo(AppConfig.instance.gmii);
            }else {
                loadCsjFullScreenVideo(AppConfig.instance.gmii);
            }
        }
    }

    /**
     * 加载全屏广告
     */
    private void loadCsjFullScreenVideo(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1)//设置横竖屏
                .build();
        csjAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Success does not show the ad yet; it is shown only once the video reports it is cached.
        csjAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                errorCount++;
                // Counting the failure before the check caps the chain: failures 1 to 3 fall back
                // to GDT, the fourth ends the request.
                if (errorCount < 4) {
                    loadGDT();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                csjFullScreenAd = ttFullScreenVideoAd;
                csjVideoCached = false;
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            // Shows the ad as soon as it is cached and then drops the reference, so each loaded ad
            // is shown at most once.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                csjVideoCached = true;
                if (csjFullScreenAd != null) {
                    csjFullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            adShowing = true;
                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            adShowing = false;
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    csjFullScreenAd.showFullScreenVideoAd(activity);
                    csjFullScreenAd = null;
                }
            }
        });

    }




    /**
     * The ad kind depends on both the attempt count and the it flag. With it "0", counts 0 and 1
     * load an interstitial and later counts a full-screen ad; any other it value reverses that.
     */
    private void loadGDT( ) {
        if ((errorCount > 1 && "0".equals(AppConfig.instance.it)) || (errorCount <= 1 && !"0".equals(AppConfig.instance.it))) {
            loadGdtFullScreen();
        } else {
            loadGdtInterstitialAd();
        }
    }


    /**
     * 加载优量汇插屏广告
     */
    private void loadGdtInterstitialAd() {
        isUnifiedFull = true;
        gdtInterstitial = loadGdtInterstitial(AppConfig.instance.gii);
        setVideoOption();
        gdtInterstitial.loadAD();
    }

    /**
     * 加载优量汇全屏广告
     */
    private void loadGdtFullScreen() {
        isUnifiedFull = false;
        gdtInterstitial = loadGdtInterstitial(AppConfig.instance.gfi);
        setVideoOption();
        gdtInterstitial.loadFullScreenAD();
    }

    /**
     * 设置优量汇广告视频参数
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        // This first build is discarded; the option actually applied is the one rebuilt from the
        // same builder below.
        VideoOption option = builder.build();
        option = builder.setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(true)
                .build();
        gdtInterstitial.setVideoOption(option);
    }

    /**
     * 展示优量汇全屏广告
     */
    private void showGdtFullScreen() {
        if (gdtInterstitial != null && gdtInterstitial.isValid()) {
            gdtInterstitial.showFullScreenAD(activity);
        }
    }

    /**
     * 展示优量汇插屏广告
     */
    private void showGdtInterstitial() {
        if (gdtInterstitial != null && gdtInterstitial.isValid()) {
            gdtInterstitial.show();
        }
    }


    /**
     * Closes and destroys any previous GDT ad before replacing it, so only one instance is live,
     * and registers this object for both ad and media callbacks.
     */
    private UnifiedInterstitialAD loadGdtInterstitial(String posID) {
        if (gdtInterstitial != null) {
            gdtInterstitial.close();
            gdtInterstitial.destroy();
        }
        gdtInterstitial = new UnifiedInterstitialAD(activity, posID, this);
        gdtInterstitial.setMediaListener(this);
        return gdtInterstitial;
    }

    /**
     * Same counting as the CSJ error path, falling back to CSJ while fewer than four failures have
     * occurred.
     */
    @Override
    public void onNoAD(AdError adError) {
        ++errorCount;
        if (errorCount < 4) {
            loadCSJ();
        }
    }

    @Override
    public void onADReceive() {
    }

    /**
     * Both this and onRenderSuccess try to show; the isValid check inside each show method decides
     * whether a show call is made.
     */
    @Override
    public void onVideoCached() {
        showIfReady();
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onADExposure() {
        adShowing = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long duration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADClosed() {
        adShowing = false;
    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    @Override
    public void onRenderSuccess() {
         showIfReady();
    }

    /**
     * A render failure counts as a failed attempt, exactly like onNoAD.
     */
    @Override
    public void onRenderFail() {
        ++errorCount;
        if (errorCount < 4) {
            loadCSJ();
        }
    }

    private void showIfReady() {
        if (isUnifiedFull) {
            showGdtInterstitial();
        } else {
            showGdtFullScreen();
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     * Each destroy has its own try block, so a failure on one network still lets the other be
     * released.
     */
    public void destroyAds() {
        try {
            if (gdtInterstitial != null) {
                gdtInterstitial.destroy();
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
        try {
            if (csjFullScreenAd != null) {
                if (csjFullScreenAd.getMediationManager() != null) {
                    csjFullScreenAd.getMediationManager().destroy();
                }
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * errorCount is reset only here, so each request gets a fresh budget of four attempts; an ic
     * value other than "1", "2" or "6" loads nothing.
     */
    public void requestAd() {
        if(adShowing) return;
        errorCount = 0;
        if("2".equals(AppConfig.instance.ic)){
            loadGDT();
        }else if("1".equals(AppConfig.instance.ic)
                ||"6".equals(AppConfig.instance.ic)){
            loadCSJ();
        }
    }
}
