// Plays the device for the start command and the tests under Robolectric: real time passing with
// the main looper, a microphone fed with a tone, an AudioTrack that plays in real time.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public final class Device {
    static final int MIC_RATE = 44100;
    static volatile double toneHz;
    static long micFrames;

    /** Lets ms of real time pass for the app's threads while the main looper and its clock follow. */
    public static void waitMs(long ms) {
        for (long t = 0; t < ms; t += 2) {
            sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds the microphone a sine of hz (0: silence), delivered in real time. */
    public static void tone(double hz) {
        toneHz = hz;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (Device.class) {
                    for (int i = 0; i < size; i++, micFrames++) {
                        data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * toneHz * micFrames / MIC_RATE));
                    }
                }
                sleep(size * 1000L / MIC_RATE);
                return size;
            }
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An AudioTrack whose byte writes take as long as the audio they hold. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;

        @Override
        @Implementation
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            sleep(size * 1000L / (2L * track.getChannelCount() * track.getSampleRate()));
            return super.native_write_byte(data, offset, size, format, blocking);
        }
    }
}
