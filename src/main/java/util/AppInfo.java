/*
 * Helpers that check for, launch or open other apps. isInstalled asks the PackageManager, and
 * openUrlScheme sends a VIEW intent for a URL. openFallback tries that first and shows the URL in
 * WebActivity when it throws.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import tech.welridex.tuner.tuner.activity.WebActivity;

public class AppInfo {

    public static boolean isInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Throws ActivityNotFoundException when no app handles the URL.
     */
    public static void openUrlScheme(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the Application, start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the link in the app that handles it, or in the web page when none does.
     */
    public static void openFallback(Context context, String url) {
        try {
            openUrlScheme(context, url);
        } catch (Exception e) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("contentUrl", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
