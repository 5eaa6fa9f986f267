package reactive;

import java.util.concurrent.TimeUnit;

import hooks.SchedulerPlugins;

/**
 * 所有调度器需要继承该类
 */
public abstract class Scheduler
{


    /**
     * Read once at class load from the system property, in minutes with a default of 15. It is
     * stored in nanoseconds, so 15 becomes 900_000_000_000.
     */
    static final long driftToleranceNanos = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));

    /**
     * 创建一个执行任务的 Worker
     */
    public abstract Worker createWorker();

    public Disposable scheduleDirectNow(Runnable runnable){
        return scheduleDirect(runnable,0L,TimeUnit.NANOSECONDS);
    }

    /**
     * Every call creates its own Worker. The returned ScheduledRunnable disposes that worker when
     * the task ends, so one worker serves exactly one task.
     */
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        final Worker w = createWorker();

        // The task returned by SchedulerPlugins.onSchedule is the one that actually runs, not
        // necessarily run itself.
        final Runnable decoratedRun = SchedulerPlugins.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        w.schedule(sr, delay, unit);

        return sr;
    }


    static final class ScheduledRunnable implements Disposable, Runnable {

        final Runnable delegate;

        final Worker worker;

        Thread runner;

        ScheduledRunnable(Runnable delegate, Worker worker) {
            this.delegate = delegate;
            this.worker = worker;
        }

        @Override
        public void dispose() {
            // Called from inside the running task, a ThreadWorker is shut down. Called from any
            // other thread, or with any other worker, dispose is used.
            if (runner == Thread.currentThread() && worker instanceof ThreadWorker) {
                ((ThreadWorker)worker).shutdown();
            } else {
                worker.dispose();
            }
        }

        @Override
        public void run() {
            // Recorded so that dispose can tell whether it is being called from inside this task.
            runner = Thread.currentThread();
            try {
                delegate.run();
            } finally {
                // The worker is released even if the task throws. runner is cleared only
                // afterwards, so this dispose still sees the current thread.
                dispose();
                runner = null;
            }
        }
    }


    public static abstract class Worker implements Disposable {

        /**
         * Returns the current time in the desired time unit.
         * <p>The default implementation uses the {@link TimeUnit#MILLISECONDS} and the
         * {@link java.lang.System#currentTimeMillis()} to calculate the absolute time of this worker.
         * @param unit the time unit
         * @return the time representing the current absolute time of this worker in the given time unit
         */
        public long now(TimeUnit unit) {
            // Based on wall-clock time, so it moves if the system clock changes. Coarser units
            // truncate: 1999 ms in SECONDS is 1.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * 将队列加入调度器，使用默认延迟时间
         *
         * @see Worker#schedule(Runnable, long, TimeUnit)
         */
        public Disposable scheduleNow(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        /**
         * 将队列加入调度器，需要提供延迟时间
         *
         * Schedules the given runnable {@link Runnable} to be executed by the
         * target scheduler.
         *
         * @param  run the runnable {@link Runnable} to execute
         * @param  delay the delay between this schedule call and the execution of the run function
         * @param  unit the time unit of the delay parameter
         *
         * @return A Disposable that can be used for disposing the function.
         */
        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

    }
}
