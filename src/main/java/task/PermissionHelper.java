package task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a provider on a new background thread and hands its value or exception to the callback on
 * the main thread.
 */
public class PermissionHelper {

    public static <T> void request(Context context, Provider<T> provider, Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T value = provider.get();
                main.post(() -> callback.onSuccess(context, value));
            } catch (Exception e) {
                main.post(() -> callback.onError(context, e));
            }
        }).start();
    }
}
