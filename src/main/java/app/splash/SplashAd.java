/*
 * Shows a splash ad image described by an AdInfo, counts down a skip button and reports how it
 * ended to a SplashAdListener. showAd checks the holder and ad, arms a 5-second load timeout on
 * the main-thread handler and loads the image with Glide. A failed load or the timeout reports
 * onAdHidden, while a loaded image starts a per-second Timer whose CountdownTask reaches zero and
 * posts a dismissal reporting onADDismissed. The dismissed flag, shared by the handler, Glide
 * listener, countdown and dismissAd, stops late callbacks from reporting again.
 */
package app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import util.AppInfo;
import util.FileNameGenerator;
import util.JsonUtil;
import util.ThreadUtils;

import common.GlobalState;

import app.network.ApiClient;

import app.model.AdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tech.welridex.tuner.erhutuner.R;
import tech.welridex.tuner.tuner.activity.WebActivity;

public class SplashAd {
    private Context context;
    private AdInfo adInfo;
    private SplashAdListener listener;
    /**
     * Created by startTimer and set back to null by cancelTimer, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer countdownTimer = null;
    // Hides the ad if the image has not loaded within the timeout
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the load timeout armed in showAd and removed once the image is ready or
            // has failed. After a dismissal it must not report a hide as well.
            if (dismissed) {
                return;
            }
            cancelTimer();
            postHideAd();
            dismissed = true;
        }
    };
    private SplashViewHolder viewHolder;
    /**
     * Seconds left; startTimer resets it and CountdownTask decrements it on the timer thread, e.g.
     * 5, 4, 3, 2, 1, 0, where dismissal is posted.
     */
    private int second = 5;
    /**
     * Set once the ad is closed by dismissal, timeout or load failure; checked so later text
     * updates and reports do nothing.
     */
    private boolean dismissed = false;

    /**
     * If the JSON parse yields null, showAd hides the ad instead of showing it.
     */
    public SplashAd(Context context, String adInfoJson, @NonNull SplashAdListener listener) {
        this(context, JsonUtil.fromJson(adInfoJson, AdInfo.class), listener);
    }

