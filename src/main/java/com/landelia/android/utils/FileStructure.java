/*
 * Builds paths to the app's storage folders from one base directory chosen on first use. The
 * lazily created instance fixes that base, so MyApplication's context must be ready before the
 * first getInstance call. The path getters only build strings. isCreateModelDirPath creates the
 * model folder, and deleteFile removes files or whole trees.
 */
package com.landelia.android.utils;

import android.content.Context;

import com.landelia.android.MyApplication;

import java.io.File;

/**
 * 应用的文件目录：开屏广告、弹窗广告、律师文件、模型。每个目录以分隔符结尾，直接拼接文件名即可
 */
public class FileStructure {

    private static FileStructure instance;

    private final String basePath;

    private FileStructure() {
        Context context = MyApplication.getContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        basePath = base.getAbsolutePath() + File.separator;
    }

    public static synchronized FileStructure getInstance() {
        if (instance == null) {
            instance = new FileStructure();
        }
        return instance;
    }

    public String getCoopenPath() {
        return basePath + "coopen" + File.separator;
    }

    public String getDialogADPath() {
        return basePath + "dialogAD" + File.separator;
    }

    public String getLawyerFilePath() {
        return basePath + "lawyerFile" + File.separator;
    }

    public String getModelPath() {
        return basePath + "model" + File.separator;
    }

    /**
     * 创建模型目录，目录存在时返回 true
     */
    public boolean isCreateModelDirPath() {
        File dir = new File(getModelPath());
        return dir.exists() || dir.mkdirs();
    }

    public boolean isHaveModelFile(String fileName) {
        return isHaveFile(getModelPath(), fileName);
    }

    /**
     * Joins by plain concatenation, so dirPath must end with a separator, as every getter here
     * does. Example: getModelPath() plus "a.pdat".
     */
    public boolean isHaveFile(String dirPath, String fileName) {
        return new File(dirPath + fileName).exists();
    }

    /**
     * 删除文件；目录连同其中的文件一起删除
     */
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete cannot remove a directory that still has entries.
        // Results of delete are not checked.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
