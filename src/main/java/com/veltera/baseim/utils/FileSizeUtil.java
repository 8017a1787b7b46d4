/*
 * Measures a file, or a directory by recursively summing every nested file. It then converts the
 * byte count to the unit picked by a SIZETYPE constant, rounded to two decimals.
 */
package com.veltera.baseim.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 文件或文件夹的大小, sizeType 为单位 (1 B, 2 KB, 3 MB, 4 GB), 保留两位小数
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        // A missing path is not a directory and has length 0, so it yields 0.0.
        long size = file.isDirectory() ? getFilesSize(file) : file.length();
        return formatFileSize(size, sizeType);
    }

    private static long getFilesSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory, which then adds nothing.
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFilesSize(file) : file.length();
            }
        }
        return size;
    }

    private static double formatFileSize(long size, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = size / 1024d;
                break;
            case SIZETYPE_MB:
                value = size / 1048576d;
                break;
            case SIZETYPE_GB:
                value = size / 1073741824d;
                break;
            default:
                value = size;
                break;
        }
        // Rounds half up to two places: 1536 bytes in KB is 1.5, and 1000 bytes in KB is
        // 0.9765625, which becomes 0.98. Any other sizeType leaves the value in bytes.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
