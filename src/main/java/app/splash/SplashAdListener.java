package app.splash;

/**
 * Notified when a splash ad is dismissed after showing or hidden.
 */
public interface SplashAdListener {
    void onADDismissed();

    void onAdHidden();
}
