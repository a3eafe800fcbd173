package com.welvelio.adsplugin.utils;

public class Check {
    /** Whether the string is null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
