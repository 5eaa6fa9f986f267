/*
 * Produces a value on a worker thread and may throw.
 */
package task;

public interface Provider<T> {
    T get() throws Exception;
}
