/*
 * Checks the tuner end to end with a simulated tone. Pitch frames arrive on the pd channel while
 * the tuner runs and stop on pause, stop and leaving the screen. The microphone permission flow
 * posts biz codes and offers ConfirmDialog choices. frames() collects the frames for one tone
 * after it settles. The other helpers idle the main looper, build expected biz lists and click
 * dialog buttons.
 */
package tech.welridex.tuner.tuner;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import config.AppConfig;

import dialog.ConfirmDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import launcher.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tech.welridex.tuner.erhutuner.R;

public class TunerTest extends AppTest {
    List<Object> frames(double hz) {
        // Lets the tone settle for 200 ms, then returns a copy of the frames from the next 400 ms.
        Device.tone(hz);
        Device.waitMs(200);
        messages("pd").clear();
        Device.waitMs(400);
        return new ArrayList<>(messages("pd"));
    }

    void hears(double hz) {
        List<Object> f = frames(hz);
        assertFalse(hz + " Hz gives no frames", f.isEmpty());
        for (Object o : f) {
            Map<?, ?> m = (Map<?, ?>) o;
            assertEquals(hz, (Double) m.get("frequency"), 1);
            // Sine of amplitude 8000: rms 5657, -15.3 dBFS, +94.
            assertEquals(78.7, (Double) m.get("dbspl"), 1);
        }
    }

    @Test
    public void grantedTunerStartsAtLaunchPausesResumesRestartsAndEndsWithTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        launch();
        hears(293.66);
        // A 1 on the em channel marks the tuner starting.
        assertTrue(messages("em").contains(1));
        // Silence gives no frames.
        assertEquals(Arrays.asList(), frames(0));
        hears(440);
        call("pauseTuner");
        assertEquals(Arrays.asList(), frames(440));
        call("resumeTuner");
        hears(440);
        call("stopTuner");
        assertEquals(Arrays.asList(), frames(440));
        call("startTuner");
        hears(440);
        // Leaving the screen frees the microphone and stops the metronome.
        call("startMetronome");
        Device.waitMs(300);
        metronome.AudioEngine click = main.audioEngine;
        assertTrue(click.isRunning());
        // Destroying the activity is the screen exit. main is cleared so that stopEngines skips
        // its channel calls.
        controller.destroy();
        main = null;
        assertEquals(Arrays.asList(), frames(440));
        assertFalse(click.isRunning());
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    List<Object> biz(Object... codes) {
        List<Object> l = new ArrayList<>();
        for (Object c : codes) {
            // Each code becomes {biz=code}, the shape of the messages on the biz channel.
            l.add(java.util.Collections.singletonMap("biz", c));
        }
        return l;
    }

    ConfirmDialog dialog() {
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button on the latest dialog, requires the dialog to close, then runs pending
     * main-thread work.
     */
    void click(int id) {
        ConfirmDialog d = dialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        idle(0);
    }

    @Test
    public void deniedMicRequestsOnceThenWarnsWithDialog() {
        // Time just before launch, so the permission request can be pinned to 1 s after it.
        long t = SystemClock.uptimeMillis();
        launch();
        ShadowActivity act = shadowOf(main);
        // Idles to 999 ms after launch, when no request exists yet. Twenty more milliseconds bring
        // it.
        idle(t + 999 - SystemClock.uptimeMillis());
        assertNull(act.getLastRequestedPermission());
        assertEquals(biz(), messages("biz"));
        idle(20);
        assertEquals(0x102, act.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {RECORD_AUDIO}, act.getLastRequestedPermission().requestedPermissions);
        assertEquals(biz(1), messages("biz"));
        Intent req = act.getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", req.getAction());
        assertEquals(false, call("isNeedShowMicPermissionWarn"));

        String x = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        // Feeds the denial back as the result of the permission request intent.
        act.receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(x + "NAMES", new String[] {RECORD_AUDIO})
                .putExtra(x + "RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        idle(0);
        // The denial adds 2 and then 0 after the earlier 1.
        assertEquals(biz(1, 2, 0), messages("biz"));
        assertEquals(true, call("isNeedShowMicPermissionWarn"));
        assertTrue(messages("em").isEmpty());
        // Left of the denial dialog starts the tuner.
        click(R.id.dialogLeft);
        assertEquals(Arrays.asList(1), messages("em"));
        // showMicPermission: left only dismisses, right opens the app's settings page.
        call("stopTuner");
        call("showMicPermission");
        click(R.id.dialogLeft);
        assertNull(act.getNextStartedActivity());
        call("showMicPermission");
        click(R.id.dialogRight);
        Intent i = act.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + main.getPackageName(), i.getDataString());
        assertEquals(Arrays.asList(1), messages("em"));

        // Inside ten minutes with bt "1": warning, no dialog, the tuner starts.
        ConfirmDialog d = dialog();
        String bt = AppConfig.instance.bt;
        // bt is restored right after the call, so later steps see the shipped value.
        AppConfig.instance.bt = "1";
        call("checkMicPermission");
        AppConfig.instance.bt = bt;
        idle(0);
        assertEquals(Arrays.asList(1, 1), messages("em"));

        // Over ten minutes after the last request: asked again after 1 s, no warning.
        common.UserPrefs.getInstance().setLastTime(System.currentTimeMillis() - 601_000);
        call("checkMicPermission");
        idle(1000);
        // The latest dialog is still the earlier one, so no new dialog was shown.
        assertSame(d, dialog());
        assertEquals(biz(1, 2, 0, 0, 1), messages("biz"));
        // The new permission request started an activity.
        assertNotNull(act.getNextStartedActivity());
    }
}
