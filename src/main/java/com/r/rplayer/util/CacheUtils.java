/*
 * Measures and empties folders. getCacheSize sums file lengths recursively and formats the total
 * with 1024-based units, and clearCache removes the contents of the app cache folder depth first.
 */
package com.r.rplayer.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class CacheUtils {

    /**
     * The total size of the files under dir as text, for example "0B", "12.50KB" or "1.20MB".
     */
    public static String getCacheSize(File dir) {
        // A double, so that dividing by 1024 keeps the fraction.
        double size = getFolderSize(dir);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes print as a whole number, such as "500B". Larger units get two decimals in the US
        // locale, so 12800 bytes gives "12.50KB". Sizes beyond GB stay in GB, for example
        // "2048.00GB".
        return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * Deletes everything inside the app's cache folder (the one getCacheSize is shown for); the
     * folder itself stays.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * A null or missing file counts as 0, and so does a folder whose listing fails.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file, so the recursion stops there.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Each child is emptied before it is deleted, because File.delete refuses a folder
            // that is not empty; failed deletes are ignored.
            deleteContents(child);
            child.delete();
        }
    }
}
