package liquibase.ext.snowflake.structure;

import java.util.List;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

/**
 * A foreign key of a standard table. The referenced side is held by name, since it may lie in a
 * database or schema the snapshot does not cover.
 */
public class SnowflakeForeignKey extends AbstractDatabaseObject {

    private SnowflakeStandardTable getForeignKeyTable() {
        return getAttribute("foreignKeyTable", SnowflakeStandardTable.class);
    }

    public void setForeignKeyTable(SnowflakeStandardTable foreignKeyTable) {
        setAttribute("foreignKeyTable", foreignKeyTable);
    }

    public String getForeignKeyTableName() {
        return getForeignKeyTable() == null ? null : getForeignKeyTable().getName();
    }

    /**
     * The key lives in its table's schema.
     */
    @Override
    public Schema getSchema() {
        return getForeignKeyTable() == null ? null : getForeignKeyTable().getSchema();
    }

    /**
     * Its own table, which the dependency parser orders after the referenced one.
     */
    @Override
    public DatabaseObject[] getContainingObjects() {
        return getForeignKeyTable() == null ? null : new DatabaseObject[] {getForeignKeyTable()};
    }

    public List<String> getForeignKeyColumns() {
        return getColumns("foreignKeyColumns");
    }

    /**
     * Appends, as MapWrapper.setEntry does: each row of a key over several columns adds its own.
     */
    public void setForeignKeyColumn(String columnName) {
        ObjectAttributes.add(this, "foreignKeyColumns", columnName);
    }

    public String getPrimaryKeyDatabase() {
        return getAttribute("primaryKeyDatabase", String.class);
    }

    public void setPrimaryKeyDatabase(String primaryKeyDatabase) {
        setAttribute("primaryKeyDatabase", primaryKeyDatabase);
    }

    public String getPrimaryKeySchema() {
        return getAttribute("primaryKeySchema", String.class);
    }

    public void setPrimaryKeySchema(String primaryKeySchema) {
        setAttribute("primaryKeySchema", primaryKeySchema);
    }

    public String getPrimaryKeyTable() {
        return getAttribute("primaryKeyTable", String.class);
    }

    public void setPrimaryKeyTable(String primaryKeyTable) {
        setAttribute("primaryKeyTable", primaryKeyTable);
    }

    public List<String> getPrimaryKeyColumns() {
        return getColumns("primaryKeyColumns");
    }

    public void addPrimaryKeyColumn(String columnName) {
        ObjectAttributes.add(this, "primaryKeyColumns", columnName);
    }

    /**
     * Empty, not null, while no column is known.
     */
    @SuppressWarnings("unchecked")
    private List<String> getColumns(String attribute) {
        List<String> columns = getAttribute(attribute, List.class);
        return columns == null ? List.of() : columns;
    }
}
