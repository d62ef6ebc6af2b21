/*
 * Strips emoji-like code points from a string by walking it one code point at a time and copying
 * only those isEmoji does not match.
 */
package com.caltenex.band.my.utils;

/**
 * 去掉手环无法显示的表情符号
 */
public class EmojiUtils {

    private EmojiUtils() {
    }

    /**
     * 去掉表情：基本多文种平面以外的字符、杂项符号与装饰符号（U+2600-U+27BF、U+2B00-U+2BFF、
     * U+2300-U+23FF）、变体选择符与零宽连接符
     */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(source.length());
        int i = 0;
        while (i < source.length()) {
            int codePoint = source.codePointAt(i);
            if (!isEmoji(codePoint)) {
                builder.appendCodePoint(codePoint);
            }
            // Advancing by charCount steps over both halves of a surrogate pair, so a character
            // above U+FFFF is dropped whole and no lone surrogate is left behind.
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint > 0xFFFF
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D;
    }
}
