/*
 * Stand-in for the host form platform: a rich text editor, which shows its text as markup.
 */
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
