/*
 * Opens the help form as a top page and checks that its plug-in filled helpcontent while opening:
 * split at each "</p>\n", the markup gives 25 paragraphs, the first starting with its heading and
 * the last compared without that separator.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.RichTextEditor;

class UrgeSchemeHelpFormPluginTest {
    @Test
    void openingTheHelpFormFillsTheEditorWithTwentyFiveParagraphs() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fgptas_helpdetail");
        RichTextEditor helpContent = FormView.open(parameter).getControl("helpcontent");
        String[] paragraphs = helpContent.getText().split("</p>\n");
        assertEquals(25, paragraphs.length);
        assertTrue(paragraphs[0].startsWith("<p>1、内容要求注意事项"));
        assertEquals("<p>总输出字数在300字以内", paragraphs[24]);
    }
}
