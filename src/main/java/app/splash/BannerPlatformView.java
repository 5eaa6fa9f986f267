/*
 * Exposes a native banner ad to Flutter as a platform view whose view is a FrameLayout. Each
 * instance opens its own method channel, and the Dart side sends "loadBanner" to fill the
 * container through UnifiedBannerController. dispose clears the channel handler and destroys the
 * banner. Whether a controller exists at all depends on AppConfig.instance.bat being "2" when the
 * view is built.
 */
package app.splash;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.FileNameGenerator;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import config.AppConfig;

public class BannerPlatformView implements PlatformView, MethodChannel.MethodCallHandler {
    private int adType;
    private Activity activity;
    private FrameLayout container;
    private UnifiedBannerController bannerAd;
    private MethodChannel channel;

    BannerPlatformView(Activity context, BinaryMessenger messenger, int viewId,
                       @Nullable Map<String, Object> params){
        // The channel name is unique per view; view id 3 listens on "gromore_banner_3".
        channel = new MethodChannel(messenger, "gromore_banner_" + viewId);
        channel.setMethodCallHandler(this);
        this.activity = context;
        if(container == null){
            container = new FrameLayout(activity);
        }
        // Only the value "2" creates a controller. Any other value leaves adType 0 and bannerAd
        // null, so loadBanner and dispose load and destroy nothing while getView still returns an
        // empty container.
        if("2".equals(AppConfig.instance.bat)){
            this.adType = 2;
            bannerAd = new UnifiedBannerController(activity,container);
        }
    }

    /**
     * Exceptions from loading are logged and swallowed, so onMethodCall still replies with
     * success.
     */
    private void loadBanner(){
        try {
            if(this.adType == 2){
                if(bannerAd!=null){
                    bannerAd.load();
                }
            }
        }catch (Exception e){
            FileNameGenerator.logException(e);
        }
    }


    @Override
    public void dispose() {
        // The handler is cleared first, so no further Dart calls reach this view while the banner
        // is torn down.
        channel.setMethodCallHandler(null);
        try {
            if(this.adType == 2){
                if(bannerAd!=null){
                    bannerAd.destroyBanner();
                }
            }
        }catch (Exception e){
            FileNameGenerator.logException(e);
        }
    }

    @Override
    public View getView() {
        return container ;
    }

    @Override
    public void onFlutterViewAttached(View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    /**
     * Only "loadBanner" is handled; every other method name is answered with notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method){
            case "loadBanner":{
                loadBanner();
                result.success(null);
                break;
            }
            default:{
                result.notImplemented();
            }
        }
    }
}
