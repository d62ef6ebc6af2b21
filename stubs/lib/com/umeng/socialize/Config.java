package com.umeng.socialize;

/**
 * Stand-in for Umeng share's Config (com.umeng.socialize, not served here). OpenEditor asked the
 * SDK to show its own text editor before a share; this stand-in hands shares straight to Android's
 * share chooser, so the flag is only kept.
 */
public class Config {
    public static boolean OpenEditor = true;
}
