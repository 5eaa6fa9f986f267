/*
 * Cancel handle with a single method; the schedulers return it as a lambda.
 */
package reactive;

public interface Disposable {
    void dispose();
}
