/*
 * Alters clustering on a dynamic table entirely through the inherited clustering generator, which
 * is given DYNAMIC TABLE as the object kind.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableClusteringGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableClusteringStatement;

public class AlterSnowflakeDynamicTableClusteringGenerator
        extends AbstractAlterTableClusteringGenerator<AlterSnowflakeDynamicTableClusteringStatement> {

    public AlterSnowflakeDynamicTableClusteringGenerator() {
        super("DYNAMIC TABLE");
    }
}
