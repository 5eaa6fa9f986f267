package y2;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import b3.Disposable;
import reactive.Creator;
import reactive.Scheduler;
import reactive.Single;

// A Single whose creator runs on the subscribe-on scheduler when subscribed; it emits nothing.
public final class c_2<T> implements Single<T> {
    private final Creator<T> creator;
    private Scheduler subscribeOn;

    private c_2(Creator<T> creator) {
        this.creator = creator;
    }

    public static <T> c_2<T> c(Creator<T> creator) {
        return new c_2<>(creator);
    }

    public c_2<T> i(Scheduler s) {
        subscribeOn = s;
        return this;
    }

    // Observe on s: nothing is emitted, so there is nothing to hand over.
    public c_2<T> d(Scheduler s) {
        return this;
    }

    public Disposable f(Consumer<? super T> onSuccess) {
        Runnable task = () -> creator.subscribe(this);
        if (subscribeOn == null) {
            task.run();
            return () -> { };
        }
        return subscribeOn.scheduleDirect(task, 0, TimeUnit.NANOSECONDS);
    }
}
