/*
 * Example that plays the host form platform's part for the three jobs, through the stand-in in
 * stubs/: it opens forms, fills rows as a user would, clicks and prints what the pages hold.
 */
package kd.fi.fgptas.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs the three jobs in order in main, each step reusing the pages and answers of the step
 * before: the help page, then a report parent that opens the period dialog, fills it, clicks OK
 * and opens it again with the returned answers.
 */
public class ReportAssistantExample {
    /**
     * Used three ways that must agree: as the number of the saved bcm_model record, as the key of
     * the consolidation group in openDialog and as each consolidation row's modelnum.
     */
    private static final String MODEL_NUMBER = "HB001";
    /**
     * Key of the field group; the child page opened for it gets a generated target key, not this
     * text.
     */
    private static final String FIELD_KEY = "revenue_period";
    // Record ids are large longs, as the host's are.
    private static final long MODEL_ID = 1900000000000000001L;
    private static final long BALANCE_TABLE_ID = 1900000000000000011L;
    private static final long PROFIT_TABLE_ID = 1900000000000000012L;
    private static final long REVENUE_TABLE_ID = 1900000000000000013L;
    private static final long SCENARIO_ID = 1900000000000000021L;
    private static final long YEAR_ID = 1900000000000000031L;
    private static final long PERIOD_ID = 1900000000000000046L;

    public static void main(String[] args) {
        System.out.println("== 1. Prompt-writing help ==");
        // Opening runs the help form's plug-in events at once, so helpcontent already holds its
        // markup when read below; getControl looks the key up in lower case.
        FormView help = FormView.open(formShowParameter("fgptas_helpdetail"));
        RichTextEditor helpContent = help.getControl("helpcontent");
        System.out.println(helpContent.getText());

        System.out.println("== 2. Opening the report period dialog ==");
        // Saved before the dialog opens, because the dialog looks the consolidation group's model
        // up by its number; with an unknown number it tips the parent and closes itself.
        DynamicObject model = record(MODEL_ID, "合并体系");
        model.set("number", MODEL_NUMBER);
        BusinessDataServiceHelper.save("bcm_model", model);
        FormView parent = FormView.open(formShowParameter("fgptas_report"));
        FormView dialog = openDialog(parent);
        Container contentPanel = dialog.getControl("contentpanel");
        contentPanel.getControls().forEach(panel -> System.out.println("panel: " + panel));
        printChildren(dialog);

        System.out.println("== 3. OK on the dialog ==");
        fillRows(dialog, "本期");
        clickOk(dialog);
        // After an OK that fails its checks the return data stays null, and so does periodJson;
        // after a good one it is a map with the answers as JSON text under period_json.
        Map<?, ?> returnData = (Map<?, ?>) dialog.getReturnData();
        String periodJson = null == returnData ? null : (String) returnData.get("period_json");
        System.out.println("dialog closed: " + dialog.isClosed());

        System.out.println("== 4. Opening again with the saved answers, one period left empty ==");
        // The dialog reads period_json from its parent's cache when it opens and hands the saved
        // rows to its children while each group's table ids still match, as they do here, since
        // openDialog builds the same groups.
        parent.getPageCache().put("period_json", periodJson);
        dialog = openDialog(parent);
        printChildren(dialog);
        // The field row's period is left null, so the tip or error printed by clickOk shows how
        // the dialog reports it.
        fillRows(dialog, null);
        clickOk(dialog);
    }

    private static FormShowParameter formShowParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /**
     * periodRequire is a list of two maps: consolidation groups keyed by model number, then field
     * groups keyed by field key; each group gives its table ids and the name that heads its part
     * of an OK tip, and a field group also its fieldType.
     */
    private static FormView openDialog(FormView parent) {
        Map<String, Object> hbGroup = new HashMap<>();
        hbGroup.put("tableId", Arrays.asList(BALANCE_TABLE_ID, PROFIT_TABLE_ID));
        hbGroup.put("name", "合并报表");
        Map<String, Object> fieldGroup = new HashMap<>();
        fieldGroup.put("tableId", Arrays.asList(REVENUE_TABLE_ID));
        fieldGroup.put("name", "收入分析");
        fieldGroup.put("fieldType", "text");
        Map<String, Map<String, Object>> hbGroups = new LinkedHashMap<>();
        hbGroups.put(MODEL_NUMBER, hbGroup);
        Map<String, Map<String, Object>> fieldGroups = new LinkedHashMap<>();
        fieldGroups.put(FIELD_KEY, fieldGroup);
        List<Map<String, Map<String, Object>>> periodRequire = Arrays.asList(hbGroups, fieldGroups);

        FormShowParameter parameter = formShowParameter("fgptas_report_period");
        parameter.setCustomParam("periodRequire", periodRequire);
        parent.showForm(parameter);
        // showForm opens the dialog and runs its plug-in before returning, so the child pages
        // exist now; getView finds the dialog under the page id this parameter got at creation.
        return (FormView) parent.getView(parameter.getPageId());
    }

    private static void printChildren(FormView dialog) {
        for (FormView child : dialog.getChildViews()) {
            FormShowParameter parameter = child.getFormShowParameter();
            System.out.println("child " + parameter.getFormId() + " in " + parameter.getOpenStyle().getTargetKey()
                    + ": " + JSON.toJSONString(parameter.getCustomParams()));
        }
    }

    /**
     * Adds one row to each child's entry as a user would; a plain row gets the given period text.
     */
    private static void fillRows(FormView dialog, String period) {
        for (FormView child : dialog.getChildViews()) {
            DynamicObject row = child.getModel().addEntryRow("entryentity");
            // A row the host adds already holds every field of its entry as null, so this tells
            // the consolidation form's row from the field form's by the entry's fields, not by
            // whether anything was set.
            if (row.containsProperty("modelnum")) {
                row.set("modelnum", MODEL_NUMBER);
                // Both tables the consolidation group names in openDialog are chosen, so the ids
                // match the group's.
                row.set("hb_datatable", multiSelect(record(BALANCE_TABLE_ID, "资产负债表"), record(PROFIT_TABLE_ID, "利润表")));
                row.set("hb_scenario", record(SCENARIO_ID, "实际"));
                row.set("hb_year", record(YEAR_ID, "FY2026"));
                row.set("hb_period", multiSelect(record(PERIOD_ID, "M06")));
            } else {
                row.set("datatable", multiSelect(record(REVENUE_TABLE_ID, "收入明细表")));
                row.set("period", period);
                row.set("period_value", "2026-06");
            }
        }
    }

    private static void clickOk(FormView dialog) {
        Control ok = dialog.getControl("btnok");
        ok.click();
        // Each of these stays null unless the dialog set it during this click; the dialog opened
        // in step 4 starts with all three null.
        System.out.println("returned to the parent: " + dialog.getReturnData());
        System.out.println("tip: " + dialog.getTipNotification());
        System.out.println("error: " + dialog.getErrorNotification());
    }

    private static DynamicObject record(long id, String name) {
        DynamicObject record = new DynamicObject();
        record.set("id", id);
        record.set("name", name);
        return record;
    }

    /**
     * A multi-select field's value: one row per chosen record, which stands at position 1.
     */
    private static DynamicObjectCollection multiSelect(DynamicObject... records) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : records) {
            DynamicObject row = new DynamicObject();
            // size is read before each add, so seq counts from 1: two records give rows with seq 1
            // and 2.
            row.set("seq", rows.size() + 1);
            row.set("record", record);
            rows.add(row);
        }
        return rows;
    }
}
