/*
 * Extracts a zip file into a directory entry by entry, returning true on success and false on any
 * I/O error.
 */
package com.landelia.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public class ZipUtils {

    /**
     * 把 zipFileString 解压到 outPathString 目录，成功返回 true
     */
    public static boolean UnZipFolder(String zipFileString, String outPathString) {
        File outDir = new File(outPathString);
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            byte[] buffer = new byte[4096];
            while ((zipEntry = inZip.getNextEntry()) != null) {
                // Entry names are resolved against outDir and canonicalized, so "../a.txt" under
                // /data/x becomes /data/a.txt and throws. Comparing against outCanonical plus a
                // separator keeps /data/x2 from counting as inside /data/x.
                File file = new File(outDir, zipEntry.getName());
                String outCanonical = outDir.getCanonicalPath();
                String fileCanonical = file.getCanonicalPath();
                if (!fileCanonical.equals(outCanonical)
                        && !fileCanonical.startsWith(outCanonical + File.separator)) {
                    // Throwing aborts the whole extraction and returns false; entries written
                    // before that stay on disk.
                    throw new IOException("Zip entry is outside the target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                // Parents are created on demand, so the target directory need not exist and
                // entries may arrive without their own directory entries.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file gets only its own bytes; existing files are overwritten.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
