/*
 * Keeps one cached avatar image at a fixed file name under GlobalVariable.HEAD_IMG_PATH, which can
 * be read, overwritten with a PNG or deleted. Every operation resolves the file through
 * getAvatarFile, so changing the name or directory moves all of them together.
 */
package com.caltenex.band.my.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像缓存：GlobalVariable.HEAD_IMG_PATH/avater.png（与 AvatarPresenterImpl 下载、上传的文件相同）
 */
public class AvatarCacheUtils {

    private static final String AVATAR_FILE_NAME = "avater.png";

    private AvatarCacheUtils() {
    }

    private static File getAvatarFile() {
        return new File(GlobalVariable.HEAD_IMG_PATH, AVATAR_FILE_NAME);
    }

    /**
     * @return 头像文件路径，没有缓存头像时为 null
     */
    public static String getAvaterPath() {
        File file = getAvatarFile();
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 保存头像（PNG），替换原有的
     */
    public static void saveAvatar(Bitmap bitmap) {
        // The directory is created first because FileOutputStream throws if the parent directory
        // is missing.
        File dir = new File(GlobalVariable.HEAD_IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getAvatarFile());
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearAvatarImg() {
        File file = getAvatarFile();
        if (file.exists()) {
            file.delete();
        }
    }
}
