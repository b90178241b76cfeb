// Stand-in for the host framework (not the host's code): one row of JDBC metadata, kept after
// its result set is closed.
package liquibase.snapshot;

import java.util.HashMap;
import java.util.Map;

public class CachedRow {

    private final Map<String, Object> row;

    public CachedRow(Map<String, ?> row) {
        this.row = new HashMap<>(row);
    }

    public String getString(String columnName) {
        Object value = row.get(columnName);
        return value == null ? null : value.toString();
    }

    /**
     * Null where the column is SQL NULL.
     */
    public Integer getInt(String columnName) {
        Object value = row.get(columnName);
        if (value == null) {
            return null;
        }
        return value instanceof Number number ? number.intValue() : Integer.valueOf(value.toString().trim());
    }

    public void set(String columnName, Object value) {
        row.put(columnName, value);
    }
}
