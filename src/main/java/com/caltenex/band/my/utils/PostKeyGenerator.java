/*
 * Signs request parameters by joining them in order with the app key and hashing the result,
 * giving an MD5 hex digest for the server to check.
 */
package com.caltenex.band.my.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名（lf_postkey）：参数按传入顺序直接拼接，末尾加上应用密钥，取 UTF-8 字节的 MD5，
 * 32 位小写十六进制。例如 getPostKey("13800000000") = md5("13800000000" + APP_SECRET)。
 */
public class PostKeyGenerator {

    /**
     * 与服务端约定的应用密钥
     */
    public static final String APP_SECRET = "lf18fc93a1e663971f";

    public String getPostKey(String... params) {
        StringBuilder builder = new StringBuilder();
        // Parameters are joined without a separator, so ("ab", "c") and ("a", "bc") produce the
        // same key. A null parameter is appended as "null".
        for (String param : params) {
            builder.append(param);
        }
        builder.append(APP_SECRET);
        return md5(builder.toString());
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from being sign-extended, so each of the
                // 16 digest bytes gives exactly two lowercase digits, 32 characters in all.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
