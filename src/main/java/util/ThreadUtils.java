/*
 * Holds one Handler bound to the main looper, for posting work to the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
