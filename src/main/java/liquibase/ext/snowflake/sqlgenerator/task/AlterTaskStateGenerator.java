/*
 * Builds the single SUSPEND or RESUME clause of a task ALTER, after validateClauses has checked
 * the suspend and resume flags against each other.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AlterTaskStateStatement;

public class AlterTaskStateGenerator extends AbstractAlterTaskGenerator<AlterTaskStateStatement> {

    @Override
    protected void validateClauses(AlterTaskStateStatement statement, ValidationErrors validationErrors) {
        checkEither(validationErrors, statement.isSuspend(), statement.isResume(), "suspend", "resume");
        checkNotBoth(validationErrors, statement.isSuspend(), statement.isResume(), "suspend", "resume");
    }

    @Override
    protected List<String> getClauses(AlterTaskStateStatement statement, Database database) {
        // Only suspend is tested, so a statement with neither flag set yields RESUME.
        return List.of(statement.isSuspend() ? "SUSPEND" : "RESUME");
    }
}
