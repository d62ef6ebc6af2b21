/*
 * Shortens text sent to the band so that its UTF-8 encoding fits a byte limit without splitting a
 * character.
 */
package com.caltenex.band.my.utils;

import java.nio.charset.Charset;

/**
 * 推送到手环的文字：UTF-8 字节数有上限，超出时按字符截短。
 */
public class PushDataUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PushDataUtils() {
    }

    /**
     * @param maxBytes UTF-8 字节数上限
     * @return content 本身，或 UTF-8 编码不超过 maxBytes 的最长前缀（不拆开字符）
     */
    public static String getPushDataString(String content, int maxBytes) {
        // Fast path: text that already fits is returned as the same instance.
        if (content.getBytes(UTF_8).length <= maxBytes) {
            return content;
        }
        int byteCount = 0;
        int end = 0;
        while (end < content.length()) {
            int codePoint = content.codePointAt(end);
            int charCount = Character.charCount(codePoint);
            // Each code point is encoded separately because UTF-8 uses 1 to 4 bytes per character;
            // an emoji takes 2 Java chars and 4 bytes.
            int codePointBytes = new String(Character.toChars(codePoint)).getBytes(UTF_8).length;
            if (byteCount + codePointBytes > maxBytes) {
                break;
            }
            byteCount += codePointBytes;
            end += charCount;
        }
        // For example, "你好" with maxBytes 5: "你" uses 3 bytes, "好" would make 6, so the result is
        // "你". A maxBytes of 0 or less gives "" for any non-empty text.
        return content.substring(0, end);
    }
}
