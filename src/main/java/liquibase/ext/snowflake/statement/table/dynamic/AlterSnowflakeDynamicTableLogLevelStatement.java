/*
 * Carries a dynamic-table log-level change as a statement: the constructor hands table coordinates
 * and ifExists to the parent and copies the new level and the unset flag from the change.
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
public class AlterSnowflakeDynamicTableLogLevelStatement extends AbstractSnowflakeTableStatement {

    /**
     * Kept as free text; no check against a set of levels is made here.
     */
    private String newLogLevel;
    /**
     * Boxed, so an absent flag in the change stays null rather than becoming false.
     */
    private Boolean unsetLogLevel;

    public AlterSnowflakeDynamicTableLogLevelStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterLogLevel alterLogLevel) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newLogLevel = alterLogLevel.getNewLogLevel();
        this.unsetLogLevel = alterLogLevel.getUnsetLogLevel();
    }
}
