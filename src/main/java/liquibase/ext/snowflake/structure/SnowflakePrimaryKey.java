package liquibase.ext.snowflake.structure;

import java.util.List;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.core.Schema;

/**
 * The primary key of a standard table, with Snowflake's RELY flag. Its columns are names.
 */
public class SnowflakePrimaryKey extends AbstractDatabaseObject {

    private SnowflakeStandardTable getTable() {
        return getAttribute("table", SnowflakeStandardTable.class);
    }

    public void setTable(SnowflakeStandardTable table) {
        setAttribute("table", table);
    }

    public String getTableName() {
        return getTable() == null ? null : getTable().getName();
    }

    /**
     * The key lives in its table's schema.
     */
    @Override
    public Schema getSchema() {
        return getTable() == null ? null : getTable().getSchema();
    }

    public void addColumn(String columnName) {
        ObjectAttributes.add(this, "columns", columnName);
    }

    /**
     * The columns in key order, as "A, B".
     */
    @SuppressWarnings("unchecked")
    public String getColumnNames() {
        List<String> columns = getAttribute("columns", List.class);
        return columns == null ? null : String.join(", ", columns);
    }

    public Boolean getRely() {
        return getAttribute("rely", Boolean.class);
    }

    public void setRely(Boolean rely) {
        setAttribute("rely", rely);
    }

    public void setComment(String comment) {
        setAttribute("comment", comment);
    }
}
