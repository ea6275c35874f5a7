/*
 * Fills a rich text help field with fixed, localized guidance when the form creates new data. The
 * help rows are loaded once per plugin instance through ResManager. afterCreateNewData then has
 * getHelpContent join them into HTML paragraphs and writes the result to the editor bound to the
 * helpcontent key. Nothing is read back from the form, so the text shown depends only on the row
 * list and its order.
 */
package kd.fi.fgptas.formplugin.report;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Form plugin whose only behavior is populating the help editor after new data is created; its
 * only state is the row list.
 */
public class UrgeSchemeHelpFormPlugin extends AbstractFormPlugin {
    private static final String FORM_CORE = "fgptas_helpdetail";
    /**
     * Must match the key of the RichTextEditor control on the form, since getControl looks the
     * editor up by this key.
     */
    private static final String KEY_HELP_CONTENT = "helpcontent";
    /**
     * Rows are rendered in list order, each becoming one paragraph. Every row but the last already
     * ends with a newline, and the lone "\n" row renders as a blank spacer paragraph between the
     * two help sections. Each loadKDString call takes the default text, a resource key and the
     * project name, so translations are looked up per key and each key must stay unique.
     */
    private List<String> HELP_ROWS = Arrays.asList(
            ResManager.loadKDString("1、内容要求注意事项：\n", "UrgeSchemeHelpFormPlugin_0", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString(" 阐述本段报告正文要分析的核心内容，分析要使用的数据统一在“数据来源”处维护，数据会在报告 生成时动态获取，获取后的数据会作为变量自动拼接到内容要求最下面。\n", "UrgeSchemeHelpFormPlugin_1", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("（若在分析内容中有特指数据需要，可用DATA1代指。）\n", "UrgeSchemeHelpFormPlugin_2", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("内容要求建议按照如下阐述：\n", "UrgeSchemeHelpFormPlugin_3", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("1、	一句话概括本段正文要分析的内容，涵盖输入、分析过程、输出。\n", "UrgeSchemeHelpFormPlugin_4", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("2、	列示具体输入信息与分析过程步骤\n", "UrgeSchemeHelpFormPlugin_5", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("3、	明确输出内容的具体格式、字数要求、语气要求等\n", "UrgeSchemeHelpFormPlugin_6", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("4、	其余一些补充说明\n", "UrgeSchemeHelpFormPlugin_7", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("5、	可以适当提供一些分析示例，便于模型理解\n", "UrgeSchemeHelpFormPlugin_8", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("注意事项：\n", "UrgeSchemeHelpFormPlugin_9", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("①	编写明确和具体的指令，明确不等于简短，更长的提示提供了更多的清晰度和上下文，可以输出更详细和相关的内容； \n", "UrgeSchemeHelpFormPlugin_10", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("②	最关键的信息需要放最前面； \n", "UrgeSchemeHelpFormPlugin_11", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("③	提示词编写不是一蹴而就的，需要不断根据输出内容进行调优。\n", "UrgeSchemeHelpFormPlugin_12", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("\n", "UrgeSchemeHelpFormPlugin_13", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("2、示例：\n", "UrgeSchemeHelpFormPlugin_14", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("#  假设我现在要写一篇盈利能力分析报告，第三部分内容为收入&净利润分析\n", "UrgeSchemeHelpFormPlugin_15", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("#  请基于DATA1内的数据，帮我生成盈利能力分析报告的第三段，可对数据的占比情况进行描述，并结合收入与归母净利润的占比情况进行综合分析（数据单位为亿元）。	\n", "UrgeSchemeHelpFormPlugin_16", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("#  要求：	\n", "UrgeSchemeHelpFormPlugin_17", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("按顺序输出如下内容：	\n", "UrgeSchemeHelpFormPlugin_18", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("1、输出各板块收入与归母净利润表格，这个表格有三列，第一列包括各板块的名字，第二列包括各板块的收入数值，第三列包括各板块的归母净利润数值。\n", "UrgeSchemeHelpFormPlugin_19", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("2、换行分析各板块收入占比，需要计算各板块收入占总额比率，在计算好具体指标之前不要进行到下一步（不要输出这句话）\n", "UrgeSchemeHelpFormPlugin_20", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("3、换行分析各板块归母净利润占比，需要计算各板块归母净利润占总额比率，在计算好具体指标之前不要进行到下一步（不要输出这句话）\n", "UrgeSchemeHelpFormPlugin_21", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("4、换行结合各板块收入与归母净利润进行综合分析，重点关注收入占比大但是归母净利润小的板块，在计算好具体指标之前不要进行到下一步（不要输出这句话）\n", "UrgeSchemeHelpFormPlugin_22", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("5、然后再换行显示其他内容，可适当发挥 （不要输出这句话）\n", "UrgeSchemeHelpFormPlugin_23", "fi-fgptas-formplugin", new Object[0]),
            ResManager.loadKDString("总输出字数在300字以内", "UrgeSchemeHelpFormPlugin_24", "fi-fgptas-formplugin", new Object[0])
    );

    @Override
    public void afterCreateNewData(EventObject e) {
        // The base handler runs before the editor is filled, so the framework's own new-data
        // handling happens first.
        super.afterCreateNewData(e);
        String helpContent = getHelpContent();
        RichTextEditor richTextEditor = this.getControl(KEY_HELP_CONTENT);
        // setText replaces whatever the editor held, so the help text is rewritten each time new
        // data is created.
        richTextEditor.setText(helpContent);
    }

    /**
     * Wraps each help row in a paragraph tag for the rich text editor.
     */
    private String getHelpContent() {
        StringBuilder sb = new StringBuilder();
        for (String s : HELP_ROWS) {
            // A row "2、示例：\n" becomes "<p>2、示例：\n</p>\n". Row text is inserted as-is, so any
            // markup characters in a translation reach the editor as HTML.
            sb.append("<p>").append(s).append("</p>\n");
        }
        return sb.toString();
    }
}
