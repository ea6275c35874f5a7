/*
 * Builds a dialog that splits report-period settings into collapsible groups and hosts an embedded
 * input form in each group. It then gathers the rows of those forms into one JSON result for the
 * parent view. When new data is created, preGroupByTable reads the periodRequire parameter and the
 * parent's cached period_json. It adds one panel per group to contentpanel and opens a child form
 * inside it, seeded with saved rows or a fresh table list. The page cache links the two phases: it
 * holds each group's display name under its lowercased key, plus the child page ids. On OK, click
 * validates every child row and either shows the errors or returns period_json to the parent.
 */
package kd.fi.fgptas.formplugin.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class ReportPeriodFormPlugin extends AbstractFormPlugin {
    /**
     * Key of the confirm button; registerListener subscribes to it, and click reacts only to this
     * key.
     */
    private static final String BTN_OK = "btnok";

    /**
     * Used only when getHashKey fails in preGroupByTable.
     */
    private static final Log log = LogFactory.getLog(ReportPeriodFormPlugin.class);
    /**
     * Passed to every child form's close callback so closes route back to this plugin under one
     * action id.
     */
    private static final String CLOSE_CALLBACK_KEY = "ReportPeriodCloseCallBack";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click would not be called for the OK button.
        addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        // Other clicked controls only reach the superclass handler.
        if (BTN_OK.equals(key)) {
            String childPageId = getPageCache().get("childPageId");
            // childPageId holds the List.toString() form written by preGroupByTable, such as
            // "[id1, id2]". Stripping the brackets, splitting on commas and trimming gives back
            // the child page ids. An empty list "[]" gives no ids.
            List<String> list = null == childPageId ? new ArrayList<>() : Arrays.stream(childPageId.replace("[", "").replace("]", "").split(","))
                    .map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
            if (null != list && list.size() > 0) {
                JSONObject periodJson = new JSONObject();
                StringBuilder noConfigTable = new StringBuilder();
                for (String id : list) {
                    // Each id must still belong to a live child view of this page, because ids are
                    // not rechecked before use.
                    IFormView view = getView().getView(id);
                    // preGroupByTable caches the group name and reads saved JSON under the
                    // lowercased key, so the target key is lowercased here too.
                    String targetKey = view.getFormShowParameter().getOpenStyle().getTargetKey().toLowerCase();
                    // A group whose child has no rows is skipped entirely, so it adds no key to
                    // the result and raises no error.
                    DynamicObjectCollection entryentity = view.getModel().getEntryEntity("entryentity");
                    if (null == entryentity || entryentity.size() <= 0) {
                        continue;
                    }
                    DynamicObject dynamicObject = entryentity.get(0);
                    // The first row alone decides the layout for the whole group: rows with a
                    // modelnum property use the hb_ field names and need scenario and year, and
                    // all other rows use datatable and period.
                    boolean isHBkey = dynamicObject.containsProperty("modelnum");
                    String datatableKey = isHBkey ? "hb_datatable" : "datatable";
                    String periodKey = isHBkey ? "hb_period" : "period";
                    JSONArray jsonArray = new JSONArray();
                    List<JSONObject> valueList = new ArrayList<>(entryentity.size());
                    // errorMsg collects the messages of one row, while finalMsg collects the
                    // messages of the whole group.
                    String errorMsg = "";
                    String finalMsg = "";
                    // j counts from 1 so that row numbers in messages match what the user sees;
                    // the row itself is read at j - 1.
                    for (int j = 1; j < entryentity.size() + 1; j++) {
                        errorMsg = "";
                        DynamicObject entity = entryentity.get(j - 1);
                        // Missing-field names are chained into errorMsg. The first one found has
                        // no separator, and later ones are joined with the enumeration comma, e.g.
                        // "scenario field、fiscal year field、period field" when all three are
                        // blank.
                        if (isHBkey && (null == entity.get("hb_scenario") || StringUtils.isEmpty(entity.getString("hb_scenario")))) {
                            errorMsg = String.format(ResManager.loadKDString("%s情景字段",
                                    "ReportPeriodFormPlugin_0",
                                    "fi-fgptas-formplugin"), errorMsg);
                        }
                        if (isHBkey && (null == entity.get("hb_year") || StringUtils.isEmpty(entity.getString("hb_year")))) {
                            errorMsg = StringUtils.isNotEmpty(errorMsg) ? String.format(ResManager.loadKDString("%s、财年字段",
                                    "ReportPeriodFormPlugin_1",
                                    "fi-fgptas-formplugin"), errorMsg) : String.format(ResManager.loadKDString("%s财年字段",
                                    "ReportPeriodFormPlugin_2",
                                    "fi-fgptas-formplugin"), errorMsg);
                        }
                        // A period value whose string form is "[]" counts as empty, just like null
                        // or "".
                        if (null == entity.get(periodKey) || StringUtils.isEmpty(entity.getString(periodKey).replace("[]", ""))) {
                            errorMsg = StringUtils.isNotEmpty(errorMsg) ? String.format(ResManager.loadKDString("%s、期间字段",
                                    "ReportPeriodFormPlugin_3",
                                    "fi-fgptas-formplugin"), errorMsg) : String.format(ResManager.loadKDString("%s期间字段",
                                    "ReportPeriodFormPlugin_4",
                                    "fi-fgptas-formplugin"), errorMsg);
                        }
                        // Only rows with no missing field reach the duplicate check. Rows with
                        // gaps get the not-filled message in the else branch instead.
                        if (!StringUtils.isNotEmpty(errorMsg)) {
                            if (isHBkey) {
                                Boolean isRepeat = Boolean.FALSE;
                                // A row is compared only with earlier rows that were accepted. It
                                // is a duplicate when one of those rows already contains all its
                                // tables and periods with the same scenario and year. E.g. row 1
                                // tables [10,11], periods [1,2] and row 2 tables [10], periods
                                // [2], same scenario and year, flags row 2. Row 2 with tables
                                // [10,12] would pass.
                                for (JSONObject jsonObject : valueList) {
                                    boolean containsAllTable = jsonObject.getJSONArray("hb_datatable").containsAll(entity
                                            .getDynamicObjectCollection("hb_datatable").stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    boolean containsScenario = jsonObject.getJSONArray("hb_scenario").contains(entity
                                            .getDynamicObject("hb_scenario").getLong("id"));
                                    boolean containsYear = jsonObject.getJSONArray("hb_year").contains(entity
                                            .getDynamicObject("hb_year").getLong("id"));
                                    boolean containsAllPeriod = jsonObject.getJSONArray(periodKey).containsAll(entity
                                            .getDynamicObjectCollection(periodKey).stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    if (containsAllTable && containsScenario && containsYear && containsAllPeriod) {
                                        isRepeat = Boolean.TRUE;
                                        break;
                                    }
                                }
                                if (isRepeat) {
                                    errorMsg = String.format(ResManager.loadKDString("第%s行配置报告期间信息已重复；",
                                            "ReportPeriodFormPlugin_6",
                                            "fi-fgptas-formplugin"), j);
                                } else {
                                    // The accepted row is kept in id-only form, so later rows can
                                    // be tested against it with contains and containsAll.
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray tableArray = new JSONArray();
                                    tableArray.addAll(entity.getDynamicObjectCollection("hb_datatable").stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    jsonObject.put("hb_datatable", tableArray);
                                    JSONArray scenarioArray = new JSONArray();
                                    scenarioArray.add(entity.getDynamicObject("hb_scenario").getLong("id"));
                                    jsonObject.put("hb_scenario", scenarioArray);
                                    JSONArray yearArray = new JSONArray();
                                    yearArray.add(entity.getDynamicObject("hb_year").getLong("id"));
                                    jsonObject.put("hb_year", yearArray);
                                    JSONArray periodArray = new JSONArray();
                                    periodArray.addAll(entity.getDynamicObjectCollection(periodKey).stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    jsonObject.put(periodKey, periodArray);
                                    valueList.add(jsonObject);
                                }
                            } else {
                                Boolean isRepeat = Boolean.FALSE;
                                for (JSONObject jsonObject : valueList) {
                                    Boolean containsAllTable = jsonObject.getJSONArray("datatable").containsAll(entity
                                            .getDynamicObjectCollection("datatable").stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    // Plain rows compare their period as one whole string, and
                                    // their tables by containment as above.
                                    Boolean containsAllPeriod = jsonObject.getJSONArray(periodKey).contains(entity.getString(periodKey));
                                    if (containsAllTable && containsAllPeriod) {
                                        isRepeat = Boolean.TRUE;
                                        break;
                                    }
                                }
                                if (isRepeat) {
                                    errorMsg = String.format(ResManager.loadKDString("第%s行配置报告期间信息已重复；",
                                            "ReportPeriodFormPlugin_6",
                                            "fi-fgptas-formplugin"), j);
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray tableArray = new JSONArray();
                                    tableArray.addAll(entity.getDynamicObjectCollection("datatable").stream()
                                            .map(e -> e.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                                    jsonObject.put("datatable", tableArray);
                                    JSONArray periodArray = new JSONArray();
                                    String periodString = entity.getString(periodKey);
                                    periodArray.add(periodString);
                                    jsonObject.put(periodKey, periodArray);
                                    valueList.add(jsonObject);
                                }
                            }
                        } else {
                            // The row number and the chained field names fill the template. Each
                            // message ends with the full-width semicolon that the group step below
                            // relies on.
                            errorMsg = String.format(ResManager.loadKDString("第%1$s行%2$s未填写，请补充完成；\n",
                                    "ReportPeriodFormPlugin_5",
                                    "fi-fgptas-formplugin"), j, errorMsg);
                        }
                        // Row messages are concatenated in row order, so a group may report
                        // several rows.
                        finalMsg += errorMsg;
                    }
                    if (StringUtils.isNotEmpty(finalMsg)) {
                        // The last full-width semicolon and anything after it is replaced by a
                        // full stop and newline. E.g. "...请补充完成；\n" ends as "...请补充完成。\n".
                        int index = finalMsg.lastIndexOf("；");
                        finalMsg = finalMsg.substring(0, index) + "。\n";
                        // The group name was cached by preGroupByTable under this same lowercased
                        // key.
                        String groupName = getView().getPageCache().get(targetKey);
                        noConfigTable.append(groupName).append(ResManager.loadKDString("分组：\n",
                                "ReportPeriodFormPlugin_7",
                                "fi-fgptas-formplugin")).append(finalMsg).append('\n');
                    }
                    // noConfigTable spans all groups. Once any group has failed, later groups are
                    // still validated, so their errors are reported, but their JSON is no longer
                    // built.
                    if (StringUtils.isNotEmpty(noConfigTable.toString())) {
                        continue;
                    }
                    // The output is built from every row as entered, not from the id-only copies
                    // used for duplicate checks.
                    for (DynamicObject entity : entryentity) {
                        JSONObject jsonObject = new JSONObject();
                        if (isHBkey) {
                            // datatableKey is hb_datatable in this branch. A missing scenario,
                            // year or period is stored as JSON null.
                            jsonObject.put("hb_datatable", entity.getDynamicObjectCollection(datatableKey).stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                            jsonObject.put("hb_scenario", null == entity.getDynamicObject("hb_scenario") ? null : entity.getDynamicObject("hb_scenario").getLong("id"));
                            jsonObject.put("hb_year", null == entity.getDynamicObject("hb_year") ? null : entity.getDynamicObject("hb_year").getLong("id"));
                            jsonObject.put("hb_period", null == entity.get("hb_period") ? null : entity.getDynamicObjectCollection("hb_period").stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                        } else {
                            jsonObject.put("datatable", entity.getDynamicObjectCollection(datatableKey).stream().map(data -> data.getDynamicObject(1).getLong("id")).collect(Collectors.toList()));
                            // Plain rows keep period as its string form and copy period_value
                            // unchanged.
                            jsonObject.put("period", entity.getString("period"));
                            jsonObject.put("period_value", entity.get("period_value"));
                        }
                        jsonArray.add(jsonObject);
                    }
                    // Each group is keyed by its lowercased target key, the same key that
                    // preGroupByTable looks up in the saved period_json to restore a group.
                    periodJson.put(targetKey, jsonArray);
                }
                // Nothing is returned while any group has an error; the dialog stays open and
                // shows all group messages in one tip.
                if (StringUtils.isNotEmpty(noConfigTable.toString())) {
                    this.getView().showTipNotification(noConfigTable.toString());
                } else {
                    // Sized for its single period_json entry.
                    Map<String, String> reData = new HashMap<>(1);
                    reData.put("period_json", periodJson.toJSONString());
                    this.getView().returnDataToParent(reData);
                    this.getView().close();
                }
            } else {
                // Reached when no child page ids are cached, which includes a page cache that has
                // been lost.
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败，页面信息已失效，请刷新重试。",
                        "ReportPeriodFormPlugin_8",
                        "fi-fgptas-formplugin"));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    private void preGroupByTable() {
        // 传进来的json字符串
        JSONObject periodJson = JSONObject.parseObject(this.getView().getParentView().getPageCache().get("period_json"));
        // Element 0 maps model numbers to group settings and element 1 maps field keys to group
        // settings. Both elements are read, so the list needs at least two entries.
        List<Map<String, Map<String, Object>>> periodRequire = (List<Map<String, Map<String, Object>>>)
                this.getView().getFormShowParameter().getCustomParam("periodRequire");
        if (null == periodRequire) {
            // Without the parameter there is nothing to show, so the dialog closes at once.
            this.getView().close();
            return;
        }
        Map<String, Map<String, Object>> hbPeriodMap =
                periodRequire.get(0);

        List<String> pageIdList = new ArrayList<>();
        if (null != hbPeriodMap) {
            Set<Map.Entry<String, Map<String, Object>>> entries = hbPeriodMap.entrySet();
            if (null != entries && entries.size() > 0) {
                for (Map.Entry<String, Map<String, Object>> entry : entries) {
                    Map<String, Object> hbPeriod = entry.getValue();
                    // Each group's settings carry a tableId list of table ids and a display name.
                    List<Long> tableid = (List<Long>) hbPeriod.get("tableId");
                    String name = hbPeriod.get("name").toString();
                    String modelNum = entry.getKey();
                    // The model is looked up by its number. If the number is empty or matches no
                    // model, the parent shows a tip and this dialog closes. Panels already added
                    // for earlier models are abandoned.
                    DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_model", "id", new QFilter("number", "=", modelNum).toArray());
                    if (StringUtils.isEmpty(modelNum) || null == model) {
                        this.getView().getParentView().showTipNotification(String.format(ResManager.loadKDString("%s的体系不存在。",
                                "ReportPeriodFormPlugin_9",
                                "fi-fgptas-formplugin"), name));
                        this.getView().close();
                        return;
                    }
                    // The panel key and the child's target key are both modelNum, so the child
                    // form renders inside this panel.
                    FlexPanelAp flex = this.createFlex(modelNum, new LocaleString(name));
                    Container contentpanel = this.getControl("contentpanel");
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(flex.createControl());
                    contentpanel.addControls(list);
                    FormShowParameter showParameter = this.createFormShowParameter(modelNum, "fgptas_period_hb_input");
                    // click reads this name back by the lowercased target key to label the group's
                    // error messages.
                    getView().getPageCache().put(modelNum.toLowerCase(), name);
                    //给页面回显的数据
                    if (null != periodJson) {
                        // Saved rows are looked up under the same lowercased key that click
                        // writes.
                        JSONArray jsonArray = periodJson.getJSONArray(modelNum.toLowerCase());
                        if (null == jsonArray) {
                            showParameter.setCustomParam("hb_datatable", tableid);
                        } else {
                            List<Long> tempList = new ArrayList<>();
                            for (Object obj : jsonArray) {
                                JSONObject jsonObject = (JSONObject) obj;
                                List<Long> datatableIds = (List<Long>) jsonObject.get("hb_datatable");
                                tempList.addAll(datatableIds);
                            }
                            //配置的表单没有修改过时回显保存的期间，否则按新的表单回显
                            if (tempList.containsAll(tableid) && tableid.containsAll(tempList)) {
                                showParameter.setCustomParam("hb_table_array", jsonArray);
                            } else {
                                showParameter.setCustomParam("hb_datatable", tableid);
                            }
                        }
                    }
                    showParameter.setCustomParam("modelNum", modelNum);
                    // The current table ids are always passed as the selection filter, whether
                    // saved rows are restored or not.
                    showParameter.setCustomParam("hb_table_fielter", tableid.toArray());
                    this.getView().showForm(showParameter);
                    pageIdList.add(showParameter.getPageId());
                }
            }
        }

        Map<String, Map<String, Object>> tableMap = periodRequire.get(1);
        Set<Map.Entry<String, Map<String, Object>>> entries = tableMap.entrySet();
        if (null != entries && entries.size() > 0) {
            for (Map.Entry<String, Map<String, Object>> entry : entries) {
                String hashKey = null;
                try {
                    // Hashing gives the field key a deterministic panel and cache key, so a group
                    // maps to the same saved JSON entry each time the dialog opens.
                    hashKey = this.getHashKey(entry.getKey());
                } catch (NoSuchAlgorithmException e) {
                    // Java platforms are required to provide SHA-256. If it is still unavailable,
                    // only this group is skipped and the loop goes on.
                    log.error("财务报告期间字段分组加密失败");
                    continue;
                }
                Map<String, Object> map = entry.getValue();
                List<Long> tableid = (List<Long>) map.get("tableId");
                String name = (String) map.get("name");
                String fieldType = (String) map.get("fieldType");
                FlexPanelAp flex = this.createFlex(hashKey, new LocaleString(name));
                Container contentpanel = this.getControl("contentpanel");
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(flex.createControl());
                contentpanel.addControls(list);
                FormShowParameter showParameter = this.createFormShowParameter(hashKey, "fgptas_period_input");
                getView().getPageCache().put(hashKey, name);
                //给页面回显的数据
                if (null != periodJson) {
                    JSONArray jsonArray = periodJson.getJSONArray(hashKey);
                    if (null == jsonArray) {
                        showParameter.setCustomParam("datatable", tableid);
                    } else {
                        List<Long> tempList = new ArrayList<>();
                        for (Object obj : jsonArray) {
                            JSONObject jsonObject = (JSONObject) obj;
                            List<Long> datatableIds = (List<Long>) jsonObject.get("datatable");
                            tempList.addAll(datatableIds);
                        }
                        //配置的表单没有修改过时回显保存的期间，否则按新的表单回显
                        if (tempList.containsAll(tableid) && tableid.containsAll(tempList)) {
                            showParameter.setCustomParam("table_array", jsonArray);
                        } else {
                            showParameter.setCustomParam("datatable", tableid.toArray());
                        }
                    }
                }
                // Plain groups also pass their field type and the raw, unhashed field key to the
                // child form.
                showParameter.setCustomParam("table_fielter", tableid.toArray());
                showParameter.setCustomParam("period_type", fieldType);
                showParameter.setCustomParam("period_property", entry.getKey());
                this.getView().showForm(showParameter);
                pageIdList.add(showParameter.getPageId());
            }
        }
        // Ids are stored in show order as List.toString(), e.g. "[a, b]"; click parses this form.
        getPageCache().put("childPageId", pageIdList.toString());

    }

    /**
     * A SHA-256 digest is 32 bytes. URL-safe Base64 without padding turns it into 43 characters,
     * which are then lowercased so they match the lowercasing of target keys in click.
     */
    private String getHashKey(String key) throws NoSuchAlgorithmException {
        // 创建 SHA-256 哈希对象
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // 计算哈希值
        byte[] hashBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
        // 自定义 Base64 编码器，支持 URL 和文件名安全字符集
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        // 对哈希结果进行编码并转为小写
        return encoder.encodeToString(hashBytes).toLowerCase();
    }

    /**
     * 分组
     *
     * @param key  绑定的控件的key,也是呈现页面的id
     * @param name 控件名称
     * @return 分组面板
     */
    private FlexPanelAp createFlex(String key, LocaleString name) {
        // Every group panel gets the same styling and stays collapsible; only its key and caption
        // differ.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setFontSize(12);
        flexPanelAp.setHeight(new LocaleString("100%"));
        flexPanelAp.setOverflow("visible");
        flexPanelAp.setName(name);
        flexPanelAp.setCollapsible(Boolean.TRUE);
        return flexPanelAp;
    }

    /**
     * 打开子页面
     *
     * @param targetKey 加载页面的id
     * @param formId    呈现页面的id
     * @return formShowParameter 页面展示参数
     */
    private FormShowParameter createFormShowParameter(String targetKey, String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // InContainer with a target key makes the child render inside the panel whose key equals
        // targetKey, instead of in a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Children open editable so users can change their rows before OK collects them.
        showParameter.setStatus(OperationStatus.EDIT);
        CloseCallBack closeCallBack = new CloseCallBack(getPluginName(), CLOSE_CALLBACK_KEY);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        return showParameter;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Group panels and child forms are built once, when the dialog's data is first created.
        // click depends on the childPageId and group names cached here.
        preGroupByTable();
    }
}
