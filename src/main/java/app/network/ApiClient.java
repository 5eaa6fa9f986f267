/*
 * Sends small JSON reports to the backend in the background. reportCrashAsync and uploadAdClick
 * each build a body with two keys, and post queues it on one daemon thread. Requests run one at a
 * time in the order they were queued. Callers never wait for a request and never see its errors,
 * which are only logged. The base address is read from AppConfig.instance.api when each report is
 * made.
 */
package app.network;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.AppConfig;

public final class ApiClient {
    /**
     * A single thread keeps posts in order, and as a daemon it does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ApiClient");
        t.setDaemon(true);
        return t;
    });

    public static void reportCrashAsync(String info, String type) {
        post("/report", "info", info, "type", type);
    }

    public static void uploadAdClick(String type, String aid) {
        post("/adclick", "type", type, "aid", aid);
    }

    private static void post(String path, String k1, String v1, String k2, String v2) {
        JsonObject body = new JsonObject();
        body.addProperty(k1, v1);
        body.addProperty(k2, v2);
        // The body is built and encoded on the caller's thread, so the queued task only sends
        // bytes; for example uploadAdClick("1", "42") sends {"type":"1","aid":"42"}.
        final byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        final String url = AppConfig.instance.api + path;
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and each read give up after 10 s, and the failure lands in the catch
                // below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(data);
                }
                int code = conn.getResponseCode();
                // Any status outside 200..299, such as 302 or 500, is logged and not retried.
                if (code / 100 != 2) {
                    Log.w("ApiClient", url + " -> HTTP " + code);
                }
            } catch (Exception e) {
                Log.w("ApiClient", url + " failed", e);
            } finally {
                // Disconnect runs after success and after failure; conn is still null only when
                // building the URL or opening the connection threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
