/*
 * Finds storage roots: the primary shared storage directory, and the mount point of a removable
 * card worked out from the app's per-volume files folders.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The context is not used; the answer is the platform's primary external storage root.
     */
    public static String getInternalStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of the first removable volume, found from the app's own folder on it
     * (ROOT/Android/data/PACKAGE/files). Null when no card is mounted.
     */
    public static String getSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            // Null entries stand for volumes that are not available and are skipped.
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                // For /storage/X/Android/data/pkg/files the root /storage/X is returned; a path
                // without the marker comes back whole.
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }
}
