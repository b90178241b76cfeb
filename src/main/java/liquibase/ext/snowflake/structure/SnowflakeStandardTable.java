package liquibase.ext.snowflake.structure;

import java.util.List;

import liquibase.structure.core.Table;

/**
 * A standard (permanent, transient or temporary) Snowflake table. It is a host Table, so the
 * host's own table, column and key generators step aside for the Snowflake ones.
 */
public class SnowflakeStandardTable extends Table implements SnowflakeTableProperties {

    public void setRetentionTime(Integer retentionTime) {
        setAttribute("retentionTime", retentionTime);
    }

    public void setChangeTracking(Boolean changeTracking) {
        setAttribute("changeTracking", changeTracking);
    }

    public void setSearchOptimization(Boolean searchOptimization) {
        setAttribute("searchOptimization", searchOptimization);
    }

    public void setIsExternal(Boolean isExternal) {
        setAttribute("isExternal", isExternal);
    }

    public void setEnableSchemaEvolution(Boolean enableSchemaEvolution) {
        setAttribute("enableSchemaEvolution", enableSchemaEvolution);
    }

    public void setTemporary(Boolean temporary) {
        setAttribute("temporary", temporary);
    }

    /**
     * KNOWN when the contacts could be read, UNKNOWN when the role cannot see them, so a diff does
     * not take unreadable contacts for none.
     */
    public void setContactsState(String contactsState) {
        setAttribute("contactsState", contactsState);
    }

    /**
     * Keyed by purpose; a table has one contact per purpose.
     */
    public void setContact(String purpose, String contactName) {
        ObjectAttributes.put(this, "contacts", purpose, contactName);
    }

    public SnowflakePrimaryKey getPrimaryKey() {
        return getAttribute("primaryKey", SnowflakePrimaryKey.class);
    }

    public void setPrimaryKey(SnowflakePrimaryKey primaryKey) {
        setAttribute("primaryKey", primaryKey);
    }

    /**
     * Null while the table has none.
     */
    @SuppressWarnings("unchecked")
    public List<SnowflakeForeignKey> getForeignKeys() {
        return getAttribute("foreignKeys", List.class);
    }

    public void addForeignKey(SnowflakeForeignKey foreignKey) {
        ObjectAttributes.add(this, "foreignKeys", foreignKey);
    }
}
