/*
 * Hosts a Flutter UI and bridges it to native pitch detection, a metronome, interstitial and
 * banner ads, microphone permission and launching other apps. configureFlutterEngine builds the
 * engines, opens four BasicMessageChannels that push pitch, status, beat and business events to
 * Dart, and installs a MethodChannel handler that dispatches Dart calls by name. A Timer-driven
 * SamplingTask polls the playback engine's head position and forwards beats due in the current
 * bar, optionally vibrating or pulsing the torch on beat index 1. One Handler runs delayed work by
 * message code: 1 turns the torch off, 3 requests an interstitial, 5 clears the pending-ad flag
 * and 6 requests the microphone. The permission flow combines a ten-minute window stored in
 * UserPrefs with config flags to choose between requesting, warning and starting the tuner
 * directly.
 */
package tech.welridex.tuner.tuner;

import common.GlobalState;
import common.UserPrefs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.splash.BannerViewFactory;
import app.splash.InterstitialAdManager;

import config.AppConfig;

import dialog.ConfirmDialog;

import audio.SoundPlayer;

import metronome.AudioEngine;
import metronome.Beat;
import metronome.EngineListener;
import metronome.NativeLoader;

import model.BeatConfig;
import model.TuningConfig;

import app.network.ApiClient;

import pitch.TunerCallback;
import pitch.TunerEngine;

import reactive.AndroidSchedulers;
import reactive.Schedulers;
import reactive.SingleCreate;

import sound.ThirdPartySdkInit;

import task.Callback;
import task.PermissionHelper;
import task.Provider;

import util.AppInfo;
import util.FileNameGenerator;
import util.JsonUtil;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tech.welridex.tuner.erhutuner.R;
import tech.welridex.tuner.tuner.activity.WebActivity;

public class MainActivity extends FlutterActivity implements TunerCallback, EngineListener {

    /**
     * Dart must use this name for its MethodChannel; every call handled by the switch in
     * configureFlutterEngine arrives on it.
     */
    private static final String METHOD_CHANNEL_NAME = "tech.welridex.tuner/method_channel";

    /**
     * 调音
     */
    BasicMessageChannel<Object> pdMessageChannel;

    /**
     * 调音状态
     */
    BasicMessageChannel<Object> emMessageChannel;

    /**
     * 节奏器
     */
    BasicMessageChannel<Object> metronomeMessageChannel;

    /**
     * Carries permission-flow events as a map with key biz: 0 after a warning is recorded, 1 when
     * the microphone request is issued, 2 when its result returns.
     */
    BasicMessageChannel<Object> bizMessageChannel;

    /**
     * Torch on-time in milliseconds before handler message 1 turns it off again.
     */
    private static final int FLASH_INTERVAL = 100;

    /**
     * Request code handled in onRequestPermissionsResult, where it only clears
     * permissionRecheckNeeded.
     */
    private static final int TUNE_PERMISSION_REQUEST_CODE = 0x101;

    /**
     * Request code used by requestMicPermission; its result sends biz 2 to Dart and re-runs
     * checkMicPermissionFlow.
     */
    private static final int TUNE_PERMISSION_REQUEST_CODE_2 = 0x102;

    /**
     * 调音检测引擎
     */
    private TunerEngine tunerEngine;

    /**
     * Template engine: it is attached to this listener and set to mode 4, and each playback engine
     * in audioEngine is made by its create().
     */
    AudioEngine metronomeEngine;

    /**
     * Current playback engine; stopMetronome swaps in a new instance, so SamplingTask and the
     * channel handlers read this field on each use.
     */
    AudioEngine audioEngine;

    /**
     * Timer driving SamplingTask; startSampling cancels any earlier timer before scheduling a new
     * one.
     */
    private Timer samplingTimer;

    /**
     * Set only by registerWxApp when a config id exists; the refresh receiver re-registers through
     * it.
     */
    private IWXAPI wxApi;

    /**
     * Kept so onDestroy can unregister it; stays null when registerWxApp does not run.
     */
    private BroadcastReceiver wxRefreshReceiver;

    /**
     * Set by stopTuner; startTuner calls start again only while this is true.
     */
    private boolean tunerStopped = false;

