/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize adds the
 * recursive sizes of both folders and formats the sum. clearAllCache removes everything beneath
 * both folders but keeps the folders themselves.
 */
package dino.banch.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除（内部缓存目录 + 外部缓存目录）
 */
public class DataCleanManagerUtils {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; getFolderSize
        // counts a null or missing folder as 0, and deleteContents skips it.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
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
                size += getFolderSize(f);
            }
        }
        return size;
    }

    // 删除目录内的文件，保留目录本身
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a directory that still has entries;
            // for a plain file listFiles returns null, so the call returns at once.
            deleteContents(f);
            f.delete();
        }
    }

    /**
     * Each unit divides by 1024: 500 bytes gives "0K", 1536 bytes gives "1.5KB" and 3145728 bytes
     * gives "3.0MB". Locale.US keeps the dot as the decimal separator.
     */
    private static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format(Locale.US, "%.1fKB", kiloByte);
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format(Locale.US, "%.1fMB", megaByte);
        }
        return String.format(Locale.US, "%.1fGB", gigaByte);
    }
}
