/*
 * Forwards a dynamic-table data-retention change to the shared table data-retention base: the
 * table coordinates plus paired new and unset values for the retention time and the maximum data
 * extension time.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableDataRetentionStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableDataRetentionStatement extends AbstractAlterTableDataRetentionStatement {

    /**
     * The four values keep their pairing order, new then unset for retention, then the same for
     * max extension; each is passed as read, so a null in the change stays null here.
     */
    public AlterSnowflakeDynamicTableDataRetentionStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterDataRetention alterDataRetention) {
        super(
                catalogName,
                schemaName,
                tableName,
                ifExists,
                alterDataRetention.getNewDataRetentionTimeInDays(),
                alterDataRetention.getUnsetDataRetentionTimeInDays(),
                alterDataRetention.getNewMaxDataExtensionTimeInDays(),
                alterDataRetention.getUnsetMaxDataExtensionTimeInDays()
        );
    }
}