    /**
     * True when the microphone is not granted at launch and config ttd is "1"; the automatic
     * permission flow is then skipped and Dart reads the flag through isNeedShowMicPermissionPage.
     */
    private boolean needMicPermissionPage = false;

    /**
     * Set by markWarned and read back by Dart through isNeedShowMicPermissionWarn.
     */
    private boolean micWarnShown = false;

    /**
     * Set by setMetronomeTempoBPM; only the value 1 turns on vibration on beat index 1.
     */
    private Integer vibrateEnabled = 0;

    /**
     * Same rule as vibrateEnabled, but for the torch pulse.
     */
    private Integer flashEnabled = 0;

    // 上次请求广告的时间
    private long lastAdTime = 0L;

    /**
     * Permissions the tuner needs; hasMicPermission requires every entry and requestMicPermission
     * asks for all of them at once.
     */
    String[] PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * 创建入口函数
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // 启动屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏广告上下文
        InterstitialAdManager.getInstance().setActivity(this);

        // Read once before the engines start, so the same answer decides needMicPermissionPage and
        // the final checkPermissionAndStart call.
        boolean permissionGranted = hasMicPermission();

        // Example: not granted and ttd "1" sets the flag, so the closing checkPermissionAndStart
        // gets realCheck false and leaves the permission flow to Dart.
        if (!permissionGranted && "1".equals(AppConfig.instance.ttd)) {
            needMicPermissionPage = true;
        }

        // 初始化节奏器引擎
        initEngines();

        // 监控网络
        startNetworkWatch();

        // 初始化检测引擎
        initTunerEngine();

        // Registers the generated plugins on this engine; the banner factory and the channels
        // below use the messenger of the same engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // 注册banner组件
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("tech.welridex.tuner/gromore_banner", new BannerViewFactory(getFlutterEngine().getDartExecutor().getBinaryMessenger(), this));

        // 发送调音数据

