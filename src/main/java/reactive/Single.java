/*
 * Adds no members to SingleSource; it only carries the element type.
 */
package reactive;

public interface Single<T> extends SingleSource<T> {
}
