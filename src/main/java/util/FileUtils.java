/*
 * Static helpers for file paths: the parent directory of a path, deleting only a regular file, and
 * a readable size string.
 */
package util;

import java.io.File;
import java.util.Locale;

public final class FileUtils {
    public static String parentPath(String path) {
        return new File(path).getParent();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int i = 0;
        // Divides until the size is below 1024 or the unit is TB. For example, 1536 bytes gives
        // "1.5 KB", and anything past 1024 TB stays in TB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[i]);
    }
}
