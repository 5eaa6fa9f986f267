/*
 * Gives the shared background scheduler, where every createWorker call makes a new ThreadWorker.
 * It is built through SchedulerHooks.initScheduler, and every io() call returns it through
 * hookScheduler.
 */
package reactive;

import hooks.SchedulerHooks;

// Background scheduler: each worker runs on its own thread.
public final class Schedulers {
    private static final Scheduler IO = SchedulerHooks.initScheduler(() -> new Scheduler() {
        @Override
        public Worker createWorker() {
            return new ThreadWorker();
        }
    });

    public static Scheduler io() {
        return SchedulerHooks.hookScheduler(IO);
    }
}
