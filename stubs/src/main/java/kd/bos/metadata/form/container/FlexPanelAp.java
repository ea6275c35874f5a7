/*
 * Stand-in for the host form platform: the layout of a panel built at run time. createControl
 * gives back what was set, in that order.
 */
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FlexPanelAp {
    private final Map<String, Object> settings = new LinkedHashMap<>();

    public void setKey(String key) {
        settings.put("key", key);
    }

    public void setFontSize(int fontSize) {
        settings.put("fontSize", fontSize);
    }

    public void setHeight(LocaleString height) {
        settings.put("height", height);
    }

    public void setOverflow(String overflow) {
        settings.put("overflow", overflow);
    }

    public void setName(LocaleString name) {
        settings.put("name", name);
    }

    public void setCollapsible(Boolean collapsible) {
        settings.put("collapsible", collapsible);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(settings);
    }
}
