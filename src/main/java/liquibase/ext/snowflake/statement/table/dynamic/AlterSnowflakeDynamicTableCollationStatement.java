/*
 * Turns a dynamic-table collation change into a statement by forwarding the table coordinates with
 * the new default DDL collation and the unset flag to the shared table-collation base, with no
 * fields or logic of its own.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCollationStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableCollationStatement extends AbstractAlterTableCollationStatement {

    /**
     * Both collation values are forwarded as read, nulls included, and no check between them is
     * made here.
     */
    public AlterSnowflakeDynamicTableCollationStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterCollation alterCollation) {
        super(
                catalogName,
                schemaName,
                tableName,
                ifExists,
                alterCollation.getNewDefaultDdlCollation(),
                alterCollation.getUnsetDefaultDdlCollation()
        );
    }
}
