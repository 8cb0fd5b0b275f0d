/*
 * Null and zero-length strings count as empty; whitespace-only ones do not.
 */
package com.valrono.voice.util;

public class StringChecker {
    /**
     * 判断string是否为空
     *
     * @return 为空返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
