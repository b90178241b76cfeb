/*
 * Gives the shared ALTER TABLE collation generator the object keyword "TABLE" so that it applies
 * to standard tables. All validation and SQL rendering come from
 * AbstractAlterTableCollationGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableCollationGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableCollationStatement;

public class AlterSnowflakeStandardTableCollationGenerator
        extends AbstractAlterTableCollationGenerator<AlterSnowflakeStandardTableCollationStatement> {

    public AlterSnowflakeStandardTableCollationGenerator() {
        super("TABLE");
    }
}
