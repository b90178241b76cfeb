/*
 * Builds the ALTER DYNAMIC TABLE clause that sets or unsets the table's log level. Validation
 * allows exactly one of a new level or the unset flag.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableLogLevelStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

/**
 * The level is passed on as a quoted string; Snowflake itself rejects an unknown one.
 */
public class AlterSnowflakeDynamicTableLogLevelGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableLogLevelStatement> {

    public AlterSnowflakeDynamicTableLogLevelGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableLogLevelStatement statement,
                                   ValidationErrors validationErrors) {
        // Giving a new level and the unset flag together, or neither of them, is reported as an
        // error.
        exactlyOne(validationErrors, "[newLogLevel, unsetLogLevel]",
                statement.getNewLogLevel() != null, isTrue(statement.getUnsetLogLevel()));
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableLogLevelStatement statement, Database database) {
        // For a level such as WARN, the helper writes SET LOG_LEVEL with the escaped, quoted
        // level. The unset case contributes UNSET LOG_LEVEL, and nonEmpty drops the empty string.
        return nonEmpty(
                ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("SET LOG_LEVEL", statement.getNewLogLevel(), database),
                isTrue(statement.getUnsetLogLevel()) ? "UNSET LOG_LEVEL" : "");
    }
}
