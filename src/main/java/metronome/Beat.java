/*
 * Immutable record of one click, which AudioEngine.play appends to beats just before writing the
 * click's samples; beatIndex is seq % perBar + 1.
 */
package metronome;

public class Beat {
    // Sequence number of the beat since the engine started, from 0.
    public final int bar;
    // Place in the bar, from 1 (1 is the accented beat).
    public final int beatIndex;
    // Frame of the track at which the click starts.
    public final long startPosition;

    public Beat(int bar, int beatIndex, long startPosition) {
        this.bar = bar;
        this.beatIndex = beatIndex;
        this.startPosition = startPosition;
    }
}
