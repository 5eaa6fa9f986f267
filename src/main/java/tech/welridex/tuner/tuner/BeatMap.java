/*
 * Packs one metronome beat into a string-keyed map for the Flutter channel: biz fixed at 0, a
 * derived bar number and the beat index.
 */
package tech.welridex.tuner.tuner;

import metronome.Beat;

import java.util.HashMap;

class BeatMap extends HashMap<String, Object> {
    final MainActivity.SamplingTask task;
    final Beat beat;

    BeatMap(MainActivity.SamplingTask task, Beat beat) {
        this.task = task;
        this.beat = beat;
        put("biz", 0);
        // Integer division: a bar count of 9 gives 9 / 4 + 1 = 3.
        put("bar", task.activity.audioEngine.getBarCount() / 4 + 1);
        put("beat", beat.beatIndex);
    }
}
