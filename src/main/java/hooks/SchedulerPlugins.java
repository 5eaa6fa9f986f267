/*
 * Passes a runnable through unchanged, throwing NullPointerException "run is null" when it is
 * null.
 */
package hooks;

import java.util.Objects;

public final class SchedulerPlugins {
    public static Runnable onSchedule(Runnable run) {
        return Objects.requireNonNull(run, "run is null");
    }
}
