/*
 * Stand-in for the host form platform: the host's form page, the one IFormView here. Opening a page
 * reads the layout of its form id from forms/<form id>.json, if there is one, creates its controls,
 * an empty collection per entry entity and its plug-in, binds the plug-in and raises its events.
 * Notifications, the data returned to the parent and the closed state are kept for the host to show.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final FormView parentView;
    private final DataModel model = new DataModel();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, FormView> childViews = new LinkedHashMap<>();
    private String tipNotification;
    private String errorNotification;
    private Object returnData;
    private boolean closed;

    private FormView(FormShowParameter formShowParameter, FormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
    }

    /**
     * Opens a top page.
     */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    private static FormView open(FormShowParameter parameter, FormView parentView) {
        FormView view = new FormView(parameter, parentView);
        JSONObject layout = readLayout(parameter.getFormId());
        if (null == layout) {
            return view;
        }
        try {
            for (Map.Entry<String, Object> control : layout.getJSONObject("controls").entrySet()) {
                Control created = (Control) Class.forName(control.getValue().toString()).getDeclaredConstructor().newInstance();
                created.setKey(control.getKey());
                view.controls.put(control.getKey().toLowerCase(), created);
            }
            for (Map.Entry<String, Object> entry : layout.getJSONObject("entries").entrySet()) {
                view.model.createEntryEntity(entry.getKey(), ((JSONArray) entry.getValue()).toJavaList(String.class));
            }
            String pluginName = layout.getString("plugin");
            if (null != pluginName) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginName).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                EventObject event = new EventObject(view);
                plugin.registerListener(event);
                plugin.afterCreateNewData(event);
                plugin.beforeBindData(event);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("layout of " + parameter.getFormId() + " names a missing class", e);
        }
        return view;
    }

    private static JSONObject readLayout(String formId) {
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json")) {
            if (null == in) {
                return null;
            }
            JSONObject layout = JSON.parseObject(in, JSONObject.class);
            layout.putIfAbsent("controls", new JSONObject());
            layout.putIfAbsent("entries", new JSONObject());
            return layout;
        } catch (IOException e) {
            throw new IllegalStateException("layout of " + formId + " cannot be read", e);
        }
    }

    @Override
    public IFormView getView(String pageId) {
        return childViews.get(pageId);
    }

    /**
     * The child pages opened through showForm, in the order they were opened.
     */
    public Collection<FormView> getChildViews() {
        return new ArrayList<>(childViews.values());
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key.toLowerCase());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        childViews.put(parameter.getPageId(), open(parameter, this));
    }

    @Override
    public void showTipNotification(String message) {
        tipNotification = message;
    }

    public String getTipNotification() {
        return tipNotification;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotification = message;
    }

    public String getErrorNotification() {
        return errorNotification;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
