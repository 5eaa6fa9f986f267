/*
 * Covers the smaller method-channel features: instrument and correct-answer sounds, stored
 * preferences, settings-driven URLs, and opening web pages, other apps and store pages. It also
 * covers the installed-app checks made at start and the mini-program registration. install() and
 * filter() register a package whose activity answers an intent filter. pool() reads a SoundPool
 * from a private field to see which resources played.
 */
package tech.welridex.tuner.tuner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.webkit.WebView;

import config.AppConfig;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import tech.welridex.tuner.erhutuner.R;
import tech.welridex.tuner.tuner.activity.WebActivity;

public class ThingsTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    static ShadowSoundPool pool(Object owner) {
        // Reads the private soundPool field of owner and returns its shadow.
        return shadowOf((SoundPool) ReflectionHelpers.getField(owner, "soundPool"));
    }

    /** Installs pkg with an activity answering filter. */
    void install(String pkg, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // The activity is named after the package followed by .Main.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(category);
        // A null scheme leaves the filter without a data scheme, as launcher filters need.
        if (scheme != null) f.addDataScheme(scheme);
        return f;
    }

    @Test
    public void instrumentAndCorrectSoundsPlay() {
        launch();
        ShadowSoundPool notes = pool(audio.SoundPlayer.getInstance());
        call("playInstrumentSound", "instrumentType", 0, "keyNumber", 48);
        // Neither key 48 nor the unknown instrument type 99 plays anything.
        call("playInstrumentSound", "instrumentType", 99, "keyNumber", 49);
        // playedSounds is private in the shadow, so it is read by reflection.
        assertTrue(((List<?>) ReflectionHelpers.getField(notes, "playedSounds")).isEmpty());
        call("playInstrumentSound", "instrumentType", 0, "keyNumber", 49);
        // Key 49 plays the a4 resource and nothing else.
        assertTrue(notes.wasResourcePlayed(R.raw.a4));
        assertFalse(notes.wasResourcePlayed(R.raw.g4));
        call("stopInstrumentSound");
        call("playCorrectSound");
        // The correct-answer sound plays from a different pool than the instrument notes.
        assertTrue(pool(sound.ThirdPartySdkInit.getInstance()).wasResourcePlayed(R.raw.correct));
    }

    @Test
    public void lastVersionConfigComesFromStoredPrefs() throws Exception {
        String tuning = "[{\"name\":\"D4-A4\",\"keys\":[42,49]}]";
        // The preferences are written before launch so the app reads them.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putString("custom_tuning", tuning).putString("sort_list", "2,0,1").commit();
        launch();
        // The answer is a JSON string that carries both stored values unchanged.
        JSONObject json = new JSONObject((String) call("getLastVersionConfig"));
        assertEquals(tuning, json.getString("custom_tuning"));
        assertEquals("2,0,1", json.getString("sort_list"));
    }

    @Test
    public void instructionVideoUrlFollowsSettings() {
        launch();
        assertEquals("http://127.0.0.1:8686/guide.mp4", call("getInstructionVideoUrl"));
        // A null idu answers an empty string instead of the settings value.
        AppConfig.instance.idu = null;
        assertEquals("", call("getInstructionVideoUrl"));
    }

    @Test
    public void openNativeWebShowsUrlInWebActivity() {
        launch();
        String url = "http://127.0.0.1:8686/promo.html";
        assertEquals(true, call("openNativeWeb", "url", url));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // The opening activity also uses the fade-and-zoom enter transition.
        assertEquals(R.anim.activity_fade_in_and_zoom, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // The WebView is the first child of the content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void openAppAnswersWhetherSchemeIsHandled() {
        install("com.example.shop", filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "shop"));
        launch();
        // From here on, starting an intent that nothing resolves throws, as it does on a device.
        shadowOf(app).checkActivities(true);
        assertEquals(true, call("openApp", "url", "shop://item/7"));
        assertEquals("shop://item/7", shadowOf(app).getNextStartedActivity().getDataString());
        // An unhandled scheme answers false and starts nothing.
        assertEquals(false, call("openApp", "url", "nobody://item/7"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openAppStoreLaunchesInstalledOrOpensStorePage() {
        install("com.example.shop", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        launch();
        // An installed package is launched directly and answers false. A missing package opens its
        // market details page and answers true.
        assertEquals(false, call("openAppStore", "appStoreUrl", "com.example.shop"));
        assertEquals("com.example.shop", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(true, call("openAppStore", "appStoreUrl", "com.example.missing"));
        assertEquals("market://details?id=com.example.missing", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedAppsAreCheckedAtStart() {
        launch();
        assertEquals(false, call("isTbInst"));
        // Installing the package after start changes nothing until the Application's onCreate runs
        // again.
        install("com.taobao.taobao", new IntentFilter());
        assertEquals(false, call("isTbInst"));
        app.onCreate();
        assertEquals(true, call("isTbInst"));
        assertEquals(false, call("isJdInst"));
    }

    @Test
    public void weChatRegistersAndOpensMiniProgram() {
        launch();
        // Launch registers a receiver for the refresh action, and openMp then answers true.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
        assertEquals(true, call("openMp", "appId", "gh_0123456789ab"));
    }
}
