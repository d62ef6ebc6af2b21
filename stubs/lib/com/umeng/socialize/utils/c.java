package com.umeng.socialize.utils;

/**
 * Stand-in for an obfuscated switch class of Umeng share (com.umeng.socialize.utils.c, not served
 * here), under the name the caller writes. The share board turns the flag off; this stand-in only
 * keeps it.
 */
public class c {
    public static boolean d = true;
}
