/*
 * Combines FunctionBase with a typed CallableBase, adding modifier flags and a varargs call
 * returning R.
 */
package app.reflect;

import function.CallableBase;

public interface CallableFunction<R> extends FunctionBase, CallableBase<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();

    @Override
    R call(Object... args);
}
