/*
 * Builds the ALTER DYNAMIC TABLE clause that sets or removes the immutable condition. Validation
 * allows exactly one of a new condition or the unset flag, and generation turns whichever is
 * chosen into a single clause.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableImmutableWhereStatement;

/**
 * The condition is the bare expression, as in CREATE DYNAMIC TABLE; the parentheses are added here.
 */
public class AlterSnowflakeDynamicTableImmutableWhereGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableImmutableWhereStatement> {

    public AlterSnowflakeDynamicTableImmutableWhereGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableImmutableWhereStatement statement,
                                   ValidationErrors validationErrors) {
        // Choosing both options, or neither, is an error, so a validated statement yields exactly
        // one clause below.
        exactlyOne(validationErrors, "[newImmutableWhere, unsetImmutableWhere]",
                statement.getNewImmutableWhere() != null, isTrue(statement.getUnsetImmutableWhere()));
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableImmutableWhereStatement statement,
                                           Database database) {
        // The case not chosen gives an empty string, which nonEmpty drops. For example, a
        // condition of id < 100 becomes SET IMMUTABLE WHERE (id < 100).
        return nonEmpty(
                statement.getNewImmutableWhere() != null ? "SET IMMUTABLE WHERE (" + statement.getNewImmutableWhere() + ")" : "",
                isTrue(statement.getUnsetImmutableWhere()) ? "UNSET IMMUTABLE WHERE" : "");
    }
}
