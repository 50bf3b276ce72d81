/*
 * Collects the paths of files whose names end with a given extension, descending depth-first into
 * each subdirectory.
 */
package com.landelia.android.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 在目录（含子目录）中查找指定后缀的文件
 */
public class FileSearchManager {

    /**
     * 返回 path 下所有后缀为 extension 的文件路径
     */
    public static ArrayList<String> GetFiles(String path, String extension) {
        ArrayList<String> list = new ArrayList<>();
        // A dot is prepended and both sides are lowercased, so "PDF" matches a.pdf and B.Pdf but
        // not a file named just pdf.
        search(new File(path), "." + extension.toLowerCase(), list);
        return list;
    }

    private static void search(File dir, String suffix, ArrayList<String> list) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing path, a plain file or an unreadable directory, and
        // these are skipped, so a bad path yields an empty list.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                search(file, suffix, list);
            } else if (file.getName().toLowerCase().endsWith(suffix)) {
                list.add(file.getPath());
            }
        }
    }
}
