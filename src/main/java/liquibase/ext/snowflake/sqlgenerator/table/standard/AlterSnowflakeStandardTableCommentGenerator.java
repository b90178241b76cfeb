/*
 * Gives the shared ALTER TABLE comment generator the object keyword "TABLE" for standard tables.
 * Validation and rendering come entirely from AbstractAlterTableCommentGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableCommentGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableCommentStatement;

public class AlterSnowflakeStandardTableCommentGenerator
        extends AbstractAlterTableCommentGenerator<AlterSnowflakeStandardTableCommentStatement> {

    public AlterSnowflakeStandardTableCommentGenerator() {
        super("TABLE");
    }
}
