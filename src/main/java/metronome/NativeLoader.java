/*
 * Holds the output sample rate as a static value. init asks AudioManager once, and any failure
 * keeps 48000, including a null or non-numeric property, which parseInt rejects.
 */
package metronome;

import android.content.Context;
import android.media.AudioManager;

// Reads the device's native output sample rate once, for the AudioEngine to play at.
public class NativeLoader {
    private static int sampleRate = 48000;

    public static void init(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        } catch (Throwable t) {
            sampleRate = 48000;
        }
    }

    public static int getSampleRate() {
        return sampleRate;
    }
}
