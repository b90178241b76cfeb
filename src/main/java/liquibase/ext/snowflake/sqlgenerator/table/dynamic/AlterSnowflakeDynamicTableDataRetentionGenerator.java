/*
 * Changes a dynamic table's data retention through the inherited data retention generator; only
 * the object kind DYNAMIC TABLE is supplied here.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableDataRetentionGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableDataRetentionStatement;

public class AlterSnowflakeDynamicTableDataRetentionGenerator
        extends AbstractAlterTableDataRetentionGenerator<AlterSnowflakeDynamicTableDataRetentionStatement> {

    public AlterSnowflakeDynamicTableDataRetentionGenerator() {
        super("DYNAMIC TABLE");
    }
}
