/*
 * Interface with a single method, so callers can supply it as a lambda.
 */
package app.splash;

public interface SdkStartCallback {
    /**
     * Called once the ad SDK start has ended, whether it succeeded or not.
     */
    void onStarted();
}
