/*
 * Stand-in for the host form platform: a data row, written from the plug-ins' calls. Its named
 * properties keep the order in which they were set, so a position reads the same property.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Object get(String name) {
        return properties.get(name);
    }

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return null == value ? null : value.toString();
    }

    public long getLong(String name) {
        return ((Number) get(name)).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * The property at this position; a multi-select row holds the chosen record at position 1.
     */
    public DynamicObject getDynamicObject(int index) {
        return (DynamicObject) new ArrayList<>(properties.values()).get(index);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