        pdMessageChannel =
                new BasicMessageChannel<>(
                        getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/pd_message_channel", StandardMessageCodec.INSTANCE);

        // Receives the raw status integers from onStatus.
        emMessageChannel =
                new BasicMessageChannel<>(
                        getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/em_message_channel", StandardMessageCodec.INSTANCE);

        // Receives one BeatMap per detected beat from SamplingTask.
        metronomeMessageChannel =
                new BasicMessageChannel<>(
                        getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/metronome_message_channel", StandardMessageCodec.INSTANCE);

        bizMessageChannel =
                new BasicMessageChannel<>(
                        getFlutterEngine().getDartExecutor().getBinaryMessenger(), "tech.welridex.tuner/biz_message_channel", StandardMessageCodec.INSTANCE);

        // 接收信号
        new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL_NAME).setMethodCallHandler((call, result) -> {

            // Each handled branch answers through result exactly once; names that are not listed
            // get notImplemented.
            switch (call.method) {
                case "getBannerDisplayInfo":
                    // If reading a config flag throws, the list built so far is still sent, so
                    // Dart may get fewer than three booleans.
                    List<Boolean> list = null;
                    try {
                        list = new ArrayList<>();
                        list.add("1".equals(AppConfig.instance.tdb));
                        list.add("1".equals(AppConfig.instance.mdb));
                        list.add("1".equals(AppConfig.instance.cdb));
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(list);
                    break;
                case "startTuner":
                    // 调音已停止，重启
                    if (tunerStopped && tunerEngine != null) {
                        tunerEngine.start();
                    }
                    result.success(true);
                    break;
                case "getLastVersionConfig":
                    // 获取上次保存的调律数据
                    result.success(buildTuningConfig());
                    break;
                case "stopTuner":
                    // 停止调音
                    if (tunerEngine != null) {
                        // halt is followed by release; tunerStopped records this for startTuner.
                        tunerEngine.halt();
                        tunerEngine.release();
                        tunerStopped = true;
                    }
                    result.success(true);
                    break;

                // startMetronome stops and replaces the playback engine first, so repeated starts
                // never stack.
                case "startMetronome":
                    startMetronome();
                    result.success(true);
                    break;
                case "checkCameraPermission":
                    noop();
                    result.success(true);
                    break;
                case "stopMetronome":
                    stopMetronome();
                    result.success(true);
                    break;
                case "diwB":
                    // Routed to scheduleBannerAd, which, unless disabled, posts handler message 3
                    // after 800 ms.
                    scheduleBannerAd();
                    result.success(true);
                    break;
                case "showMicPermission": {
                    // Passes false, so confirming the dialog only dismisses it and does not start
                    // the tuner.
                    showPermissionDialog(false);
                    result.success(true);
                    break;
                }
                case "pauseTuner":
                    if (tunerEngine != null) {
                        tunerEngine.pause();
                    }
                    result.success(true);
                    break;
                case "resumeTuner":
                    if (tunerEngine != null) {
                        tunerEngine.resume();
                    }
                    result.success(true);
                    break;
                case "openNativeWeb": {
                    // 打开网页
                    String url = call.argument("url");
                    openWebPage(url);
                    result.success(true);
                    break;
                }
                case "getInstructionVideoUrl": {

                    // Falls back to an empty string when the config value is empty or reading it
                    // throws.
                    String idu = "";

                    try {
                        if (!TextUtils.isEmpty(AppConfig.instance.idu)) {
                            idu = AppConfig.instance.idu;
                        }
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }

                    if (idu == null) {
                        result.success("");
                    } else {
                        result.success(idu);
                    }
                    break;
                }
                case "getTipsText": {

                    // Same fallback as getInstructionVideoUrl, applied to the tbtt value.
                    String tipsText = "";

                    try {
                        if (!TextUtils.isEmpty(AppConfig.instance.tbtt)) {
                            tipsText = AppConfig.instance.tbtt;
                        }
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }

                    if (tipsText == null) {
                        result.success("");
                    } else {
                        result.success(tipsText);
                    }

                    break;
                }
                case "openApp": {
                    try {
                        // Any exception while reading the argument or launching the scheme is
                        // turned into a false result instead of an error.
                        String url = call.argument("url");
                        AppInfo.openUrlScheme(this, url);
                        result.success(true);
                    } catch (Exception e) {
                        result.success(false);
                        FileNameGenerator.logException(e);
                    }
                    break;
                }
                case "openMp": {
                    try {
                        // true only means openMiniProgram returned; that method returns without
                        // sending anything when no wai is configured.
                        String id = call.argument("appId");
                        openMiniProgram(id);
                        result.success(true);
                    } catch (Exception e) {
                        result.success(false);
                        FileNameGenerator.logException(e);
                    }
                    break;
                }
                case "isTbInst": {
                    // Reports a flag already held in GlobalState; installation is not checked
                    // again here.
                    result.success(GlobalState.tbInstalled);
                    break;
                }
                case "isJdInst":
                    result.success(GlobalState.jdInstalled);
                    break;
                case "reportCrash": {
                    try {
                        // Report failures are swallowed and Dart still gets true; "1" is passed
                        // here and "0" in reportError.
                        String info = call.argument("crashInfo");
                        ApiClient.reportCrashAsync(info, "1");
                    } catch (Exception e) {

                    }
                    result.success(true);
                    break;
                }
                case "reportError": {
                    try {
                        String info = call.argument("errorInfo");
                        ApiClient.reportCrashAsync(info, "0");
                    } catch (Exception e) {

                    }
                    result.success(true);
                    break;
                }
                case "openAppStore": {
                    try {
                        String packageName = call.argument("appStoreUrl");
                        // The appStoreUrl argument is used as a package name: installed means the
                        // app is launched and false is returned, otherwise the market page opens
                        // and true is returned.
                        if (AppInfo.isInstalled(packageName, getContext())) {
                            // 直接打开App
                            openAppByPackage(packageName);
                            result.success(false);
                        } else {
                            openAppStore(packageName);
                            result.success(true);
                        }
                    } catch (Exception e) {
                        result.success(false);
                        FileNameGenerator.logException(e);
                    }
                    break;
                }
                case "isNeedShowMicPermissionPage": {
                    result.success(needMicPermissionPage);
                    break;
                }
                case "checkMicPermission": {
                    // Re-evaluates with realCheck true, so a missing grant enters
                    // retryPermissionFlow even when needMicPermissionPage is set.
                    checkMicPermissionFlow();
                    result.success(true);
                }
                break;
                case "isNeedShowMicPermissionWarn":
                    result.success(micWarnShown);
                    break;
                case "checkIfMicPermissionGranted": {
                    result.success(hasMicPermission());
                    break;
                }
                case "gotoPermissionSettingPage": {
                    FileNameGenerator.openPermissionSettings(this);
                    result.success(true);
                    break;
                }
                case "adClickEvent": {
                    try {
                        // Both ids go to logEvent; for example eventId click and aid 7 log the
                        // event click_7.
                        String eventId = call.argument("eventId");
                        String aid = call.argument("aid");
                        logEvent(eventId, aid);
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(true);
                    break;
                }
                case "setMetronomeTempoBPM": {
                    try {
                        // Unboxing cast: a missing or non-Double tempoBPM (an integer from Dart,
                        // for instance) throws here, skipping the beat config, vibrate and flash
                        // settings, yet the call still answers true.
                        metronomeEngine.setTempo((Double) call.argument("tempoBPM"));
                        audioEngine.setTempo((Double) call.argument("tempoBPM"));
                        String mbp = call.argument("mbp");
                        if (mbp != null) {
                            // mbp holds BeatConfig JSON; the one parsed object is given to both
                            // the template and the playback engine.
                            BeatConfig beatConfig = JsonUtil.fromJson(mbp, BeatConfig.class);
                            metronomeEngine.setBeatConfig(beatConfig);
                            audioEngine.setBeatConfig(beatConfig);
                        }

                        // v and f are optional; an absent value keeps the previous setting.
                        Integer v = call.argument("v");
                        if (v != null) {
                            vibrateEnabled = v;
                        }

                        Integer f = call.argument("f");
                        if (f != null) {
                            flashEnabled = f;
                        }

                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(true);
                    break;
                }
                case "playInstrumentSound":
                    try {
                        // Both arguments are cast to Integer; any failure is logged and true is
                        // still returned.
                        SoundPlayer.getInstance().play((Integer) call.argument("instrumentType"), (Integer) call.argument("keyNumber"));
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(true);
                    break;
                case "stopInstrumentSound":
                    try {
                        SoundPlayer.getInstance().stop();
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(true);
                    break;
                case "playCorrectSound":
                    try {
                        ThirdPartySdkInit.getInstance().playCorrectSound();
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                    result.success(true);
                    break;
                case "initTuner":
                    result.success(true);
                    break;
                case "tuneFinish":
                    // tfi
                    scheduleTfiAd();
                    result.success(true);
                    break;
                case "eCtp":
                    scheduleCtiAd();

                    result.success(true);
                    break;
                case "eMp":
                    scheduleMdiAd();

                    result.success(true);
                    break;
                case "moveTaskToBack": {
                    // true moves the whole task to the back, not just this activity.
                    moveTaskToBack(true);
                    result.success(true);
                    break;
                }
                default:
                    result.notImplemented();
                    break;
            }
        });

        // WX registration runs only when a wai id is configured, which also decides whether
        // onDestroy has a receiver to unregister; the permission check that follows runs last in
        // setup.
        if (!TextUtils.isEmpty(AppConfig.instance.wai)) {
            registerWxApp();
        }

        // 检测权限
        checkPermissionAndStart(permissionGranted, !needMicPermissionPage);
    }

    /**
     * Runs on the UI thread, posted by onPitch, because Flutter channel sends belong on the
     * platform main thread.
     */
    private void sendPitchData(double frequency, double dbSPL) {
        pdMessageChannel.send(new FrequencyMap(this, frequency, dbSPL));
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        killApp();
    }

    /**
     * Counts, in UserPrefs, the checks that found a network; from the third one on it reports to
     * the tuner engine and shows a dialog that cannot be cancelled and whose OK kills the process.
     * A check with no network resets the count to 0. Example: counts 0, 1 and 2 become 1, 2 and 3,
     * so the third networked check shows the dialog.
     */
    private void onConnectFailed() {
        // check network
        if (GlobalState.hasNetwork()) {
            UserPrefs.getInstance().setCount(UserPrefs.getInstance().getCount() + 1);
            if (UserPrefs.getInstance().getCount() >= 3) {

                if (tunerEngine != null) {
                    try {
                        tunerEngine.reportConnectFailure();
                    } catch (Exception e) {
                        FileNameGenerator.logException(e);
                    }
                }
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.canNotConnectToServer))
                        .setMessage(getString(R.string.pleaseCheckYourNetWork))
                        .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
                            onExitConfirmed(dialog, which);
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        } else {
            UserPrefs.getInstance().setCount(0);
        }
    }

    /**
     * Runs on the io scheduler: waits 2000 ms, then hands onConnectFailed to the UI thread; an
     * interrupted sleep or any other exception is swallowed.
     */
    private void delayedNetworkCheck(reactive.Single emitter) {
        try {
            Thread.sleep(2000);
            runNetworkCheck();
        } catch (Exception e) {

        }
    }

    /**
     * Subscriber for startNetworkWatch; the emitted value is discarded.
     */
    private static void ignore(Object ignored) {
    }

    /**
     * startAfterGrant is true on the second-refusal path of retryPermissionFlow and false for
     * Dart's showMicPermission.
     */
    private void onPermissionDialogConfirm(ConfirmDialog dialog, boolean startAfterGrant) {
        dialog.dismiss();
        if (startAfterGrant) {
            startTunerEngine();
        }
    }

    /**
     * Dismisses first, then opens the system permission settings page.
     */
    private void onPermissionDialogCancel(ConfirmDialog dialog) {
        dialog.dismiss();
        FileNameGenerator.openPermissionSettings(this);
    }

    /**
     * Turns the torch on now and off after FLASH_INTERVAL ms through message 1; because a pending
     * message 1 is removed first, back-to-back pulses extend the on-time instead of cutting it
     * short.
     */
    private void flashPulse() {
        // 开灯
        turnTorchOn();
        // 关灯
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, FLASH_INTERVAL);
    }

    /**
     * Zeroes gain, mode and pitch offset, sets tempo 20 and clears the queued beats on the old
     * engine, then swaps in a fresh engine from metronomeEngine; SamplingTask picks up the new
     * instance on its next run.
     */
    private void resetAudioEngine() {
        audioEngine.setGain(0.0);
        audioEngine.setMode(0);
        audioEngine.setPitchOffset(0.0);
        audioEngine.setTempo(20.0);
        audioEngine.beats.clear();
        audioEngine = metronomeEngine.create();
    }

    /**
     * stopMetronome runs first, so every start begins with a freshly created audioEngine.
     * PermissionHelper gets audioEngine.isReady as its provider.
     */
    private void startMetronome() {

        stopMetronome();

        PermissionHelper.request(this, new Provider<Boolean>() {
            @Override
            public Boolean get() {
                return audioEngine.isReady();
            }
        }, new Callback<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean bool) {

            }

            @Override
            public void onError(Context context, Exception e) {

            }
        });
    }

    /**
     * Stops the running engine before resetAudioEngine replaces it.
     */
    private void stopMetronome() {
        audioEngine.stop();
        resetAudioEngine();
    }

    /**
     * With realCheck false a missing grant is left for Dart to handle; with true it enters
     * retryPermissionFlow.
     */
    private void checkPermissionAndStart(boolean granted, boolean realCheck) {
        if (granted) {
            // 自动开启调音
            startTunerEngine();
        } else {
            if (realCheck) {
                retryPermissionFlow();
            }
        }
    }

    /**
     * The network check runs off the UI thread, so its dialog work is posted back here.
     */
    private void runNetworkCheck() {
        runOnUiThread(
                () -> onConnectFailed()
        );
    }

    /**
     * A failed engine start is only logged, and scheduleAd still runs.
     */
    private void startTunerEngine() {
        try {
            // 开启调音
            if (tunerEngine != null) {
                tunerEngine.start();
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }

        scheduleAd();
    }

    /**
     * When no launch intent exists, startActivity fails and the exception is logged.
     */
    private void openAppByPackage(String packageName) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    private void openAppStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    // 开灯
    private void turnTorchOn() {
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            // Uses the first camera id; on a device that reports none, the index error is caught
            // and logged.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    // 关灯
    private void turnTorchOff() {
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }

    }

    /**
     * Opens WebActivity with the url under contentUrl, using a fade-and-zoom enter animation while
     * this screen stays in place.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("contentUrl", url);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in_and_zoom, R.anim.activity_keep);
    }

    /**
     * Started once from configureFlutterEngine: the sleep and check run on Schedulers.io and the
     * subscriber on the main thread.
     */
    private void startNetworkWatch() {
        SingleCreate.create(
                (emitter) -> delayedNetworkCheck(emitter)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainActivity::ignore);
    }

    /**
     * Created during field setup, so it is bound to the looper of the thread that builds the
     * activity, and each message case runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 关灯
                    turnTorchOff();
                    break;
                case 2:
                    scheduleAd();
                    break;
                case 3:
                    // Throttle: an interstitial is requested only when more than 11000 ms have
                    // passed since the last one. lastAdTime starts at 0, so the first request
                    // passes; messages at 0 s, 8 s and 12 s give requests at 0 s and 12 s.
                    if (System.currentTimeMillis() - lastAdTime > 11000) {
                        lastAdTime = System.currentTimeMillis();
                        // 不允许重复请求
                        InterstitialAdManager.getInstance().requestAd();
                    }
                    break;
                case 5:
                    clearAdPending();
                    break;
                case 6:
                    requestMicPermission();
                    break;
            }
        }
    };


    /**
     * Ends the process at once, so onDestroy cleanup does not run.
     */
    private void killApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Cleared when a TUNE_PERMISSION_REQUEST_CODE result arrives.
     */
    private boolean permissionRecheckNeeded = true;

    String[] cameraPermissions = new String[] {
            Manifest.permission.CAMERA
    };

    /**
     * Creates the WXAPI, registers the configured id, and re-registers it on each refresh
     * broadcast; the receiver is kept in wxRefreshReceiver for onDestroy.
     */
    private void registerWxApp() {
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.instance.wai, true);
        wxApi.registerApp(AppConfig.instance.wai);
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(AppConfig.instance.wai);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Stores the request time first, so retryPermissionFlow can tell a new ask from a repeat
     * within ten minutes; Dart is then sent biz 1.
     */
    private void requestMicPermission() {
        UserPrefs.getInstance().setLastTime(System.currentTimeMillis());
        ActivityCompat.requestPermissions(this, PERMISSIONS, TUNE_PERMISSION_REQUEST_CODE_2);

        try {
            bizMessageChannel.send(new HashMap<String, Object>() {{
                put("biz", 1);
            }});
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    private void showPermissionDialog(boolean startAfterGrant) {
        // Any failure while building or showing the dialog is logged and no dialog appears.
        try {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.titleGravity(Gravity.CENTER_HORIZONTAL)
                    .buttonTexts(getString(R.string.denialAnyway),
                            getString(R.string.grant))
                    .buttonColors(getResources().getColor(R.color.greyboard), Color.BLACK)
                    .titleSize(20.0F)
                    .title(getString(R.string.warning))
                    .titleColor(Color.BLACK)
                    .messageSize(16.0F)
                    .messageGravity(Gravity.LEFT)
                    .message(
                            getString(R.string.areYouSureDontGrantPermission)
                    );

            // The first action confirms and the second goes to settings; touching outside does not
            // dismiss the dialog.
            dialog.buttonActions(() -> {
                onPermissionDialogConfirm(dialog, startAfterGrant);
            }, () -> {
                onPermissionDialogCancel(dialog);
            });
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Config bdi "0" disables it; otherwise any pending message 3 is replaced, so repeated calls
     * within 800 ms collapse into one request.
     */
    private void scheduleBannerAd() {
        if ("0".equals(AppConfig.instance.bdi)) {
            return;
        }

        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 800);
    }

    // 请求插屏广告
    private void scheduleCtiAd() {
        // Same debounce as scheduleBannerAd, gated by ctiadspy, with a 1000 ms delay.
        if ("0".equals(AppConfig.instance.ctiadspy)) {
            return;
        }

        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Picks the message: with GlobalState.adPending set it posts 5 to clear the flag, but only
     * when idu is non-empty; otherwise mpiadspy "0" disables it and anything else posts 3. Either
     * way it runs after 1500 ms and replaces a pending message with the same code.
     */
    private void scheduleAd() {

        int what;
        if (GlobalState.adPending) {
            what = 5;
            if (TextUtils.isEmpty(AppConfig.instance.idu)) {
                return;
            }
        } else if ("0".equals(AppConfig.instance.mpiadspy)) {
            return;
        } else {
            what = 3;
        }

        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, 1500);
    }

    // 请求插屏广告
    private void scheduleMdiAd() {
        // Same debounce as scheduleCtiAd, gated by mdi.
        if ("0".equals(AppConfig.instance.mdi)) {
            return;
        }

        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    private void scheduleTfiAd() {
        // Gated by tfiadspy; the request is debounced through message 3 with a 1500 ms delay.
        if ("0".equals(AppConfig.instance.tfiadspy)) {
            return;
        }

        // 延时请求广告
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1500);
    }

    /**
     * Runs from handler message 5, posted by scheduleAd when an ad is pending.
     */
    private void clearAdPending() {
        GlobalState.adPending = false;
    }

    /**
     * Records the warning for isNeedShowMicPermissionWarn and sends biz 0 to Dart.
     */
    private void markWarned() {
        micWarnShown = true;
        try {
            bizMessageChannel.send(
                    new HashMap<String, Object>() {
                        {
                            put("biz", 0);
                        }
                    }
            );
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    /**
     * Uses a ten-minute window from the last request time in UserPrefs. With no earlier time, or
     * one older than 600000 ms, it posts message 6 to request in 1000 ms. Inside the window it
     * records a warning and either starts the tuner (bt "1") or shows the dialog that starts it on
     * confirm. Example: a request 5 minutes ago takes the warning branch.
     */
    private void retryPermissionFlow() {
        if (UserPrefs.getInstance().getLastTime() == 0
                || System.currentTimeMillis() - UserPrefs.getInstance().getLastTime() > (60 * 1000 * 10)) {
            // 不是再次请求，第一次就不通过
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 1000);
        } else {
            // 需要提示
            markWarned();
            if ("1".equals(AppConfig.instance.bt)) {
                // 直接开启调音
                startTunerEngine();
            } else {
                // 第二次拒绝
                showPermissionDialog(true);
            }
        }
    }


    /**
     * Replaces any earlier timer; SamplingTask first runs after 1000 ms, then every 8 ms.
     */
    private void startSampling() {
        stopSampling();

        samplingTimer = new Timer();
        samplingTimer.schedule(new SamplingTask(), 1000, 8);
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Pattern of no delay and then 100 ms of vibration; -1 means it does not repeat.
                vibrator.vibrate(new long[]{0, 100}, -1);
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    // 直接打开小程序
    private void openMiniProgram(String appId) {
        if (TextUtils.isEmpty(AppConfig.instance.wai)) {
            return;
        }

        // Builds its own WXAPI for the request; req.userName carries the given appId and the
        // release program type is asked for.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, AppConfig.instance.wai);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 填小程序原始id
        req.userName = appId;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    /**
     * The event name joins eventId and aid with an underscore, and aid is also sent as a
     * parameter.
     */
    private void logEvent(String eventId, String aid) {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        MobclickAgent.onEventObject(this, eventId + "_" + aid, params);
    }

    /**
     * Runs on the Timer thread; its UI and channel work is posted to the UI thread through
     * onBeatDetected.
     */
    public class SamplingTask extends TimerTask {
        /**
         * Lets BeatMap reach the current audioEngine to compute the bar number.
         */
        final MainActivity activity = MainActivity.this;

        /**
         * Runs on the UI thread: sends the beat to Dart, ticks the engine, and on beat index 1
         * vibrates and flashes when those options equal 1.
         */
        private void onBeatDetected(final Beat beat) {

            metronomeMessageChannel.send(new BeatMap(this, beat));

            audioEngine.onTick();

            if (beat.beatIndex == 1) {
                // 启动闪光
                if (vibrateEnabled == 1) {
                    MainActivity.this.vibrate();
                }

                if (flashEnabled == 1) {
                    MainActivity.this.flashPulse();
                }
            }
        }

        @Override
        public void run() {
            try {
                // Nothing is done while the engine is stopped, so a replaced or idle engine costs
                // one check per tick.
                if (!audioEngine.isRunning()) {
                    return;
                }

                // Current playback head of the engine's track; each beat's startPosition is
                // compared against it.
                int head = audioEngine.getRecorder().getTrack().getPlaybackHeadPosition();

                // Caps the list: once it holds more than 100 beats, the oldest (index 0) is
                // dropped, one per run.
                if (audioEngine.beats.size() > 100) {
                    audioEngine.beats.remove(0);
                }

                // Walks from newest to oldest. Beats in the current bar whose start the head has
                // passed are posted to the UI thread, beats from later bars are skipped, and the
                // first beat from an earlier bar ends the scan. Example: bar count 5, head 4000
                // and list [(4, x), (5, 3000), (5, 6000)] post (5, 3000) and then stop at bar 4.
                for (int i = audioEngine.beats.size() - 1; i >= 0; --i) {
                    final Beat beat = audioEngine.beats.get(i);
                    if (beat.bar == audioEngine.getBarCount()) {
                        if (head > beat.startPosition) {
                            runOnUiThread(() -> onBeatDetected(beat));
                        }
                    } else if (beat.bar < audioEngine.getBarCount()) {
                        break;
                    }
                }
            } catch (Exception e) {
                FileNameGenerator.logException(e);
            }
        }
    }

    /**
     * Cancels the sampling timer, releases the microphone, stops the metronome, unregisters the
     * WeChat refresh receiver and releases ad resources when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSampling();
        if (tunerEngine != null) {
            tunerEngine.release();
        }
        audioEngine.stop();
        if (wxRefreshReceiver != null) {
            unregisterReceiver(wxRefreshReceiver);
        }
        InterstitialAdManager.getInstance().destroyAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only these two codes are handled; the grant arrays are not read, and permission is
        // re-read through hasMicPermission instead.
        switch (requestCode) {
            case TUNE_PERMISSION_REQUEST_CODE:
                permissionRecheckNeeded = false;
                noop();
                break;
            case TUNE_PERMISSION_REQUEST_CODE_2:
                try {
                    bizMessageChannel.send(new HashMap<String, Object>() {{
                        put("biz", 2);
                    }});
                } catch (Exception e) {
                    FileNameGenerator.logException(e);
                }

                // Re-checks with realCheck true, so a refusal re-enters retryPermissionFlow;
                // requestMicPermission has just stored the time, so that call takes the warning
                // branch.
                checkMicPermissionFlow();
                break;
        }
    }

    private void stopSampling() {
        // Cancels the timer but leaves samplingTimer set; calling cancel again on a cancelled
        // Timer has no effect.
        try {
            if (samplingTimer != null) {
                samplingTimer.cancel();
            }
        } catch (Exception e) {
            FileNameGenerator.logException(e);
        }
    }

    private void noop() {
    }

    // 节奏器引擎初始化
    private void initEngines() {

        // Loaded before any AudioEngine is constructed.
        NativeLoader.init(this);

        metronomeEngine = new AudioEngine();
        metronomeEngine.attach(this);
        // The first playback engine comes from the template; startSampling then starts polling it,
        // and mode 4 is set on the template only.
        audioEngine = metronomeEngine.create();

        startSampling();

        // 设置模式
        metronomeEngine.setMode(4);
    }

    private void initTunerEngine() {
        // Passes this for both arguments; onStatus and onPitch below are the TunerCallback methods
        // it receives results through.
        tunerEngine = new TunerEngine(this, this);
    }

    /**
     * True only if every entry in PERMISSIONS is granted.
     */
    private boolean hasMicPermission() {
        for (String s : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void checkMicPermissionFlow() {
        checkPermissionAndStart(hasMicPermission(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Serialises the saved custom tuning and sort list from UserPrefs as JSON for
     * getLastVersionConfig.
     */
    public String buildTuningConfig() {
        TuningConfig config = new TuningConfig();
        config.custom_tuning = UserPrefs.getInstance().getCustomTuning();
        config.sort_list = UserPrefs.getInstance().getSortList();

        return JsonUtil.toJson(config);
    }

    @Override
    public void onStatus(int status) {
        // Unlike onPitch, sends the status on emMessageChannel directly, without posting to the UI
        // thread.
        emMessageChannel.send(status);
    }

    @Override
    public void onPitch(double frequency, double dbSPL) {
        // Posted to the UI thread so that the channel send in sendPitchData runs there.
        runOnUiThread(() -> sendPitchData(frequency, dbSPL));
    }
}
