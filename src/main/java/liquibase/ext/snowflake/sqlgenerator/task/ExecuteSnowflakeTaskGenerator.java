/*
 * Checks that a task name is present and renders EXECUTE TASK for the catalog- and
 * schema-qualified, escaped name. It appends RETRY LAST when the statement asks for it, and always
 * returns exactly one unparsed SQL statement.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.task.ExecuteSnowflakeTaskStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

/**
 * SQL generator for executing Snowflake Tasks.
 */
public class ExecuteSnowflakeTaskGenerator extends AbstractSnowflakeSqlGenerator<ExecuteSnowflakeTaskStatement> {
    @Override
    public ValidationErrors validate(ExecuteSnowflakeTaskStatement statement, Database database,
                                     SqlGeneratorChain<ExecuteSnowflakeTaskStatement> sqlGeneratorChain) {
        final ValidationErrors validationErrors = new ValidationErrors();
        // Only the task name is required; retryLast is a plain flag and needs no validation.
        validationErrors.checkRequiredField("taskName", statement.getTaskName());
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(ExecuteSnowflakeTaskStatement statement, Database database,
                             SqlGeneratorChain<ExecuteSnowflakeTaskStatement> sqlGeneratorChain) {
        final StringBuilder builder = new StringBuilder();
        builder.append("EXECUTE TASK ");
        // Qualification and quoting match the create and drop generators, so the same task name
        // resolves to the same object.
        builder.append(database.escapeObjectName(
            statement.getCatalogName(),
            statement.getSchemaName(),
            statement.getTaskName(),
            DatabaseObject.class
        ));
        // RETRY LAST follows the name with a leading space. When the flag is false the statement
        // ends at the task name.
        if (statement.isRetryLast()) {
            builder.append(" RETRY LAST");
        }
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
