/*
 * Keeps one SoundPool holding the in-tune sound. init must run before playCorrectSound, and
 * TunerApplication calls it at start.
 */
package sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import tech.welridex.tuner.erhutuner.R;

/**
 * Plays the short sound that tells a string is in tune.
 */
public class ThirdPartySdkInit {

    private static final ThirdPartySdkInit INSTANCE = new ThirdPartySdkInit();

    private SoundPool soundPool;

    private int correctSoundId;

    public static ThirdPartySdkInit getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only one stream plays at a time, so a new play can cut off a sound that is still
        // playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        correctSoundId = soundPool.load(context, R.raw.correct, 1);
    }

    public void playCorrectSound() {
        // Plays at full volume on both sides, with no loop and at normal speed; loading is
        // asynchronous, so a play before the load finishes stays silent.
        soundPool.play(correctSoundId, 1, 1, 0, 0, 1);
    }
}
