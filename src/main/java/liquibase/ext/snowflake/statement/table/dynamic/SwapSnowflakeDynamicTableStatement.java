/*
 * Carries a swap of a dynamic table with another table: the source table's coordinates and
 * ifExists go to the parent, and the other table's name is copied from the change. Lombok adds
 * accessors and a no-argument constructor.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class SwapSnowflakeDynamicTableStatement extends AbstractSnowflakeTableStatement {

    /**
     * Stored as one string as given; nothing here splits it into catalog, schema and name.
     */
    private String targetTable;

    public SwapSnowflakeDynamicTableStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.SwapWith swapWith) {
        super(catalogName, schemaName, tableName, ifExists);
        this.targetTable = swapWith.getTargetTable();
    }
}
