/*
 * Holds a swap alteration for a table. The base class keeps the table's identity and if-exists
 * flag, and targetTable holds the name of the table to swap with, copied from the change's
 * SwapWith object.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableSwapStatement extends AbstractSnowflakeTableStatement {

    private String targetTable;

    public AlterSnowflakeStandardTableSwapStatement(String catalogName, String schemaName, String tableName, boolean ifExists,
                                      AlterSnowflakeStandardTableChange.SwapWith swapWith) {
        super(catalogName, schemaName, tableName, ifExists);
        // The target name is a plain string copied unchecked, so a null target stays null.
        this.targetTable = swapWith.getTargetTable();
    }
}
