/*
 * Starts the metronome at 120 BPM in 4/4 and checks five beats. The checks cover the posted
 * messages, the torch and vibrator on each beat, the elapsed time, and the PCM written to the
 * audio track. Beat messages are caught as they arrive by polling every 2 ms. The whole run
 * repeats, up to three times, when a beat was posted twice. The recorded PCM must then hold a
 * click at each beat's frame position and silence elsewhere up to beat five.
 */
package tech.welridex.tuner.tuner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.os.Vibrator;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import launcher.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowVibrator;

public class MetronomeTest extends AppTest {
    @Test
    public void beatsClickInTempoWithVibrationAndTorchOnBeatOneUntilStopped() {
        // A camera with id 0 gives the app a torch to switch.
        ShadowCameraManager cam = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        cam.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowVibrator vib = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int[] rate = {0};
        // Every buffer written to an AudioTrack is appended in order, and the track's sample rate
        // is kept for the frame arithmetic below.
        ShadowAudioTrack.addAudioDataListener((t, data, f) -> {
            pcm.write(data, 0, data.length);
            rate[0] = t.getSampleRate();
        });
        launch();
        // Sets tempo 120, a 4-beat bar of quarter notes, and v and f both set to 1.
        call("setMetronomeTempoBPM", "tempoBPM", 120.0, "mbp", "{\"beats\":4,\"note\":4}", "v", 1, "f", 1);
        Device.waitMs(1100); // SamplingTask's timer runs from 1 s after launch
        List<Object> beats = messages("metronome");
        boolean[] lit = new boolean[5], buzz = new boolean[5];
        long ms;
        // MainActivity posts a beat twice (and skips the next) if the UI thread lags a timer tick
        // (8 ms): on a busy machine, try again.
        for (int attempt = 1; ; attempt++) {
            beats.clear();
            pcm.reset();
            call("startMetronome");
            // Five beats at 120 BPM take about 2 s, and 8 s is the hard limit.
            long t0 = System.nanoTime(), deadline = t0 + 8_000_000_000L;
            for (int n = 0; n < 5; ) {
                assertTrue("5 beats in time", System.nanoTime() < deadline);
                Device.waitMs(2);
                // Reads the torch and vibrator once for each newly arrived beat message.
                for (; n < Math.min(5, beats.size()); n++) {
                    lit[n] = cam.getTorchMode("0");
                    buzz[n] = vib.isVibrating();
                }
            }
            ms = (System.nanoTime() - t0) / 1_000_000;
            call("stopMetronome");
            // Waits 800 ms so that any beat posted after the stop would show up in the count.
            Device.waitMs(800);
            boolean twice = false;
            for (int k = 1; k < beats.size(); k++) {
                // The same beat object in two consecutive messages marks a double post.
                twice |= ((BeatMap) beats.get(k)).beat == ((BeatMap) beats.get(k - 1)).beat;
            }
            // After the third attempt the result stands, whether or not a beat was posted twice.
            if (!twice || attempt == 3) {
                break;
            }
        }
        assertEquals(5, beats.size());
        assertFalse(cam.getTorchMode("0"));
        // Beat one of each bar falls on messages 0 and 4.
        boolean[] one = {true, false, false, false, true};
        assertArrayEquals(one, lit);
        assertArrayEquals(one, buzz);
        // Beats land at 0, 0.5, 1, 1.5 and 2 s, so five of them take at least 2000 ms.
        assertTrue("5 beats at 120 BPM took " + ms + " ms", ms >= 2000 && ms < 3500);

        byte[] b = pcm.toByteArray();
        long[] p = new long[5];
        for (int k = 0; k < 5; k++) {
            Map<?, ?> m = (Map<?, ?>) beats.get(k);
            assertEquals(0, m.get("biz"));
            // For example, message 4 is bar 4/4+1 = 2, beat 4%4+1 = 1.
            assertEquals(k / 4 + 1, m.get("bar"));
            assertEquals(k % 4 + 1, m.get("beat"));
            p[k] = ((BeatMap) m).beat.startPosition;
            // Beats are half a second of frames apart, which is 22050 frames at 44100 Hz.
            assertEquals(p[0] + k * rate[0] / 2, p[k]);
            int peak = 0;
            // Scans the first rate/200 frames (5 ms) of each beat for a peak above 8000.
            for (long i = p[k]; i < p[k] + rate[0] / 200; i++) {
                peak = Math.max(peak, Math.abs(sample(b, i)));
            }
            assertTrue("click at beat " + k, peak > 8000);
        }
        // Clicks last 40 ms; all else up to beat 5 is silent.
        for (long i = 0; i < p[4]; i++) {
            // Frames before the first beat, and frames past the first rate/25 (40 ms) of each beat
            // period, must be zero.
            if (i < p[0] || (i - p[0]) % (rate[0] / 2) >= rate[0] / 25) {
                assertEquals("frame " + i, 0, sample(b, i));
            }
        }
    }

    /**
     * Reads one 16-bit little-endian mono sample. Frame 3 uses byte 6 as the low part, masked to
     * stop sign extension, and byte 7 as the signed high part.
     */
    static short sample(byte[] b, long frame) {
        int i = (int) frame * 2;
        return (short) (b[i + 1] << 8 | b[i] & 0xff);
    }
}