    public SplashAd(Context context, AdInfo adInfo, @NonNull SplashAdListener listener) {
        this.context = context;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    /**
     * The market: URI opens the package's page in a store app; if nothing can handle it the
     * exception is logged.
     */
    private void openAppStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Launches the package when installed, otherwise sends the user to its store page.
     */
    private void openOrInstallApp(String packageName) {
        try {
            if (AppInfo.isInstalled(packageName, context)) {
                launchApp(packageName);
            } else {
                openAppStore(packageName);
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Opens the URL in WebActivity with a fade-and-zoom transition; the cast expects context to be
     * an Activity, and any failure is caught and logged.
     */
    private void openBrowser(String url) {
        try {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("contentUrl", url);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(
                    R.anim.activity_fade_in_and_zoom,
                    R.anim.activity_keep);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Shows the skip label followed by the remaining seconds, e.g. "skip 3"; returns early once
     * dismissed so a late post does not touch a closed ad.
     */
    private void refreshSkipText() {
        try {
            if (dismissed) {
                return;
            }
            viewHolder.skipButton.setText(context.getString(R.string.skip) + " " + second);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Posted to the main thread because dismissal changes view visibility and can be triggered
     * from the Timer thread.
     */
    private void postDismiss() {
        ThreadUtils.mainHandler.post(() -> dismissAd());
    }

    /**
     * Schedules CountdownTask every second after a one-second delay; with duration 5 the fifth run
     * brings second to 0 and posts dismissal.
     */
    private void startTimer(int duration) {
        second = duration;
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(new CountdownTask(), 1000, 1000);
    }

    /**
     * Reports the click to analytics under the event name joined with the ad id, e.g.
     * splash_click_42, and to the app's own server.
     */
    private void reportEvent(String event, String adid) {
        // umeng 上传事件
        Map<String, Object> map = new HashMap<>();
        map.put("aid", adid);
        MobclickAgent.onEventObject(context, event + "_" + adid, map);
        // 本地上传事件
        ApiClient.uploadAdClick("3", adid);
    }

    /**
     * Nulling the field after cancelling lets a later startTimer create a fresh Timer.
     */
    private synchronized void cancelTimer() {
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Launches a WeChat mini program by its user name; no request is sent when the app id is
     * empty.
     */
    private void openProgram(String userName) {
        String miniAppId = "YOUR_WECHAT_APP_ID";

        if (TextUtils.isEmpty(miniAppId)) {
            return;
        }

        IWXAPI wxAPI = WXAPIFactory.createWXAPI(context, miniAppId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // Opens the released version of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        wxAPI.sendReq(req);
    }

    private void onSkipClicked(View v) {
        postDismiss();
    }

    private void onAdClicked(View v) {
        handleAdClick();
    }

    /**
     * The hide path for ads that never showed or failed to load, distinct from onADDismissed.
     */
    private void hideAdView() {
        viewHolder.container.setVisibility(View.GONE);
        listener.onAdHidden();
    }

    /**
     * Closes a shown ad once; later calls from the skip button or countdown return early because
     * dismissed is set.
     */
    private void dismissAd() {
        if (dismissed) {
            return;
        }
        cancelTimer();
        viewHolder.container.setVisibility(View.GONE);
        listener.onADDismissed();
        dismissed = true;
    }

    private void postHideAd() {
        ThreadUtils.mainHandler.post(() -> hideAdView());
    }

    /**
     * Type codes without a case still report the click but open nothing; codes 6 and 7 open the
     * link only when the matching installed-app flag is set.
     */
    private void handleAdClick() {
        reportEvent("splash_click", adInfo.id);
        switch (adInfo.tp) {
            case "1":
                openBrowser(adInfo.du);
                break;
            case "2":
                openOrInstallApp(adInfo.du);
                break;
            case "5":
                openProgram(adInfo.du);
                break;
            case "7":
                if (GlobalState.jdInstalled) {
                    AppInfo.openFallback(context, adInfo.du);
                }
                break;
            case "6":
                if (GlobalState.tbInstalled) {
                    AppInfo.openFallback(context, adInfo.du);
                }
                break;
        }
    }

    private void launchApp(String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Each early return reports the ad as hidden through a posted hideAdView, so the listener is
     * called after showAd returns.
     */
    public void showAd(@NonNull SplashViewHolder holder) {
        this.viewHolder = holder;
        if (holder.image == null) {
            postHideAd();
            return;
        }
        if (adInfo == null) {
            postHideAd();
            return;
        }
        if (TextUtils.isEmpty(adInfo.id)) {
            postHideAd();
            return;
        }
        holder.skipButton.setOnClickListener(v -> onSkipClicked(v));
        holder.image.setOnClickListener(v -> onAdClicked(v));
        // Arms the load timeout handled by handler; both Glide callbacks remove message 1 so it
        // fires only if neither arrives within 5 seconds.
        handler.sendEmptyMessageDelayed(1, 5000);
        viewHolder.container.setVisibility(View.VISIBLE);
        Glide.with(context).load(adInfo.bg)
                .apply(new RequestOptions().centerCrop())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The load timeout is cancelled and the ad closed, so the hide is reported once.
                        handler.removeMessages(1);
                        dismissed = true;
                        postHideAd();
                        // Returning false lets Glide go on with its usual failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        handler.removeMessages(1);
                        // Skips the countdown if the ad was already closed, for example by the
                        // timeout.
                        if (!dismissed) {
                            viewHolder.skipButton.setVisibility(View.VISIBLE);
                            refreshSkipText();
                            startTimer(5);
                        }
                        return false;
                    }
                })
                .into(holder.image);
    }

    /**
     * Finds the ad image and skip button inside the container view; a missing image view makes
     * showAd hide the ad.
     */
    public static class SplashViewHolder {
        View container;
        ImageView image;
        TextView skipButton;

        public SplashViewHolder(View view) {
            container = view;
            image = view.findViewById(R.id.splashAdImageView);
            skipButton = view.findViewById(R.id.skipButton);
        }
    }

    /**
     * Runs on the Timer's thread, so view work is posted to the main handler; at zero the
     * dismissal is queued before the text refresh, which then returns early because dismissed is
     * set.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            try {
                second -= 1;
                if (second == 0) {
                    postDismiss();
                }
                ThreadUtils.mainHandler.post(() -> {
                    refreshSkipText();
                });
            } catch (Exception e) {
                FileNameGenerator.logException(e);
            }
        }
    }
}
