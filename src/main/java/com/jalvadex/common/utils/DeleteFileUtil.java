package com.jalvadex.common.utils;

import java.io.File;

/**
 * Deletes files and folders.
 */
public class DeleteFileUtil {

    /** Deletes the file, or the folder with everything in it; false when something remains. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && deleteRecursively(file);
    }

    private static boolean deleteRecursively(File file) {
        // null for a plain file, which is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results are ignored here; a child left behind makes the folder's own delete fail
                // and return false.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
