/*
 * Base for generators that set and unset tags on a table. validateClauses requires tags to set or
 * names to unset, and it checks the set entries through EntryUtils. generateClauses returns a SET
 * TAG clause, an unset clause from SnowflakeClauseUtil.unsetTag, or both, with SET first; the base
 * generator issues each one as a separate statement.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableTagsStatement;
import liquibase.ext.snowflake.util.EntryUtils;

public abstract class AbstractAlterTableTagsGenerator<T extends AbstractAlterTableTagsStatement>
        extends AbstractAlterTableGenerator<T> {

    protected AbstractAlterTableTagsGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        atLeastOne(validationErrors, "[setTags, unsetTags]", EntryUtils.hasEntries(statement.getSetTags()),
                statement.getUnsetTags() != null && !statement.getUnsetTags().isEmpty());
        EntryUtils.validateMapEntries(validationErrors, statement.getSetTags(), "setTags");
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        // Each clause is chosen by the same presence tests used in validation, so an empty map or
        // list adds nothing. SET TAG is prefixed here, while the result of unsetTag is used as it
        // is.
        return nonEmpty(
                EntryUtils.hasEntries(statement.getSetTags())
                        ? "SET TAG " + SnowflakeClauseUtil.tagList(statement.getSetTags(), database) : "",
                statement.getUnsetTags() != null && !statement.getUnsetTags().isEmpty()
                        ? SnowflakeClauseUtil.unsetTag(statement.getUnsetTags(), database) : "");
    }
}
