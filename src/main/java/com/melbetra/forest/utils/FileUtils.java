/*
 * Creates and deletes directory trees on disk and copies a folder tree out of the app's assets.
 * Deletion walks the tree depth first, so each directory is emptied before it is removed. The
 * asset copy recurses the same way, creating each target subfolder before copying into it.
 * Failures are logged or printed rather than thrown, so callers get no signal that a step did not
 * happen.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import com.symetia.rmmapdemo.utils.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";


    /**
     * 创建Folder
     *
     * @param path
     */
    public static void createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        // This creates a directory, including any missing parents; a file or directory already at
        // the path is left as it is.
        boolean isCreated = file.mkdirs();
        LogManager.d(TAG, "isCreated is " + isCreated);
    }

    /**
     * 删除Folder
     *
     * @param path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // Children are removed first because File.delete fails on a non-empty directory; the
        // directory itself is removed only afterwards.
        deleteFileFiles(file);
        // When path is a plain file, deleteFileFiles has already removed it, so this call returns
        // false and the log shows false.
        boolean isDelete = file.delete();
        LogManager.d(TAG, "isDelete is " + isDelete);
    }

    /**
     * For a directory, recurses into each child and deletes child directories once they are empty;
     * for a plain file, deletes it. The directory passed in is not deleted here; deleteFile
     * removes it afterwards.
     */
    private static void deleteFileFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File currFile : files) {
                deleteFileFiles(currFile);
                if (currFile.isDirectory()) {
                    boolean isDirDelete = currFile.delete();
                    LogManager.d(TAG, "deleteFileFiles isDirDelete is " + isDirDelete);
                }
            }
        } else {
            boolean isDelete = file.delete();
            LogManager.d(TAG, "deleteFileFiles isDelete is " + isDelete);
        }
    }

    /**
     * 拷贝Assets 文件到指定目录
     *
     * @param context
     * @param assetsFilePath
     * @param targetFilePath
     */
    public static void copyFolderFromAssets(Context context, String assetsFilePath, String targetFilePath) {
        LogManager.d(TAG, "copyFolderFromAssets rootDirFullPath-" + assetsFilePath + " targetDirFullPath-" + targetFilePath);
        try {
            String[] names = context.getAssets().list(assetsFilePath);
            // An empty or missing listing stops the copy at this level.
            if (names == null || names.length == 0) {
                return;
            }

            String name = "";
            for (String element : names) {
                name = element;
                LogManager.d(TAG, "name-" + assetsFilePath + "/" + name);
                // Entries are classified by name alone: a name containing a dot, such as
                // config.json, is copied as a file, and any other, such as fonts, is handled as a
                // folder.
                if (isFileByName(name)) {
                    copyFileFromAssets(context, String.format("%s/%s", assetsFilePath, name),
                            String.format("%s/%s", targetFilePath, name));
                } else {
                    String assetsChild = assetsFilePath + "/" + name;
                    String targetChild = targetFilePath + "/" + name;

                    // The target subfolder is created before recursing so that copyFile can open
                    // files inside it; targetFilePath itself is not created here, so the top-level
                    // target must already exist.
                    File file = new File(targetChild);
                    boolean isCreated = file.mkdirs();
                    LogManager.d(TAG, "file isCreated is " + isCreated);

                    copyFolderFromAssets(context, assetsChild, targetChild);
                }
            }
        } catch (IOException ex) {
            LogManager.d(TAG, "copyFolderFromAssets IOException-" + ex.getMessage());
        }
    }

    /**
     * A dot anywhere counts, so a folder named v1.2 is treated as a file, and a file without an
     * extension is treated as a folder.
     */
    private static boolean isFileByName(String fileName) {
        return fileName.contains(".");
    }

    private static void copyFileFromAssets(Context context, String assetsFileFullPathAndName, String targetFileFullPathAndName) {
        LogManager.d(TAG, "copyFileFromAssets ");
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(assetsFileFullPathAndName);
            // copyFile takes over the stream and closes it after a successful copy.
            copyFile(inputStream, targetFileFullPathAndName);
        } catch (IOException e) {
            LogManager.d(TAG, "copyFileFromAssets IOException-" + e.getMessage());
        }
    }

    private static void copyFile(InputStream ins, String targetFileFullPathAndName) {
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(targetFileFullPathAndName);
            // FileOutputStream creates or overwrites the target file; it fails if the parent
            // directory is missing, and that exception is printed.
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream; only len
            // bytes of each chunk are written because a read may fill the buffer only partly.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            ins.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
