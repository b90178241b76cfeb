/*
 * Builds the ALTER DYNAMIC TABLE clause that swaps this dynamic table with another table. The
 * target table is required, and a single SWAP WITH clause is generated.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.SwapSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public class SwapSnowflakeDynamicTableGenerator extends AbstractAlterTableGenerator<SwapSnowflakeDynamicTableStatement> {

    public SwapSnowflakeDynamicTableGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(SwapSnowflakeDynamicTableStatement statement, ValidationErrors validationErrors) {
        // Without a target there is nothing to swap with, so a missing target fails validation.
        validationErrors.checkRequiredField("targetTable", statement.getTargetTable());
    }

    /**
     * As with standard tables, a qualified target is escaped part by part.
     */
    @Override
    protected List<String> generateClauses(SwapSnowflakeDynamicTableStatement statement, Database database) {
        // For a target such as db.sch.t, each of the three parts is escaped separately, so the
        // dots stay as separators.
        return List.of("SWAP WITH " + ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getTargetTable(), database));
    }
}
