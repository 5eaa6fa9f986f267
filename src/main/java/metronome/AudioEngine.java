/*
 * Generates metronome clicks in real time. isReady opens a streaming AudioTrack at the
 * NativeLoader rate and starts a thread that runs play. For every beat, play reads the current
 * settings, appends a Beat, then writes that beat's samples. stop ends the loop, waits for the
 * thread and then releases the track. Settings changed during playback take effect at the next
 * beat, because play rereads the volatile fields once per beat.
 */
package metronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import model.BeatConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Metronome: a thread writes decaying sine clicks and silence as 16-bit mono PCM to a streaming
 * AudioTrack, and records each click in beats before writing it.
 */
public class AudioEngine {
    // Each click is appended here before it is written; MainActivity's timer reads and trims it.
    public final List<Beat> beats = new CopyOnWriteArrayList<>();

    private final Recorder recorder = new Recorder();
    private EngineListener listener;
    private volatile double tempo = 120;
    private volatile BeatConfig beatConfig;
    private volatile int mode = 4;
    private volatile double gain = 1;
    private volatile double pitchOffset;
    private volatile boolean running;
    private volatile int barCount;
    private Thread thread;

    public static class Recorder {
        volatile AudioTrack track;

        public AudioTrack getTrack() {
            return track;
        }
    }

    public void attach(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a new, stopped engine with the same listener and settings; the beats, the bar count
     * and the track are not copied.
     */
    public AudioEngine create() {
        AudioEngine e = new AudioEngine();
        e.listener = listener;
        e.tempo = tempo;
        e.beatConfig = beatConfig;
        e.mode = mode;
        e.gain = gain;
        e.pitchOffset = pitchOffset;
        return e;
    }

    // Beats per minute.
    public void setTempo(double bpm) {
        tempo = bpm;
    }

    // Beats per bar (beats) and note value of a beat (note, 4 = quarter: a beat lasts 60/bpm*4/note s).
    public void setBeatConfig(BeatConfig config) {
        beatConfig = config;
    }

    // Beats per bar, used until a BeatConfig gives one.
    public void setMode(int mode) {
        this.mode = mode;
    }

    // Click amplitude, 0..1.
    public void setGain(double gain) {
        this.gain = gain;
    }

    // Semitones added to the click tones (beat 1 at 1568 Hz, the others at 1047 Hz).
    public void setPitchOffset(double semitones) {
        pitchOffset = semitones;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public boolean isRunning() {
        return running;
    }

    public int getBarCount() {
        return barCount;
    }

    // Called on the UI thread once a beat has been announced.
    public void onTick() {
        barCount++;
    }

    // Starts playback unless already playing; answers whether it plays.
    public synchronized boolean isReady() {
        if (running) {
            return true;
        }
        int rate = NativeLoader.getSampleRate();
        // The buffer is at least rate / 5 bytes: at 48000 Hz that is 9600 bytes, or 4800 16-bit
        // frames, or 100 ms.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioTrack.getMinBufferSize(rate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 5), AudioTrack.MODE_STREAM);
        // A track that failed to initialize is released at once, and nothing starts.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return false;
        }
        track.play();
        recorder.track = track;
        running = true;
        // running is set before the thread starts, so play's loop condition holds on its first
        // check.
        thread = new Thread(() -> play(track, rate));
        thread.start();
        return true;
    }

    public synchronized void stop() {
        running = false;
        try {
            // Joining first means play has stopped writing before the track is stopped and
            // released below.
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException ignored) {
        }
        thread = null;
        AudioTrack track = recorder.track;
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    private void play(AudioTrack track, int rate) {
        // Frames are written in chunks of 20 ms, which is rate / 50 frames (960 at 48000 Hz), at
        // two bytes per frame.
        int chunk = rate / 50;
        byte[] buf = new byte[chunk * 2];
        long written = 0;
        for (int seq = 0; running; seq++) {
            BeatConfig c = beatConfig;
            // perBar is at least 1, so the modulo below never divides by zero; with 3 beats per
            // bar, index runs 1, 2, 3, 1.
            int perBar = Math.max(1, c != null ? c.beats : mode);
            int index = seq % perBar + 1;
            // Beat length in frames: at 48000 Hz and 120 bpm, 48000 * 60 / 120 * 4 / 4 = 24000 for
            // a quarter note, and 12000 when note is 8.
            long frames = (long) (rate * 60 / tempo * 4 / (c != null ? c.note : 4));
            // Each 12 semitones double the tone: an offset of 12 moves the accent from 1568 to
            // 3136 Hz.
            double hz = (index == 1 ? 1568 : 1047) * Math.pow(2, pitchOffset / 12);
            // Gain is clamped to 0..1 before it scales the 16-bit peak of 32767.
            double amp = 32767 * Math.min(1, Math.max(0, gain));
            // The Beat is added before its samples are written, so its startPosition is the
            // running total of frames written before this click.
            beats.add(new Beat(seq, index, written));
            // Checking running in the inner loop lets stop take effect within one chunk rather
            // than a whole beat.
            for (long f = 0; f < frames && running; ) {
                int n = (int) Math.min(chunk, frames - f);
                for (int i = 0; i < n; i++, f++) {
                    // 40 ms click, decaying with a 10 ms time constant.
                    double t = (double) f / rate;
                    // After 40 ms the rest of the beat is silence; at t = 0.04 the envelope
                    // exp(-4) is already below 2 %.
                    int s = t < 0.04 ? (int) (amp * Math.exp(-t * 100) * Math.sin(2 * Math.PI * hz * t)) : 0;
                    // Each sample is stored little-endian: the low byte first, then the high byte.
                    buf[2 * i] = (byte) s;
                    buf[2 * i + 1] = (byte) (s >> 8);
                }
                // A negative write result is an error code: playback ends and running becomes
                // false, leaving the track for stop to release.
                if (track.write(buf, 0, n * 2) < 0) {
                    running = false;
                    return;
                }
                written += n;
            }
        }
    }
}
