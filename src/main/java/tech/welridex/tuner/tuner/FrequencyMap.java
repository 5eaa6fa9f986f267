/*
 * Wraps one pitch reading for the Flutter codec, keeping frequency and dbSPL both as fields and as
 * the map entries frequency and dbspl.
 */
package tech.welridex.tuner.tuner;

import java.util.HashMap;

class FrequencyMap extends HashMap<String, Object> {

    final double frequency;
    final double dbSPL;
    final MainActivity activity;

    FrequencyMap(MainActivity activity, double frequency, double dbSPL) {
        this.activity = activity;
        this.frequency = frequency;
        this.dbSPL = dbSPL;
        put("frequency", frequency);
        put("dbspl", dbSPL);
    }
}
