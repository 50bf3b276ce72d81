/*
 * Copies fileName.pdat under path into fileName.zip, but only when the pdat starts with the zip
 * signature. It returns true after a full copy, and false when the pdat is missing, too short, not
 * a zip, or fails to copy.
 */
package com.landelia.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把下载的 fileName.pdat 整理为 fileName.zip，供后续解压。只接受内容为 zip 的 pdat
 */
public class MixManager {

    public static boolean init(String path, String fileName) {
        File pdat = new File(path + fileName + ".pdat");
        File zip = new File(path + fileName + ".zip");
        if (!pdat.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(pdat)) {
            byte[] head = new byte[4];
            // The four bytes already read are checked against the zip local header signature, then
            // written back first, so the zip matches the pdat byte for byte.
            if (in.read(head) != 4 || head[0] != 'P' || head[1] != 'K' || head[2] != 3 || head[3] != 4) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(zip)) {
                out.write(head);
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A half-written zip is removed on I/O failure; the pdat is left in place.
            zip.delete();
            return false;
        }
    }
}
