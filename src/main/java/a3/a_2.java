package a3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import b3.Disposable;
import reactive.Scheduler;

// Main-thread scheduler: workers post to the main Looper.
public final class a_2 {
    private static final Scheduler MAIN = new Scheduler() {
        @Override
        public Worker createWorker() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Worker() {
                @Override
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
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

    public static Scheduler a() {
        return MAIN;
    }
}
