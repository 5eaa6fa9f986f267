/*
 * Wraps the private "user_prefs" SharedPreferences in a singleton made on first use. Getters
 * return the stored value or a default, and setters save with apply, which writes to disk in the
 * background.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. The custom tuning and sort list were written by the previous app
 * version under the same keys.
 */
public class UserPrefs {

    private static UserPrefs instance;

    private final SharedPreferences prefs;

    private UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that only one instance is ever made; the first call needs
     * GlobalState.context to be set already.
     */
    public static synchronized UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs(GlobalState.context);
        }
        return instance;
    }

    /**
     * Time of the last microphone permission request, 0 when none was made.
     */
    public long getLastTime() {
        return prefs.getLong("last_time", 0);
    }

    public void setLastTime(long time) {
        prefs.edit().putLong("last_time", time).apply();
    }

    /**
     * Launches in a row whose network check ran with a network.
     */
    public int getCount() {
        return prefs.getInt("count", 0);
    }

    public void setCount(int count) {
        prefs.edit().putInt("count", count).apply();
    }

    /**
     * These two values are only read here, and each is null when nothing was stored under its key.
     */
    public String getCustomTuning() {
        return prefs.getString("custom_tuning", null);
    }

    public String getSortList() {
        return prefs.getString("sort_list", null);
    }
}
