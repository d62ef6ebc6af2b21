/*
 * Computes a file's MD5 as lowercase hex by streaming the file through MessageDigest in 8 KB
 * chunks, and compares that digest with an expected value. Both methods are instance methods, so
 * callers create an object first.
 */
package com.caltenex.band.my.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5 校验
 */
public class FileHashUtils {

    /**
     * @return 文件的 MD5，32 位小写十六进制
     */
    public String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked wrap is not expected to run.
            throw new IllegalStateException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking and %02x keep leading zeros, so each byte gives exactly two digits and the
            // result is 32 characters long.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 文件的 MD5 是否等于 md5（不区分大小写）；文件不存在或读取失败为 false
     */
    public boolean checkFileMd5(String md5, String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        try {
            return getFileMD5String(file).equalsIgnoreCase(md5);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
