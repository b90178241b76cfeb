/*
 * Checks that a task name is present and renders a single DROP TASK statement, with IF EXISTS
 * inserted before the catalog- and schema-qualified, escaped name when requested.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.task.DropSnowflakeTaskStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

/**
 * SQL generator for dropping Snowflake Tasks.
 * <p>
 * This class implements the SQL generation logic for dropping
 * Snowflake Tasks.
 */
public class DropSnowflakeTaskGenerator extends AbstractSnowflakeSqlGenerator<DropSnowflakeTaskStatement> {
    @Override
    public ValidationErrors validate(DropSnowflakeTaskStatement statement, Database database,
                                     SqlGeneratorChain<DropSnowflakeTaskStatement> sqlGeneratorChain) {
        final ValidationErrors validationErrors = new ValidationErrors();
        // The task name is the only required field; catalog and schema may be absent and are left
        // to escapeObjectName.
        validationErrors.checkRequiredField("taskName", statement.getTaskName());
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(DropSnowflakeTaskStatement statement, Database database,
                             SqlGeneratorChain<DropSnowflakeTaskStatement> sqlGeneratorChain) {
        final StringBuilder builder = new StringBuilder();
        builder.append("DROP TASK ");
        // IF EXISTS has to come between DROP TASK and the name, so it is appended before the name.
        if (statement.isIfExists()) {
            builder.append("IF EXISTS ");
        }
        // The name is escaped with the same qualification call the create generator uses, so a
        // task created by name is dropped under the identical quoted form.
        builder.append(database.escapeObjectName(
            statement.getCatalogName(),
            statement.getSchemaName(),
            statement.getTaskName(),
            DatabaseObject.class
        ));
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
