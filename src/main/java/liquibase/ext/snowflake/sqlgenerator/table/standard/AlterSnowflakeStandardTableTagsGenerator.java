/*
 * Gives the shared ALTER TABLE tags generator the object keyword "TABLE" for standard tables. All
 * validation and rendering come from AbstractAlterTableTagsGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableTagsGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableTagsStatement;

public class AlterSnowflakeStandardTableTagsGenerator
        extends AbstractAlterTableTagsGenerator<AlterSnowflakeStandardTableTagsStatement> {

    public AlterSnowflakeStandardTableTagsGenerator() {
        super("TABLE");
    }
}
