/*
 * Gives the shared ALTER TABLE clustering generator the object keyword "TABLE" so that it applies
 * to standard tables. All validation and SQL rendering come from
 * AbstractAlterTableClusteringGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableClusteringGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableClusteringStatement;

public class AlterSnowflakeStandardTableClusteringGenerator
        extends AbstractAlterTableClusteringGenerator<AlterSnowflakeStandardTableClusteringStatement> {

    public AlterSnowflakeStandardTableClusteringGenerator() {
        super("TABLE");
    }
}
