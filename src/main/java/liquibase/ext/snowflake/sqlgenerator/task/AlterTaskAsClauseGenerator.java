/*
 * Renders the single MODIFY AS clause that replaces a task's body. Validation requires the new
 * body.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AlterTaskAsClauseStatement;

public class AlterTaskAsClauseGenerator extends AbstractAlterTaskGenerator<AlterTaskAsClauseStatement> {

    @Override
    protected void validateClauses(AlterTaskAsClauseStatement statement, ValidationErrors validationErrors) {
        validationErrors.checkRequiredField("newAsClause", statement.getNewAsClause());
    }

    /**
     * The body is inserted verbatim, as in createTask.
     */
    @Override
    protected List<String> getClauses(AlterTaskAsClauseStatement statement, Database database) {
        // The result is one statement, e.g. "MODIFY AS SELECT 1" appended after the ALTER TASK
        // prefix.
        return List.of("MODIFY AS " + statement.getNewAsClause());
    }
}
