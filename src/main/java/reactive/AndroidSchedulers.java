/*
 * Gives one shared main-thread Scheduler whose workers each own a Handler on the main Looper; work
 * scheduled through a worker is posted there after its delay.
 */
package reactive;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

// Main-thread scheduler: workers post to the main Looper.
public final class AndroidSchedulers {
    private static final Scheduler MAIN = new Scheduler() {
        @Override
        public Worker createWorker() {
            // Each worker has its own Handler, so disposing one worker removes only the work that
            // worker posted.
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Worker() {
                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    // Delays are cut down to whole milliseconds, and the returned handle's
                    // removeCallbacks drops every pending post of this same runnable.
                    handler.postDelayed(run, unit.toMillis(delay));
                    return () -> handler.removeCallbacks(run);
                }

                @Override
                public void dispose() {
                    handler.removeCallbacksAndMessages(null);
                }
            };
        }
    };

    public static Scheduler mainThread() {
        return MAIN;
    }
}
