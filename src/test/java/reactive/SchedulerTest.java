/*
 * Checks that scheduled work runs on a thread named ThreadWorker and that this thread ends after
 * the task, whether or not the task throws. Also checks that installing a null scheduler fails.
 */
package reactive;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SchedulerTest {
    @Test
    public void scheduleDirectRunsOnThreadWorkerAndDisposesItAfter() throws Exception {
        BlockingQueue<Thread> q = new LinkedBlockingQueue<>();
        // The second pass throws inside the task, and the worker thread must still end.
        for (boolean fail : new boolean[] {false, true}) {
            Schedulers.io().scheduleDirect(() -> {
                q.add(Thread.currentThread());
                if (fail) throw new IllegalStateException();
            }, 0, TimeUnit.NANOSECONDS);
            // Waits up to 5 s for the task to report its thread, then up to 5 s more for that
            // thread to finish.
            Thread t = q.poll(5, TimeUnit.SECONDS);
            assertEquals("ThreadWorker", t.getName());
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void initSchedulerRejectsNullScheduler() {
        assertThrows(NullPointerException.class, () -> hooks.SchedulerHooks.initScheduler(() -> null));
    }
}
