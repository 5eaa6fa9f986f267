/*
 * Background worker backed by one daemon thread, so its tasks run one after another in order of
 * their due time.
 */
package reactive;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadWorker extends Scheduler.Worker {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ThreadWorker");
        t.setDaemon(true);
        return t;
    });

    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        ScheduledFuture<?> f = executor.schedule(run, delay, unit);
        // Cancelling also interrupts the task if it is already running.
        return () -> f.cancel(true);
    }

    /**
     * shutdown refuses new tasks but lets the queued ones run; dispose also drops the queue and
     * interrupts the running task.
     */
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public void dispose() {
        executor.shutdownNow();
    }
}
