/*
 * Shares validation and clause building among alterTask groups that carry a map of entries to set
 * and a list of names to unset. Subclasses supply the two inputs and the text of each clause.
 * validateClauses needs at least one half, and getClauses returns the SET clause before the UNSET
 * clause. Each returned clause becomes its own ALTER TASK statement.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AbstractAlterTaskStatement;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.MapWrapper;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Base of the alterTask groups that set some entries (tags, contacts, session parameters) and
 * unset others by name: either half may come alone, or both together.
 */
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AbstractAlterTaskSetAndUnsetGenerator<T extends AbstractAlterTaskStatement> extends AbstractAlterTaskGenerator<T> {

    /**
     * Field name used in validation messages for the set map. The Lombok-generated protected
     * constructor sets it together with unsetName.
     */
    private final String setName;

    private final String unsetName;

    protected abstract MapWrapper getSetEntries(T statement);

    /**
     * Must not return null: validateClauses and getClauses call isEmpty on the result directly.
     * Subclasses therefore map an absent list to an empty one, as names does.
     */
    protected abstract List<String> getUnsetNames(T statement);

    protected abstract String getSetClause(T statement, Database database);

    protected abstract String getUnsetClause(List<String> unsetNames, Database database);

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        // Both halves at once are allowed here, unlike in the set-or-unset groups.
        checkEither(validationErrors, EntryUtils.hasEntries(getSetEntries(statement)), !getUnsetNames(statement).isEmpty(), setName, unsetName);
        EntryUtils.validateMapEntries(validationErrors, getSetEntries(statement), setName);
        checkNames(validationErrors, getUnsetNames(statement), unsetName);
    }

    @Override
    protected List<String> getClauses(T statement, Database database) {
        final List<String> clauses = new ArrayList<>();
        // The map is fetched afresh on each call rather than cached, so getSetEntries runs more
        // than once per statement.
        if (EntryUtils.hasEntries(getSetEntries(statement))) {
            clauses.add(getSetClause(statement, database));
        }
        // With both halves present, such as a SET CONTACT and an UNSET CONTACT, two clauses come
        // back and the task is altered twice.
        if (!getUnsetNames(statement).isEmpty()) {
            clauses.add(getUnsetClause(getUnsetNames(statement), database));
        }
        return clauses;
    }
}
