/*
 * Runs the app's network work against a local HTTP server. It covers crash and error reports, the
 * APK updater's install and failure paths, and the launch-time connectivity check that counts
 * launches in user_prefs. The server records each request as method, path and body in got for
 * tests to poll, and answers every path with the same APK bytes. After each test, the API address
 * read when the test object was built is restored and the server is stopped.
 */
package tech.welridex.tuner.tuner;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import app.update.ApkUpdater;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import config.AppConfig;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import launcher.Device;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import tech.welridex.tuner.erhutuner.R;

public class NetworkTest extends AppTest {
    /**
     * These bytes are served for every path, and their MD5 is the checksum that leads to an
     * install.
     */
    static final byte[] APK = "apk bytes".getBytes();
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    final Application app = RuntimeEnvironment.getApplication();
    final String api = AppConfig.instance.api;
    HttpServer server;

    String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            x.sendResponseHeaders(200, APK.length);
            x.getResponseBody().write(APK);
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        AppConfig.instance.api = api;
        if (server != null) server.stop(0);
    }

    @Test
    public void reportsReachBackend() throws Exception {
        AppConfig.instance.api = serve();
        launch();
        // Both reports answer true at once, and the POST requests are checked as they arrive.
        assertEquals(true, call("reportCrash", "crashInfo", "boom"));
        assertEquals(true, call("reportError", "errorInfo", "oops"));
        // Each r closes the info string and adds a type, giving a body such as
        // {"info":"boom","type":"1"}. Type 1 is the crash and type 0 is the error.
        for (String r : new String[] {"boom\",\"type\":\"1", "oops\",\"type\":\"0"}) {
            // Splits into method, path and body, with a limit of 3 so that spaces inside the body
            // are kept.
            String[] m = got.poll(5, SECONDS).split(" ", 3);
            assertEquals("POST /report", m[0] + " " + m[1]);
            // The JSON is parsed before comparing, so key order does not matter.
            assertEquals(JsonParser.parseString("{\"info\":\"" + r + "\"}"), JsonParser.parseString(m[2]));
        }
    }

    @Test
    public void apkUpdaterInstallsOnlyWithRightMd5AndReportsFailure() throws Exception {
        String url = serve() + "/u.apk", md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK));
        ApkUpdater u = ApkUpdater.getInstance();
        u.setContext(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
        ComponentName c = new ComponentName("com.example.installed", "com.example.installed.Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // Makes com.example.installed resolvable as a launcher activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        // With the right checksum and an installed package, the updater launches that package and
        // downloads nothing, as the empty queue 500 ms later shows.
        u.startDownload(url, md5, "com.example.installed");
        assertEquals(c, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(got.poll(500, MILLISECONDS));
        // A wrong checksum still downloads the file but never starts an install.
        u.startDownload(url, "bad", null);
        assertTrue(got.poll(5, SECONDS).startsWith("GET /u.apk"));
        Device.waitMs(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Port 1 refuses the connection. For up to 5 s, the test polls notification 1011 for the
        // download-failure text.
        u.startDownload("http://127.0.0.1:1/x", "bad", null);
        String text = null;
        for (int t = 0; !app.getString(R.string.downloadFail).equals(text) && t < 50; t++) {
            Device.waitMs(100);
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1011);
            text = n == null ? null : "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        assertEquals(app.getString(R.string.downloadFail), text);
        // The right checksum with no package downloads the file and opens the installer on a
        // FileProvider URI named after the MD5.
        u.startDownload(url, md5, null);
        Intent i = null;
        for (int t = 0; i == null && t < 50; t++) {
            Device.waitMs(100);
            i = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content://tech.welridex.tuner.erhutuner.fileprovider/apk/" + md5 + ".apk", i.getDataString());
        // The file behind the URI holds exactly the served bytes.
        assertArrayEquals(APK, app.getContentResolver().openInputStream(i.getData()).readAllBytes());
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Ends any earlier launch, launches again, and waits 2.5 s for the connectivity check before
     * reading count, which is -1 when unset.
     */
    int check() throws Exception {
        if (main != null) stopEngines();
        launch();
        Device.waitMs(2500);
        return prefs().getInt("count", -1);
    }

    @Test
    public void thirdLaunchWithNetworkShowsServerDialog() throws Exception {
        // Starting from 1, each launch with a network adds one.
        prefs().edit().putInt("count", 1).commit();
        assertEquals(2, check());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third launch shows a dialog that cannot be cancelled, and its positive button kills
        // the process.
        assertEquals(3, check());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(app.getString(R.string.canNotConnectToServer), shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void launchWithoutNetworkResetsCount() throws Exception {
        // With no active network, count drops from 2 to 0 and no dialog shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs().edit().putInt("count", 2).commit();
        assertEquals(0, check());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
