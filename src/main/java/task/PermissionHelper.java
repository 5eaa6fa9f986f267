/*
 * Each request starts its own new thread. Any Exception from get goes to onError, and either
 * result is posted to ThreadUtils.mainHandler together with the given context.
 */
package task;

import android.content.Context;

import util.ThreadUtils;

/**
 * Runs a provider on a new background thread and hands its value or exception to the callback on
 * the main thread.
 */
public class PermissionHelper {

    public static <T> void request(Context context, Provider<T> provider, Callback<T> callback) {
        new Thread(() -> {
            try {
                T value = provider.get();
                ThreadUtils.mainHandler.post(() -> callback.onSuccess(context, value));
            } catch (Exception e) {
                ThreadUtils.mainHandler.post(() -> callback.onError(context, e));
            }
        }).start();
    }
}
