/*
 * Base class for the app tests. It launches MainActivity under Robolectric with the paced audio
 * track shadow, invokes methods on the app's method channel and reads the messages the app posts.
 * Subclasses must call launch() before call(), invoke() or messages(), because these use the
 * executor that launch() sets. Before each test, the UserPrefs singleton is cleared and the tone
 * is silenced. After each test, ThreadWorker threads are ended, and a launched app has its tuner
 * and metronome stopped before the activity is destroyed.
 */
package tech.welridex.tuner.tuner;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import launcher.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Launches MainActivity as the app does (the Application has run) and plays the Dart side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.PacedAudioTrack.class)
public abstract class AppTest {
    /**
     * Set by launch(). It is destroyed in stopEngines, or earlier by a test that then sets main to
     * null.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * The Flutter engine's executor, through which tests invoke methods and read posted messages.
     */
    DartExecutor dart;

    @Before
    public void freshPrefs() throws Exception {
        // UserPrefs keeps the first Application's preferences; each test has a new Application.
        java.lang.reflect.Field f = common.UserPrefs.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Setting the static field to null drops the preferences object kept from an earlier test.
        f.set(null, null);
        // Tone 0 means silence: TunerTest expects no pitch frames at 0 Hz.
        Device.tone(0);
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        dart = main.getFlutterEngine().getDartExecutor();
        return main;
    }

    DartExecutor.Reply invoke(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments alternate key and value, so invoke("m", "a", 1) sends {a=1}. An odd count
        // throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.invokeMethod("tech.welridex.tuner/method_channel", method, args);
    }

    /** Calls method and answers its success value. */
    Object call(String method, Object... keysAndValues) {
        DartExecutor.Reply reply = invoke(method, keysAndValues);
        assertEquals("success", reply.kind);
        // A reply of any kind other than success fails the test before its value is read.
        return reply.value;
    }

    List<Object> messages(String channel) {
        return dart.messages("tech.welridex.tuner/" + channel + "_message_channel");
    }

    @After
    public void stopEngines() throws InterruptedException {
        // A launch's network check would count in the next test: end it as the process would.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ThreadWorker")) {
                t.interrupt();
                // Waits without a timeout for each interrupted worker to end.
                t.join();
            }
        }
        // main is null when launch() was never called, or when a test already destroyed the
        // activity.
        if (main != null) {
            call("stopTuner");
            call("stopMetronome");
            controller.destroy();
        }
    }
}
