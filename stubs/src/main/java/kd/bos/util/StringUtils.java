/*
 * Stand-in for the host form platform: string checks.
 */
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return null == text || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
