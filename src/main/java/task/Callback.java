/*
 * When the work ends, one of the two methods is called with the context it was given.
 */
package task;

import android.content.Context;

public interface Callback<T> {
    void onSuccess(Context context, T value);

    void onError(Context context, Exception e);
}
