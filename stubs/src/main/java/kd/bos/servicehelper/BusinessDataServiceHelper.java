/*
 * Stand-in for the host form platform: the data service, over rows that the host holds in memory.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    /**
     * Holds a row of the entity, for the host's part.
     */
    public static synchronized void save(String entityName, DynamicObject row) {
        ROWS.computeIfAbsent(entityName, name -> new ArrayList<>()).add(row);
    }

    /**
     * The first row of the entity that meets every filter, else null. Rows are given whole.
     */
    public static synchronized DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        for (DynamicObject row : ROWS.getOrDefault(entityName, new ArrayList<>())) {
            boolean meetsAll = true;
            for (QFilter filter : filters) {
                meetsAll = meetsAll && filter.test(row);
            }
            if (meetsAll) {
                // Returns the held row itself, not a fresh load from the database.
                return row;
            }
        }
        return null;
    }
}
