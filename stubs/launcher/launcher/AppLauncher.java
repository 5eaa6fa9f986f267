// The start command's launcher (not part of mvn test): runs the app under Robolectric, from the
// Application through SplashActivity to MainActivity, then plays a file of Dart-side calls and
// prints each reply, each message on the four message channels, ads shown and analytics events.
// Lines: `method {json}` calls the method channel; `on CHANNEL method {json}` another channel;
// `view TYPE ID {json}` creates a platform view; `wait N` lets N ms pass; `tone N` feeds the
// microphone N Hz (0: silence); `grant` / `deny` answer the pending microphone request (`grant`
// also keeps the microphone granted); `press WORD` presses that button on the dialog on top;
// `back` presses back on it; `#` starts a comment. Each dialog is printed when it shows and closes.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tech.welridex.tuner.erhutuner.R;
import tech.welridex.tuner.tuner.MainActivity;
import tech.welridex.tuner.tuner.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.PacedAudioTrack.class)
public class AppLauncher {
    static final String[] CHANNELS = {"pd", "em", "metronome", "biz"};
    static final List<String> TAGS = Arrays.asList("PlaceholderAd", "MobclickAgent", "Tuner", "ApiClient");
    final Map<String, Integer> seen = new HashMap<>();
    final Map<Dialog, String> openDialogs = new LinkedHashMap<>();
    ShadowActivity.PermissionsRequest answered;
    int logsSeen;

    @Test
    public void run() throws Exception {
        Device.tone(0);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String skip = "";
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Device.waitMs(50);
            TextView button = splash.findViewById(R.id.skipButton);
            if (button.isShown() && !skip.equals(button.getText().toString())) {
                skip = button.getText().toString();
                System.out.println("splash: " + skip);
            }
        }
        System.out.println("splash -> " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        printNews(main, dart);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/calls.txt")))) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            String rest = w.length > 1 ? w[1] : "";
            if (w[0].equals("wait")) {
                Device.waitMs(Long.parseLong(rest));
            } else if (w[0].equals("tone")) {
                Device.tone(Double.parseDouble(rest));
            } else if (w[0].equals("grant") || w[0].equals("deny")) {
                boolean grant = w[0].equals("grant");
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                }
                answerPermissionRequest(main, grant);
            } else if (w[0].equals("press") || w[0].equals("back")) {
                Dialog top = null;
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    top = d.isShowing() ? d : top;
                }
                View button = top == null ? null : find(top.getWindow().getDecorView(), rest);
                if (w[0].equals("back") && top != null) {
                    top.onBackPressed();
                } else if (button != null) {
                    button.performClick();
                } else {
                    System.out.println("< no such dialog or button");
                }
            } else if (w[0].equals("view")) {
                String[] v = rest.split("\\s+", 3);
                Object view = main.getFlutterEngine().getPlatformViewsController()
                        .createView(v[0], Integer.parseInt(v[1]), json(v.length > 2 ? v[2] : null));
                System.out.println("< view " + view.getClass().getSimpleName());
            } else if (w[0].equals("on")) {
                String[] c = rest.split("\\s+", 3);
                System.out.println("< " + dart.invokeMethod(c[0], c[1], json(c.length > 2 ? c[2] : null)));
            } else {
                System.out.println("< " + dart.invokeMethod("tech.welridex.tuner/method_channel", w[0], json(rest)));
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            printNews(main, dart);
        }
    }

    /** Answers the activity's pending permission request as the system would, granted or denied. */
    void answerPermissionRequest(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("< no request pending");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The shown Button reading word under v. */
    static View find(View v, String word) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof Button && ((Button) v).getText().toString().equals(word)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown texts under v, buttons in brackets. */
    static String texts(View v) {
        if (!v.isShown()) {
            return "";
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        String out = v instanceof Button ? " [" + text + "]" : text.isEmpty() ? "" : " " + text;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    void printNews(MainActivity main, DartExecutor dart) {
        for (String c : CHANNELS) {
            String name = "tech.welridex.tuner/" + c + "_message_channel";
            List<Object> m = dart.messages(name);
            for (int i = seen.getOrDefault(c, 0); i < m.size(); i++) {
                System.out.println("  " + c + ": " + m.get(i));
            }
            seen.put(c, m.size());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem l = logs.get(logsSeen);
            if (l.type >= Log.INFO && (TAGS.contains(l.tag))) {
                System.out.println("  log " + l.tag + ": " + l.msg + (l.throwable != null ? " " + l.throwable : ""));
            }
        }
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("  started " + started);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !openDialogs.containsKey(d)) {
                openDialogs.put(d, texts(d.getWindow().getDecorView()));
                System.out.println("  dialog:" + openDialogs.get(d));
            } else if (!d.isShowing() && openDialogs.containsKey(d)) {
                System.out.println("  dialog closed:" + openDialogs.remove(d));
            }
        }
    }

    /** JSON to plain values as Dart's codec hands them: whole numbers as Integer, others as Double. */
    static Object json(String text) {
        return text == null || text.isEmpty() ? null : value(JsonParser.parseString(text));
    }

    static Object value(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(value(item));
            }
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isNumber()) {
            String s = p.getAsString();
            return s.matches("-?\\d+") ? (Object) Integer.valueOf(s) : (Object) Double.valueOf(s);
        }
        return p.isBoolean() ? p.getAsBoolean() : p.getAsString();
    }
}
