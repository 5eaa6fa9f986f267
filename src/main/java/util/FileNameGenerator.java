/*
 * Small helpers with separate jobs: logging errors under the tag "Tuner", opening this app's page
 * in the system settings, and making random names.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class FileNameGenerator {

    public static void logException(Throwable e) {
        Log.e("Tuner", "error", e);
    }

    /**
     * Opens this app's page in the system settings, where permissions are granted.
     */
    public static void openPermissionSettings(Context context) {
        // A package: URI carrying this app's package name selects its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A new unique file name.
     */
    public static String generate() {
        // A random UUID without its four hyphens, which is always 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
