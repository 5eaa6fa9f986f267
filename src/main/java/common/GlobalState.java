/*
 * Static fields shared across the process. TunerApplication sets the context and the install flags
 * at start, SplashActivity sets adPending, and hasNetwork reads connectivity through the stored
 * context.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide state set at start and by the splash screen.
 */
public class GlobalState {

    /**
     * Whether the Taobao (ad type 6) and JD (ad type 7) apps are installed; set at start.
     */
    public static boolean tbInstalled = false;
    public static boolean jdInstalled = false;

    /**
     * Set when a splash ad was just shown, so the launch skips its own interstitial.
     */
    public static boolean adPending = false;

    /**
     * This is the Application object set first in TunerApplication.onCreate; hasNetwork and
     * UserPrefs both need it to be set.
     */
    public static Context context;

    public static boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, so the answer is false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
