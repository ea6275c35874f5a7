/*
 * Stand-in for the host form platform: no translated resources exist here, so a text is given
 * back as the plug-in wrote it.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
