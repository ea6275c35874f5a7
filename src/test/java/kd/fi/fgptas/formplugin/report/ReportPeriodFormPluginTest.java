/*
 * Checks the report period dialog's plug-in through its pages: each test opens
 * fgptas_report_period from an fgptas_report parent with periodRequire holding one consolidation
 * group and one field group, fills the two child pages' entry rows, clicks btnok and asserts what
 * the pages hold afterwards. Those are the content panel's controls, the children's target keys
 * and custom parameters, the page cache, the notifications, the returned data and the closed
 * state. A bcm_model record numbered HB001 is saved once for all tests, so that number resolves
 * and NONE does not.
 */
package kd.fi.fgptas.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ReportPeriodFormPluginTest {
    private static final String HB_FORM = "fgptas_period_hb_input";
    private static final String FIELD_FORM = "fgptas_period_input";
    // Record ids are large longs, as the host's are: small ones come back from JSON as Integer.
    private static final long TABLE_A = 1800000000000000001L;
    private static final long TABLE_B = 1800000000000000002L;
    private static final long SCENARIO = 1800000000000000003L;
    private static final long YEAR = 1800000000000000004L;
    private static final long PERIOD = 1800000000000000005L;

    /**
     * JUnit 5 by default makes a new test instance per method, so each test gets its own parent
     * and no tip or cached period_json carries over.
     */
    private final FormView parent = FormView.open(formShowParameter("fgptas_report"));

    /**
     * Static and run once before any test; every test that opens HB001 relies on this record
     * staying findable by its number.
     */
    @BeforeAll
    static void holdModel() {
        DynamicObject model = record(1800000000000000000L);
        model.set("number", "HB001");
        BusinessDataServiceHelper.save("bcm_model", model);
    }

    @Test
    void opensOnePanelAndOneChildPerGroup() {
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        Container contentPanel = dialog.getControl("contentpanel");
        assertEquals(2, contentPanel.getControls().size());
        FormView hbChild = child(dialog, HB_FORM);
        FormView fieldChild = child(dialog, FIELD_FORM);
        assertEquals(2, dialog.getChildViews().size());
        assertEquals("HB001", hbChild.getFormShowParameter().getOpenStyle().getTargetKey());
        // The field child's target key is a generated 43-character key of lowercase letters,
        // digits, underscores and hyphens, not the group key revenue_period.
        assertTrue(fieldChild.getFormShowParameter().getOpenStyle().getTargetKey().matches("[a-z0-9_-]{43}"));
        // The dialog keeps its children's page ids, in opening order, as one text, the list's
        // toString such as "[a, b]"; OK needs it to find the children again.
        assertEquals(Arrays.asList(hbChild.getFormShowParameter().getPageId(), fieldChild.getFormShowParameter().getPageId()).toString(),
                dialog.getPageCache().get("childPageId"));
    }

    @Test
    void passesSavedAnswersBackOnlyWhileTheirTablesMatch() {
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        okWithValidRows(dialog);
        // The returned answers go into the parent's cache, where the next dialog opened from this
        // parent reads them.
        parent.getPageCache().put("period_json", (String) ((Map<?, ?>) dialog.getReturnData()).get("period_json"));

        FormView same = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        assertNotNull(child(same, HB_FORM).getFormShowParameter().getCustomParam("hb_table_array"));
        assertNotNull(child(same, FIELD_FORM).getFormShowParameter().getCustomParam("table_array"));

        // Both table lists change: consolidation from [A] to [A, B] and field from [B] to [A], so
        // neither saved array is passed, while the consolidation child still gets the group's
        // table ids and the field child its datatable.
        FormView changed = openDialog("HB001", Arrays.asList(TABLE_A, TABLE_B), Arrays.asList(TABLE_A));
        assertNull(child(changed, HB_FORM).getFormShowParameter().getCustomParam("hb_table_array"));
        assertEquals(Arrays.asList(TABLE_A, TABLE_B), child(changed, HB_FORM).getFormShowParameter().getCustomParam("hb_datatable"));
        assertNull(child(changed, FIELD_FORM).getFormShowParameter().getCustomParam("table_array"));
        assertNotNull(child(changed, FIELD_FORM).getFormShowParameter().getCustomParam("datatable"));
    }

    @Test
    void tellsTheParentWhenTheModelDoesNotExist() {
        FormView dialog = openDialog("NONE", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        // The tip lands on the parent, since the dialog closes itself.
        assertEquals("合并报表的体系不存在。", parent.getTipNotification());
        assertTrue(dialog.isClosed());
    }

    @Test
    void closesWithoutGroups() {
        FormShowParameter parameter = formShowParameter("fgptas_report_period");
        // No periodRequire at all, so the dialog has no groups and closes as it opens.
        parent.showForm(parameter);
        assertTrue(((FormView) parent.getView(parameter.getPageId())).isClosed());
    }

    @Test
    void okReturnsPeriodJsonKeyedByEachChildsTargetKey() {
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        okWithValidRows(dialog);
        JSONObject periodJson = JSONObject.parseObject((String) ((Map<?, ?>) dialog.getReturnData()).get("period_json"));
        // Consolidation rows are keyed by the model number in lower case, hb001, though that
        // child's target key is HB001, and hb_scenario is kept as the chosen record's id.
        assertEquals(SCENARIO, periodJson.getJSONArray("hb001").getJSONObject(0).getLongValue("hb_scenario"));
        String fieldKey = child(dialog, FIELD_FORM).getFormShowParameter().getOpenStyle().getTargetKey();
        // The field key is read from the child because it is generated when the dialog opens.
        assertEquals("本期", periodJson.getJSONArray(fieldKey).getJSONObject(0).getString("period"));
        assertTrue(dialog.isClosed());
    }

    @Test
    void okListsEveryMissingFieldOfEachConsolidationRowUnderItsGroup() {
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        // A row with every field null: row 1 lacks scenario, year and period, and row 2, filled
        // but for its emptied period, lacks the period; here row 1 ends in "；", row 2, the last,
        // in "。", and a blank line closes the group.
        child(dialog, HB_FORM).getModel().addEntryRow("entryentity");
        // A cleared multi-select period reads back as "[]", which counts as empty.
        addHbRow(dialog, Arrays.asList(TABLE_A), PERIOD).set("hb_period", new DynamicObjectCollection());
        addFieldRow(dialog, "本期");
        clickOk(dialog);
        assertEquals("合并报表分组：\n第1行情景字段、财年字段、期间字段未填写，请补充完成；\n第2行期间字段未填写，请补充完成。\n\n",
                dialog.getTipNotification());
        assertNull(dialog.getReturnData());
        assertFalse(dialog.isClosed());
    }

    @Test
    void okReportsRowsThatRepeatAnEarlierOneInEachGroup() {
        // Row 2 is reported although its tables, [B], differ from row 1's [A, B]; the two share
        // TABLE_B with the same scenario, year and period, while the two field rows are identical,
        // and each group gets its own part of the tip in group order.
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A, TABLE_B), Arrays.asList(TABLE_B));
        addHbRow(dialog, Arrays.asList(TABLE_A, TABLE_B), PERIOD);
        addHbRow(dialog, Arrays.asList(TABLE_B), PERIOD);
        addFieldRow(dialog, "本期");
        addFieldRow(dialog, "本期");
        clickOk(dialog);
        assertEquals("合并报表分组：\n第2行配置报告期间信息已重复。\n\n收入分析分组：\n第2行配置报告期间信息已重复。\n\n",
                dialog.getTipNotification());
        assertNull(dialog.getReturnData());
    }

    @Test
    void okWithLostChildPageIdsShowsAnError() {
        FormView dialog = openDialog("HB001", Arrays.asList(TABLE_A), Arrays.asList(TABLE_B));
        // With the child page ids gone from the cache, OK fails with an error instead of a tip,
        // and nothing is returned.
        dialog.getPageCache().put("childPageId", null);
        clickOk(dialog);
        assertEquals("保存失败，页面信息已失效，请刷新重试。", dialog.getErrorNotification());
        assertNull(dialog.getReturnData());
    }

    private FormView openDialog(String modelNumber, List<Long> hbTables, List<Long> fieldTables) {
        Map<String, Object> hbGroup = new HashMap<>();
        hbGroup.put("tableId", hbTables);
        hbGroup.put("name", "合并报表");
        Map<String, Object> fieldGroup = new HashMap<>();
        fieldGroup.put("tableId", fieldTables);
        fieldGroup.put("name", "收入分析");
        fieldGroup.put("fieldType", "text");
        // Each map holds one group, so a plain HashMap gives the same order a LinkedHashMap would.
        Map<String, Map<String, Object>> hbGroups = new HashMap<>();
        hbGroups.put(modelNumber, hbGroup);
        Map<String, Map<String, Object>> fieldGroups = new HashMap<>();
        fieldGroups.put("revenue_period", fieldGroup);
        FormShowParameter parameter = formShowParameter("fgptas_report_period");
        parameter.setCustomParam("periodRequire", Arrays.asList(hbGroups, fieldGroups));
        // showForm runs the dialog's plug-in before returning, so by the time getView finds it by
        // page id the dialog has opened its children or closed.
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    private static FormShowParameter formShowParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    private static FormView child(FormView dialog, String formId) {
        // Takes the first child with that form id; get() throws NoSuchElementException when the
        // dialog has none.
        return dialog.getChildViews().stream().filter(view -> formId.equals(view.getFormShowParameter().getFormId())).findFirst().get();
    }

    private static DynamicObject addHbRow(FormView dialog, List<Long> tables, long period) {
        // The new row already holds every field of the entry as null; only the fields below are
        // set.
        DynamicObject row = child(dialog, HB_FORM).getModel().addEntryRow("entryentity");
        row.set("modelnum", "HB001");
        row.set("hb_datatable", multiSelect(tables));
        row.set("hb_scenario", record(SCENARIO));
        row.set("hb_year", record(YEAR));
        row.set("hb_period", multiSelect(Arrays.asList(period)));
        return row;
    }

    private static void addFieldRow(FormView dialog, String period) {
        DynamicObject row = child(dialog, FIELD_FORM).getModel().addEntryRow("entryentity");
        // Every field row picks TABLE_B alone, so two rows with the same period text repeat each
        // other.
        row.set("datatable", multiSelect(Arrays.asList(TABLE_B)));
        row.set("period", period);
        row.set("period_value", "2026-06");
    }

    private static void okWithValidRows(FormView dialog) {
        addHbRow(dialog, Arrays.asList(TABLE_A), PERIOD);
        addFieldRow(dialog, "本期");
        clickOk(dialog);
    }

    private static void clickOk(FormView dialog) {
        Control ok = dialog.getControl("btnok");
        ok.click();
    }

    private static DynamicObject record(long id) {
        DynamicObject record = new DynamicObject();
        record.set("id", id);
        return record;
    }

    /**
     * One row per chosen record, which stands at position 1, as the host gives a multi-select field.
     */
    private static DynamicObjectCollection multiSelect(List<Long> ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Long id : ids) {
            DynamicObject row = new DynamicObject();
            row.set("seq", rows.size() + 1);
            row.set("record", record(id));
            rows.add(row);
        }
        return rows;
    }
}
