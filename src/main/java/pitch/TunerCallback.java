/*
 * TunerEngine reports each pitch reading and each status change to its owner through these two
 * methods.
 */
package pitch;

public interface TunerCallback {
    // Called on the reading thread for each block with a detected pitch.
    void onPitch(double frequency, double dbSPL);

    // Called on the main thread with a TunerEngine.STATUS_* code.
    void onStatus(int status);
}
