/*
 * Errors are thrown at once, runtime exceptions are returned unchanged, and checked exceptions are
 * wrapped in a RuntimeException.
 */
package reactive;

public final class ExceptionHelper {
    public static RuntimeException wrapOrThrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
