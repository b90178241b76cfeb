/*
 * Carries a new target-lag value for a dynamic table: the constructor hands table coordinates and
 * ifExists to the parent and copies the lag text from the change. Lombok generates accessors and a
 * no-argument constructor.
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
public class AlterSnowflakeDynamicTableTargetLagStatement extends AbstractSnowflakeTableStatement {

    /**
     * Stored as text exactly as given; no parsing or range check happens here.
     */
    private String newTargetLag;

    public AlterSnowflakeDynamicTableTargetLagStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterTargetLag alterTargetLag) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newTargetLag = alterTargetLag.getNewTargetLag();
    }
}
