/*
 * Alters a dynamic table's collation through the inherited collation generator; the only input
 * from this class is the DYNAMIC TABLE object kind.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableCollationGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableCollationStatement;

public class AlterSnowflakeDynamicTableCollationGenerator
        extends AbstractAlterTableCollationGenerator<AlterSnowflakeDynamicTableCollationStatement> {

    public AlterSnowflakeDynamicTableCollationGenerator() {
        super("DYNAMIC TABLE");
    }
}
