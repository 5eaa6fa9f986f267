/*
 * Static hook points for schedulers: initScheduler builds a scheduler from a Callable, either
 * directly or through initHandler, and hookScheduler passes an existing scheduler through
 * onHandler or returns it unchanged. Each handler field is volatile and read once into a local, so
 * a concurrent change cannot split a single call between two handlers. Throwables from handlers or
 * callables go through ExceptionHelper.wrapOrThrow, and a null scheduler becomes a
 * NullPointerException.
 */
package hooks;

import java.util.Objects;
import java.util.concurrent.Callable;

import reactive.ExceptionHelper;
import reactive.Function;
import reactive.Scheduler;

public final class SchedulerHooks {

    private static volatile Function<Callable<Scheduler>, Scheduler> initHandler;

    private static volatile Function<Scheduler, Scheduler> onHandler;

    /**
     * Whatever wrapOrThrow returns is thrown, so this method either returns f's result or throws.
     */
    static <T, R> R applyOrThrow(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    static  Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> t) {
        // A handler that returns null surfaces as NullPointerException with the same message as a
        // null from the callable.
        return Objects.requireNonNull(applyOrThrow(f, t), "Scheduler Callable returned null");
    }


    static Scheduler callInitScheduler(Callable<Scheduler> t) {
        try {
            Scheduler result = t.call();
            // This NullPointerException is thrown inside the try, so it also passes through
            // wrapOrThrow.
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static  Scheduler initScheduler(Callable<Scheduler> schedulerCallable) {
        Objects.requireNonNull(schedulerCallable, "scheduler == null");

        Function<Callable<Scheduler>, Scheduler> f = initHandler;
        if (f == null) {
            return callInitScheduler(schedulerCallable);
        }
        return applyInitHandler(f, schedulerCallable);
    }

    public static  Scheduler hookScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");

        Function<Scheduler, Scheduler> f = onHandler;
        if (f == null) {
            return scheduler;
        }
        return applyOrThrow(f, scheduler);
    }
}
