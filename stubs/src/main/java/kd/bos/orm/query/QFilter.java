/*
 * Stand-in for the host form platform: one condition on a property of a row. The plug-ins compare
 * with "=" alone, so no other compare matches a row.
 */
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        return "=".equals(compare) && Objects.equals(row.get(property), value);
    }
}
