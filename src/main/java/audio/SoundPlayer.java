/*
 * Singleton around a SoundPool that loads eight raw note clips keyed by integer and plays one clip
 * at a time. load must run before play or stop, because soundPool starts null. play stops the
 * previous stream before starting the new one, so each new note cuts off the last.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import tech.welridex.tuner.erhutuner.R;

public class SoundPlayer {

    private static final SoundPlayer INSTANCE = new SoundPlayer();

    private SoundPool soundPool;

    private List<SparseIntArray> soundMaps = new ArrayList<SparseIntArray>();

    private int currentStreamId;


    private SoundPlayer() {

    }

    public static SoundPlayer getInstance() {

        return INSTANCE;
    }


    /**
     * Each call releases and replaces soundPool and appends one key-to-sound map. The index passed
     * to play selects maps in the order load was called.
     */
    public void load(Context context) {

        if (soundPool != null) {
            soundPool.release();
        }

        // Allows up to 10 simultaneous streams on the music stream, with sample-rate quality 0.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);

        SparseIntArray soundMap = new SparseIntArray();

        // Keys outside these eight make play do nothing, since the lookup returns -1.
        soundMap.put(33, soundPool.load(context, R.raw.f3, 1));
        soundMap.put(35, soundPool.load(context, R.raw.g3, 1));
        soundMap.put(37, soundPool.load(context, R.raw.a3, 1));
        soundMap.put(40, soundPool.load(context, R.raw.c4, 1));
        soundMap.put(42, soundPool.load(context, R.raw.d4, 1));
        soundMap.put(44, soundPool.load(context, R.raw.e4, 1));
        soundMap.put(47, soundPool.load(context, R.raw.g4, 1));
        soundMap.put(49, soundPool.load(context, R.raw.a4, 1));

        soundMaps.add(soundMap);
    }


    /**
     * An index at or beyond the number of loaded maps is ignored; a negative index throws inside
     * the try and is swallowed like any other exception.
     */
    public void play(int index, int key) {

        try {

            if (index < soundMaps.size()) {

                int soundId = soundMaps.get(index).get(key, -1);

                if (soundId != -1) {

                    soundPool.stop(currentStreamId);

                    // Plays at full volume on both channels, priority 0, no loop and normal rate,
                    // and keeps the stream id so the next play or stop can end it.
                    currentStreamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
                }

            }

        } catch (Exception exception) {

        }
    }

    public void stop() {
        soundPool.stop(currentStreamId);
    }
}
