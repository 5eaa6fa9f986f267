package metronome;

// Marker for the owner of an AudioEngine; beats are read from AudioEngine.beats, not pushed here.
public interface EngineListener {
}
