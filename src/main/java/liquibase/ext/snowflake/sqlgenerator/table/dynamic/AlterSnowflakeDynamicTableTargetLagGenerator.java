/*
 * Builds the ALTER DYNAMIC TABLE clause that changes the target lag. There is no unset option, so
 * a new lag is always required and exactly one clause is produced.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableTargetLagStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public class AlterSnowflakeDynamicTableTargetLagGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableTargetLagStatement> {

    public AlterSnowflakeDynamicTableTargetLagGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableTargetLagStatement statement,
                                   ValidationErrors validationErrors) {
        // A missing lag fails validation, since generation has no clause to fall back on.
        validationErrors.checkRequiredField("newTargetLag", statement.getNewTargetLag());
    }

    /**
     * DOWNSTREAM is a keyword; any other lag is a quoted duration such as '5 minutes'.
     */
    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableTargetLagStatement statement, Database database) {
        // The keyword match ignores case, so downstream or Downstream both become the unquoted
        // keyword.
        return List.of("DOWNSTREAM".equalsIgnoreCase(statement.getNewTargetLag()) ? "SET TARGET_LAG = DOWNSTREAM"
                : ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("SET TARGET_LAG", statement.getNewTargetLag(), database));
    }
}
