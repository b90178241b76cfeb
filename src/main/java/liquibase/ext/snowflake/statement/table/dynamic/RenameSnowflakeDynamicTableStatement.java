/*
 * Turns a dynamic-table rename change into a statement by forwarding the current table
 * coordinates, ifExists, and the new name with a new catalog and schema to the shared rename base.
 * It keeps no state of its own.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractRenameTableStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RenameSnowflakeDynamicTableStatement extends AbstractRenameTableStatement {

    /**
     * The new catalog and schema follow the new name in the parent's order, and nulls are passed
     * through unchanged.
     */
    public RenameSnowflakeDynamicTableStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.RenameTo renameTo) {
        super(
                catalogName,
                schemaName,
                tableName,
                ifExists,
                renameTo.getNewName(),
                renameTo.getNewCatalogName(),
                renameTo.getNewSchemaName()
        );
    }
}
