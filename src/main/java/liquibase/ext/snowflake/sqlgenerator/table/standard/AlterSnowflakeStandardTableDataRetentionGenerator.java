/*
 * Gives the shared ALTER TABLE data retention generator the object keyword "TABLE" for standard
 * tables. All validation and rendering come from AbstractAlterTableDataRetentionGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableDataRetentionGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataRetentionStatement;

public class AlterSnowflakeStandardTableDataRetentionGenerator
        extends AbstractAlterTableDataRetentionGenerator<AlterSnowflakeStandardTableDataRetentionStatement> {

    public AlterSnowflakeStandardTableDataRetentionGenerator() {
        super("TABLE");
    }
}
