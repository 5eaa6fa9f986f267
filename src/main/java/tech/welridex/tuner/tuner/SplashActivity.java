/*
 * Shows the splash layout and starts the ad SDK. Only once the start callback runs does it build
 * the splash ad from AppConfig.instance.sp and show it in splashAdContainer. Whichever ad report
 * comes then opens MainActivity and closes this screen.
 */
package tech.welridex.tuner.tuner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.splash.AdSdkHelper;
import app.splash.SplashAd;
import app.splash.SplashAdListener;
import common.GlobalState;
import config.AppConfig;
import tech.welridex.tuner.erhutuner.R;

/**
 * Launcher: starts the ad SDK, shows the splash ad, then opens MainActivity.
 */
public class SplashActivity extends Activity implements SplashAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdSdkHelper.init(this);
        AdSdkHelper.startSdk(this, () -> new SplashAd(this, AppConfig.instance.sp, this)
                .showAd(new SplashAd.SplashViewHolder(findViewById(R.id.splashAdContainer))));
    }

    @Override
    public void onADDismissed() {
        // The flag is set only when the ad is dismissed, not when it is hidden.
        GlobalState.adPending = true;
        openMain();
    }

    @Override
    public void onAdHidden() {
        openMain();
    }

    private void openMain() {
        // The main screen opens once, whichever report comes.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
