/*
 * Empty generic interface that declares no members.
 */
package reactive;

public interface SingleSource<T> {
}
