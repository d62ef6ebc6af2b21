/*
 * Empties directories recursively, searches a directory for a file by MD5, and opens the system
 * installer for an APK. On Android 7.0 and later the installer gets a FileProvider content URI,
 * whose authority is the package name plus FILE_PROVIDER_SUFFIX. Before that version it gets a
 * plain file URI.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作与安装包安装
 */
public class FileUtils {

    /**
     * 安装包经 FileProvider 共享时的 authority（应用包名 + ".fileprovider"）
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private FileUtils() {
    }

    /**
     * 删除目录下的全部文件（含子目录），目录本身保留；file 是文件时删除该文件
     */
    public static void deleteAllFiles(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error or when the path is not a directory, and then
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete cannot remove a directory
                // that still has entries.
                deleteAllFiles(child);
            }
            child.delete();
        }
    }

    /**
     * 在目录中查找 MD5 等于 md5 的文件
     *
     * @return 找到的文件，没有时为 null
     */
    public static File isExistFile(File dir, String md5) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        FileHashUtils hashUtils = new FileHashUtils();
        for (File file : files) {
            // Files are hashed one by one until a match is found, so the cost grows with the
            // directory's total size; an IOException from any file ends the search and goes to the
            // caller.
            if (file.isFile() && hashUtils.getFileMD5String(file).equalsIgnoreCase(md5)) {
                return file;
            }
        }
        return null;
    }

    /**
     * 打开系统安装界面安装 apk
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
