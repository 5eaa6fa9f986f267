/*
 * Drives the splash ad, the interstitial fallback, the banner platform view and ad click reporting
 * through the running app. Shown ads are read from the PlaceholderAd log tag, and analytics events
 * from MobclickAgent.events. Every test starts with no recorded events. It ends with all dialogs
 * dismissed and adPending cleared, because that flag outlives the test.
 */
package tech.welridex.tuner.tuner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.splash.InterstitialAdManager;
import app.splash.SplashAd;
import app.splash.SplashAdListener;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import common.GlobalState;
import config.AppConfig;
import io.flutter.plugin.platform.PlatformView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tech.welridex.tuner.erhutuner.R;
import tech.welridex.tuner.tuner.activity.WebActivity;

/** AppConfig.instance is reloaded by each test's Application, so tests change it freely. */
public class AdsTest extends AppTest {
    @Before
    public void clearEvents() {
        MobclickAgent.events.clear();
    }

    @After
    public void closeAds() {
        // A showing ad blocks the shared InterstitialAdManager; adPending is process-wide.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        GlobalState.adPending = false;
    }

    /**
     * Each shown ad appears as one log message that names the ad kind and its id.
     */
    List<String> ads() {
        return ShadowLog.getLogsForTag("PlaceholderAd").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void splashCountsDownToMainAndReportsClick() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        List<String> hits = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. Every request is recorded as method, path and
        // body, and is answered with the 8x8 PNG whatever the path.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            hits.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        s.start();
        AppConfig c = AppConfig.instance;
        c.api = "http://127.0.0.1:" + s.getAddress().getPort();
        // Points the splash background at the local server so the image loads.
        c.sp.bg = c.api + "/s.png";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.skipButton);
        // Waits up to 5 s (250 x 20 ms) for the skip countdown to appear, which marks the ad as
        // shown.
        for (int i = 0; i < 250 && !skip.isShown(); i++) Device.waitMs(20);
        // Clicking the image opens the ad's content url in WebActivity while the countdown keeps
        // running.
        splash.findViewById(R.id.splashAdImageView).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(c.sp.du, next.getStringExtra("contentUrl"));
        List<String> texts = new ArrayList<>();
        // Polls for up to 8 s for the next started activity, recording each distinct skip text
        // seen in the meantime.
        for (int i = 0; (next = shadowOf(splash).getNextStartedActivity()) == null && i < 400; i++) {
            if (!texts.contains(skip.getText().toString())) texts.add(skip.getText().toString());
            Device.waitMs(20);
        }
        // The server is stopped here so that the later image request fails.
        s.stop(0);
        // The countdown shows each second from 5 down to 1 before the hand-over.
        assertEquals("[跳过 5, 跳过 4, 跳过 3, 跳过 2, 跳过 1]", texts.toString());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after starting MainActivity and leaves adPending set, which closeAds
        // clears.
        assertTrue(GlobalState.adPending && splash.isFinishing());
        assertEquals("[splash_click_" + c.sp.id + " {aid=" + c.sp.id + "}]", MobclickAgent.events.toString());
        // The click is also posted to /adclick with type 3. The hits list is printed if the check
        // fails.
        assertTrue(hits.toString(), hits.contains("POST /adclick {\"type\":\"3\",\"aid\":\"" + c.sp.id + "\"}"));

        // An image that fails to load (the server has stopped) hides the ad once, timeout included.
        int[] hides = {0};
        c.sp.bg = c.api + "/gone.png";
        new SplashAd(splash, c.sp, new SplashAdListener() {
            public void onADDismissed() {}
            public void onAdHidden() { hides[0]++; }
        }).showAd(new SplashAd.SplashViewHolder(splash.findViewById(R.id.splashAdContainer)));
        // Waits up to 4 s for the failed load to hide the ad. It then runs 6 s of main-looper
        // time, so a pending timeout would fire and count a second hide.
        for (int i = 0; i < 200 && hides[0] == 0; i++) Device.waitMs(20);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, hides[0]);
    }

    @Test
    public void diwBThrottledFallsBackToCsjAndStopsAfterFourFailures() throws Exception {
        // Emptying these two ids makes the full-screen ad using gmii the expected one.
        AppConfig.instance.gii = AppConfig.instance.gfi = "";
        List<String> csj = Arrays.asList("show CSJ full screen " + AppConfig.instance.gmii);
        launch();
        call("diwB");
        // Gives the call 900 ms to show its ad.
        Device.waitMs(900);
        assertEquals(csj, ads());
        ShadowDialog.getLatestDialog().dismiss();
        // A second call right after the first is throttled and shows nothing.
        call("diwB");
        Device.waitMs(900);
        Thread.sleep(11000); // the throttle reads the real clock
        // Even after the long wait, the log still holds only the first ad.
        assertEquals(csj, ads());
        // With no id left, the next call can show nothing.
        AppConfig.instance.gmii = "";
        call("diwB");
        Device.waitMs(900);
        assertEquals(csj, ads());
        // The failure count is private, so it is read by reflection from the shared instance.
        Field f = InterstitialAdManager.class.getDeclaredField("errorCount");
        f.setAccessible(true);
        assertEquals(4, f.getInt(InterstitialAdManager.getInstance()));
    }

    @Test
    public void bannerViewLoadsAndDisposes() {
        launch();
        PlatformView v = main.getFlutterEngine().getPlatformViewsController()
                .createView("tech.welridex.tuner/gromore_banner", 3, null);
        assertEquals("success", dart.invokeMethod("gromore_banner_3", "loadBanner", null).kind);
        // Runs the queued main-thread work so the banner is attached before it is measured.
        shadowOf(getMainLooper()).idle();
        ViewGroup banner = (ViewGroup) ((ViewGroup) v.getView()).getChildAt(0);
        // Robolectric's display is 320 px wide: 320 x 320/6.4.
        assertEquals(320, banner.getLayoutParams().width);
        assertEquals(50, banner.getLayoutParams().height);
        // Exactly one banner ad is shown, using the gb id.
        assertEquals(Arrays.asList("show GDT banner " + AppConfig.instance.gb), ads());
        v.dispose();
        // Disposing of the view empties the banner container.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void adClickEventLogsEventAndAid() {
        launch();
        call("adClickEvent", "eventId", "click", "aid", "7");
        // The event name joins eventId and aid with an underscore, and aid is also kept as a
        // parameter.
        assertEquals("[click_7 {aid=7}]", MobclickAgent.events.toString());
    }
}
