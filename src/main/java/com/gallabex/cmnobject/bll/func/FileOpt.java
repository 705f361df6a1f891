/*
 * Recursive file-size and delete helpers, plus a formatter that turns a byte count into a short
 * string with a B, K, M or G suffix in 1024-based units.
 */
package com.gallabex.cmnobject.bll.func;

import java.io.File;
import java.text.DecimalFormat;

public class FileOpt {

    /**
     * Zero is special-cased as "0.0K"; otherwise units follow thresholds of 1024, 1048576 and
     * 1073741824, so 1536 gives "1.50K" and 500 gives "500.00B".
     */
    public static String formetFileSize(long fileS) {
        if (fileS == 0) {
            return "0.0K";
        }
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 1024) {
            return df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "M";
        }
        return df.format((double) fileS / 1073741824) + "G";
    }

    /**
     * A null or missing file counts as 0; a directory sums its descendants recursively, and a
     * directory whose listing is null adds 0.
     */
    public static long getFileSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // result reports only whether this top-level file was removed.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        return file.delete();
    }
}
