/*
 * Measures the pitch of microphone sound. start opens or reuses an AudioRecord and starts a thread
 * that runs read. For each block, read takes the pitch from detect and the level from the block's
 * RMS, and hands both to onPitch. halt stops the thread and the recording, release also frees the
 * recorder, and status changes are posted to the main thread.
 */
package pitch;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import util.ThreadUtils;

/**
 * Tuner: reads the microphone (44.1 kHz mono 16-bit) in 4096-sample blocks on its own thread,
 * finds the pitch of each block with YIN and reports it with the block's level.
 */
public class TunerEngine {
    public static final int STATUS_LISTENING = 1;
    public static final int STATUS_MIC_ERROR = 2;
    public static final int STATUS_CONNECT_FAILURE = 3;

    /**
     * At 44100 Hz one block of 4096 samples lasts about 93 ms.
     */
    static final int RATE = 44100;
    static final int BLOCK = 4096;

    private final TunerCallback callback;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;

    public TunerEngine(Context context, TunerCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        if (record == null) {
            // The recorder is made on the first start and kept across halt; its buffer is at least
            // BLOCK * 4 bytes, which is 8192 samples or two blocks.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK * 4));
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            // release frees and clears the recorder, so the next start builds a new one; its call
            // to halt does nothing here because running is still false.
            release();
            status(STATUS_MIC_ERROR);
            return;
        }
        record.startRecording();
        paused = false;
        running = true;
        AudioRecord r = record;
        thread = new Thread(() -> read(r));
        thread.start();
        status(STATUS_LISTENING);
    }

    // Keeps recording but stops delivering pitch frames.
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    // Stops the reading thread and the recording; start() records again.
    public synchronized void halt() {
        if (!running) {
            return;
        }
        // running goes false before record.stop, so a read that fails after the stop is not
        // reported as a microphone error.
        running = false;
        record.stop();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        thread = null;
    }

    public synchronized void release() {
        halt();
        if (record != null) {
            record.release();
            record = null;
        }
    }

    public void reportConnectFailure() {
        halt();
        status(STATUS_CONNECT_FAILURE);
    }

    private void status(int status) {
        ThreadUtils.mainHandler.post(() -> callback.onStatus(status));
    }

    private void read(AudioRecord r) {
        short[] buf = new short[BLOCK];
        while (running) {
            int n = r.read(buf, 0, BLOCK);
            if (n < 0) {
                // Only an error that halt did not cause is reported.
                if (running) {
                    running = false;
                    status(STATUS_MIC_ERROR);
                }
                return;
            }
            // While paused, blocks are still read and thrown away, so the recorder keeps draining
            // and resume starts on fresh sound.
            if (paused || n == 0) {
                continue;
            }
            double sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (double) buf[i] * buf[i];
            }
            double f = detect(buf, n, RATE);
            // The level is the RMS in dB below full scale plus 94: an RMS of 3276.8 is -20 dBFS
            // and is reported as 74.
            if (f > 0) {
                // +94 dB: full scale is taken as 94 dB SPL, a common phone microphone calibration.
                callback.onPitch(f, 20 * Math.log10(Math.sqrt(sum / n) / 32768) + 94);
            }
        }
    }

    /**
     * YIN pitch of buf[0..n) between 130 and 2100 Hz, refined by parabolic interpolation; -1 when
     * the block is quiet (rms under 30) or not periodic.
     */
    public static double detect(short[] buf, int n, int rate) {
        // At 44100 Hz the lag range for 130..2100 Hz is minTau 21 to maxTau 339.
        int minTau = rate / 2100;
        int maxTau = rate / 130;
        // The window leaves room for lags up to maxTau + 1. A block of 4096 samples gives w =
        // 3755, and blocks shorter than 680 samples are refused.
        int w = n - maxTau - 2;
        if (w < maxTau) {
            return -1;
        }
        double energy = 0;
        for (int j = 0; j < w; j++) {
            energy += (double) buf[j] * buf[j];
        }
        // A mean square under 900 is an RMS under 30.
        if (energy < 900.0 * w) {
            return -1;
        }
        // d[tau] is the YIN difference function for tau 1..maxTau + 1: the sum of squared
        // differences between the window and the window shifted by tau.
        double[] d = new double[maxTau + 2];
        for (int tau = 1; tau < d.length; tau++) {
            double s = 0;
            for (int j = 0; j < w; j++) {
                double x = buf[j] - buf[j + tau];
                s += x * x;
            }
            d[tau] = s;
        }
        // run is the sum of d[1..tau]. The test d[tau] * tau < 0.15 * run is therefore the
        // normalized difference d[tau] / (run / tau) below the 0.15 threshold, checked only from
        // minTau on.
        double run = 0;
        for (int tau = 1; tau <= maxTau; tau++) {
            run += d[tau];
            if (tau >= minTau && d[tau] * tau < 0.15 * run) {
                // After the first dip under the threshold, step on to the bottom of that dip,
                // stopping at maxTau so d[tau + 1] stays inside the array.
                while (tau < maxTau && d[tau + 1] < d[tau]) {
                    tau++;
                }
                double a = d[tau - 1], b = d[tau], c = d[tau + 1];
                double den = a - 2 * b + c;
                // A parabola through the three points moves tau by (a - c) / (2 * den), and with
                // no upward curve the whole lag is used; tau 100 with no shift gives 441 Hz.
                return rate / (tau + (den > 0 ? (a - c) / (2 * den) : 0));
            }
        }
        return -1;
    }
}
