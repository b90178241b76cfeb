/*
 * Adapts the change's AlterDataRetention object to the shared data retention statement base. It
 * passes new and unset values for both the data retention time and the maximum data extension
 * time, in days.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableDataRetentionStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableDataRetentionStatement extends AbstractAlterTableDataRetentionStatement {

    public AlterSnowflakeStandardTableDataRetentionStatement(String catalogName, String schemaName, String tableName,
                                               boolean ifExists,
                                               AlterSnowflakeStandardTableChange.AlterDataRetention alterDataRetention) {
        // The four values are passed positionally: retention days, unset retention, max extension
        // days, then unset max extension. This order must match the base constructor's parameters,
        // or the settings get mixed up.
        super(catalogName, schemaName, tableName, ifExists, alterDataRetention.getNewDataRetentionTimeInDays(),
                alterDataRetention.getUnsetDataRetentionTimeInDays(),
                alterDataRetention.getNewMaxDataExtensionTimeInDays(),
                alterDataRetention.getUnsetMaxDataExtensionTimeInDays());
    }
}
