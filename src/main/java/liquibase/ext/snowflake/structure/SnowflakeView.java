/*
 * Extends the host View with the Snowflake options a diff compares: the secure and create-mode
 * flags, a row access policy with its columns, and the view's columns, each kept as a named
 * attribute.
 */
package liquibase.ext.snowflake.structure;

import java.util.List;

import liquibase.structure.core.View;

/**
 * A (non-materialized) Snowflake view with the parts of its DDL a diff compares.
 */
public class SnowflakeView extends View {

    public void setComment(String comment) {
        setAttribute("comment", comment);
    }

    public void setSecure(Boolean secure) {
        setAttribute("secure", secure);
    }

    public void setReplaceIfExists(Boolean replaceIfExists) {
        setAttribute("replaceIfExists", replaceIfExists);
    }

    public void setIfNotExists(Boolean ifNotExists) {
        setAttribute("ifNotExists", ifNotExists);
    }

    /**
     * The row access policy's qualified name.
     */
    public void setRowAccessPolicy(String rowAccessPolicy) {
        setAttribute("rowAccessPolicy", rowAccessPolicy);
    }

    public void setRowAccessPolicyColumns(List<String> rowAccessPolicyColumns) {
        setAttribute("rowAccessPolicyColumns", rowAccessPolicyColumns);
    }

    /**
     * Columns collect under the same "columns" attribute name the table classes use, through the
     * shared helper.
     */
    public void addColumn(SnowflakeViewColumn column) {
        ObjectAttributes.add(this, "columns", column);
    }
}
