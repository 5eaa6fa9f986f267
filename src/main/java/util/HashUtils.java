/*
 * Computes a file's MD5 digest as lowercase hex, reading it in 8 KB chunks so a large file is
 * never held whole.
 */
package util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class HashUtils {
    public static String fileHash(String path) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Each byte becomes two hex digits, so the 16-byte digest always gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
