/*
 * Runs its Creator once per subscribe call, either directly on the calling thread or scheduled
 * with no delay on the scheduler given to subscribeOn.
 */
package reactive;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

// A Single whose creator runs on the subscribe-on scheduler when subscribed; it emits nothing.
public final class SingleCreate<T> implements Single<T> {
    private final Creator<T> creator;
    private Scheduler subscribeOn;

    private SingleCreate(Creator<T> creator) {
        this.creator = creator;
    }

    public static <T> SingleCreate<T> create(Creator<T> creator) {
        return new SingleCreate<>(creator);
    }

    /**
     * Stores the scheduler on this same object and returns it, so a later call replaces an earlier
     * one.
     */
    public SingleCreate<T> subscribeOn(Scheduler s) {
        subscribeOn = s;
        return this;
    }

    // Observe on s: nothing is emitted, so there is nothing to hand over.
    public SingleCreate<T> observeOn(Scheduler s) {
        return this;
    }

    public Disposable subscribe(Consumer<? super T> onSuccess) {
        Runnable task = () -> creator.subscribe(this);
        // Without a scheduler, the creator runs before subscribe returns, and the returned
        // Disposable does nothing.
        if (subscribeOn == null) {
            task.run();
            return () -> { };
        }
        return subscribeOn.scheduleDirect(task, 0, TimeUnit.NANOSECONDS);
    }
}
