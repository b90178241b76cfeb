/*
 * Adapts the change's AlterComment object to the shared comment statement base, passing the new
 * comment text and whether to unset it.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCommentStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableCommentStatement extends AbstractAlterTableCommentStatement {

    public AlterSnowflakeStandardTableCommentStatement(String catalogName, String schemaName, String tableName,
                                         boolean ifExists,
                                         AlterSnowflakeStandardTableChange.AlterComment alterComment) {
        // Boolean.TRUE.equals turns a missing unset flag into false, so only an explicit true
        // requests unsetting.
        super(catalogName, schemaName, tableName, ifExists, alterComment.getNewComment(),
                Boolean.TRUE.equals(alterComment.getUnsetComment()));
    }
}
