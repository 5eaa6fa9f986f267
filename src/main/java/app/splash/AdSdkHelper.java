/*
 * Initializes the ad SDK once with mediation enabled and later starts it, so that the caller's
 * start callback runs whether the SDK was never initialized, was already started, or succeeded or
 * failed in starting.
 */
package app.splash;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import config.AppConfig;

public class AdSdkHelper {

    /**
     * Guards init so repeated calls skip TTAdSdk.init; nothing resets it.
     */
    private static boolean sdkInitialized = false;
    private static boolean sdkStarted = false;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(AppConfig.instance.cai)
                .appName("二胡调音大师_android")
                .useMediation(true)
                .build();
    }

    private static void initSdk(Context context){
        if (sdkInitialized) {
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        sdkInitialized = true;
    }

    public static void init(Context context) {
        initSdk(context);
    }

    public static void startSdk(Context context, SdkStartCallback callback) {
        // Without a prior init the SDK is not started, but the callback still fires at once so the
        // caller's flow continues.
        if (!sdkInitialized) {
            try {
                callback.onStarted();
            } catch (Exception e) {}
            return;
        }
        if (sdkStarted) {
            try {
                callback.onStarted();
            } catch (Exception e) {}
            return;
        }

        // The callback is invoked from success or fail; any exception it throws is swallowed here,
        // as at each call site.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String msg) {
                // 启动失败
                sdkStarted = false;
                try {
                    callback.onStarted();
                } catch (Exception e) {}
            }

            @Override
            public void success() {
                try {
                    callback.onStarted();
                } catch (Exception e) {}
            }
        });
        sdkStarted = true;
    }
}
