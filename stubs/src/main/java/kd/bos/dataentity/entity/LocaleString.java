/*
 * Stand-in for the host form platform: a text shown to the user. Only one language exists here.
 */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
