/*
 * Builds the ALTER DYNAMIC TABLE clause that suspends, resumes or refreshes a dynamic table.
 * Validation requires exactly one action and allows copySessions only with refresh. Generation
 * emits the keyword for the chosen action.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableStateStatement;

/**
 * SUSPEND, RESUME or a manual REFRESH; copySessions runs the refresh in a copy of the session.
 */
public class AlterSnowflakeDynamicTableStateGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableStateStatement> {

    public AlterSnowflakeDynamicTableStateGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableStateStatement statement,
                                   ValidationErrors validationErrors) {
        exactlyOne(validationErrors, "[suspend, resume, refresh]", isTrue(statement.getSuspend()),
                isTrue(statement.getResume()), isTrue(statement.getRefresh()));
        // Without this check, copySessions given with suspend or resume would be silently ignored,
        // since generation only reads it for refresh.
        if (isTrue(statement.getCopySessions()) && !isTrue(statement.getRefresh())) {
            validationErrors.addError("copySessions can only be set with refresh");
        }
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableStateStatement statement, Database database) {
        // Actions not chosen become empty strings that nonEmpty drops. For example, refresh
        // together with copySessions gives REFRESH COPY SESSION.
        return nonEmpty(
                isTrue(statement.getSuspend()) ? "SUSPEND" : "",
                isTrue(statement.getResume()) ? "RESUME" : "",
                isTrue(statement.getRefresh()) ? "REFRESH" + (isTrue(statement.getCopySessions()) ? " COPY SESSION" : "") : "");
    }
}
