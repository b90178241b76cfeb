/*
 * Builds the clauses of a task ALTER that adds or removes predecessor tasks. validateClauses
 * checks the two AfterTask lists by their task names. getClauses turns each non-empty list into
 * one clause, with the names escaped for the database.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AlterTaskOrderStatement;
import liquibase.ext.snowflake.structure.task.AfterTask;

public class AlterTaskOrderGenerator extends AbstractAlterTaskGenerator<AlterTaskOrderStatement> {

    @Override
    protected void validateClauses(AlterTaskOrderStatement statement, ValidationErrors validationErrors) {
        final List<String> newAfter = names(statement.getNewAfter(), AfterTask::getTaskName);
        final List<String> removeAfter = names(statement.getRemoveAfter(), AfterTask::getTaskName);
        checkEither(validationErrors, !newAfter.isEmpty(), !removeAfter.isEmpty(), "newAfter", "removeAfter");
        checkNames(validationErrors, newAfter, "newAfter");
        checkNames(validationErrors, removeAfter, "removeAfter");
    }

    @Override
    protected List<String> getClauses(AlterTaskOrderStatement statement, Database database) {
        // When both lists hold names, both clauses are returned, ADD AFTER before REMOVE AFTER.
        // For example, newAfter [a, b] gives one clause, "ADD AFTER " followed by both escaped
        // names joined.
        final List<String> clauses = new ArrayList<>();
        final List<String> newAfter = names(statement.getNewAfter(), AfterTask::getTaskName);
        if (!newAfter.isEmpty()) {
            clauses.add("ADD AFTER " + joinEscaped(newAfter, database));
        }
        final List<String> removeAfter = names(statement.getRemoveAfter(), AfterTask::getTaskName);
        if (!removeAfter.isEmpty()) {
            clauses.add("REMOVE AFTER " + joinEscaped(removeAfter, database));
        }
        return clauses;
    }
}
