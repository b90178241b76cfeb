package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AbstractAlterTaskStatement;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Base of the alterTask groups that either give a property a new value or unset it. Their
 * statements accept both, or neither, so exactly one is required here.
 */
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AbstractAlterTaskSetOrUnsetGenerator<T extends AbstractAlterTaskStatement> extends AbstractAlterTaskGenerator<T> {

    private final String newValueName;

    private final String unsetName;

    private final String unsetClause;

    protected abstract boolean hasNewValue(T statement);

    protected abstract boolean isUnset(T statement);

    protected abstract String getSetClause(T statement, Database database);

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        checkEither(validationErrors, hasNewValue(statement), isUnset(statement), newValueName, unsetName);
        checkNotBoth(validationErrors, hasNewValue(statement), isUnset(statement), newValueName, unsetName);
    }

    @Override
    protected List<String> getClauses(T statement, Database database) {
        return List.of(isUnset(statement) ? unsetClause : getSetClause(statement, database));
    }
}
