/*
 * Stand-in for the host form platform: a page's data, its entry entities. A row that the host adds
 * has every field of its entry, null until set.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel {
    private final Map<String, List<String>> entryFields = new HashMap<>();
    private final Map<String, DynamicObjectCollection> entryEntities = new HashMap<>();

    public DynamicObjectCollection getEntryEntity(String name) {
        return entryEntities.get(name);
    }

    void createEntryEntity(String name, List<String> fields) {
        entryFields.put(name, fields);
        entryEntities.put(name, new DynamicObjectCollection());
    }

    /**
     * Adds a row to the entry entity, as a user does, and gives it back to be filled.
     */
    public DynamicObject addEntryRow(String name) {
        DynamicObject row = new DynamicObject();
        for (String field : entryFields.get(name)) {
            row.set(field, null);
        }
        entryEntities.get(name).add(row);
        return row;
    }
}
