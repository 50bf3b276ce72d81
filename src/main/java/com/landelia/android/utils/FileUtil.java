/*
 * Reads a whole file into memory as one byte array.
 */
package com.landelia.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 读取文件为字节数组，失败时返回空数组
     */
    public byte[] File2byte(String filePath) {
        File file = new File(filePath);
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            // The failure is only printed, and the empty array returned below cannot be told apart
            // from an empty file.
            e.printStackTrace();
        }
        return new byte[0];
    }
}
