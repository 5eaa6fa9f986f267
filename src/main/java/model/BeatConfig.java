/*
 * A new BeatConfig is 4/4 until its fields are set.
 */
package model;

// Bar shape from the "mbp" JSON, e.g. {"beats":3,"note":4}: beats per bar and the note value of one beat.
public class BeatConfig {
    public int beats = 4;
    public int note = 4;
}
