/*
 * Builds a statement for setting or unsetting a dynamic table's comment by forwarding the table
 * coordinates, the new comment and an unset flag to the shared table-comment base.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCommentStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableCommentStatement extends AbstractAlterTableCommentStatement {

    public AlterSnowflakeDynamicTableCommentStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterComment alterComment) {
        // Boolean.TRUE.equals turns a null unset flag into false, so only an explicit true
        // requests removal, while the new comment itself is passed through unchanged.
        super(catalogName, schemaName, tableName, ifExists, alterComment.getNewComment(), Boolean.TRUE.equals(alterComment.getUnsetComment()));
    }
}
