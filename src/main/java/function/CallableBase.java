/*
 * Generic call taking any arguments and returning R, plus an isSuspend query.
 */
package function;

public interface CallableBase<R> {
    R call(Object... args);

    boolean isSuspend();
}
