package n3;

import hooks.SchedulerHooks;
import k3.ThreadWorker;
import reactive.Scheduler;

// Background scheduler: each worker runs on its own thread.
public final class a_2 {
    private static final Scheduler IO = SchedulerHooks.initScheduler(() -> new Scheduler() {
        @Override
        public Worker createWorker() {
            return new ThreadWorker();
        }
    });

    public static Scheduler a() {
        return SchedulerHooks.hookScheduler(IO);
    }
}
