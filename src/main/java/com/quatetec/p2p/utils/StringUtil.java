/*
 * Static string helpers; isBlank treats null, empty and whitespace-only strings as blank.
 */
package com.quatetec.p2p.utils;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static String getBase64DecodeStr(String str) {
        return str;
    }
}
