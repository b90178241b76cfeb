/*
 * Renders the SWAP WITH clause that exchanges a standard table with a target table. Validation
 * requires the target's name before generation uses it.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSwapStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public class AlterSnowflakeStandardTableSwapGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableSwapStatement> {

    public AlterSnowflakeStandardTableSwapGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableSwapStatement statement,
                                   ValidationErrors validationErrors) {
        // generateClauses reads the target with no null check, so this required-field check must
        // have run first.
        validationErrors.checkRequiredField("targetTable", statement.getTargetTable());
    }

    /**
     * The target may be qualified ("DB.SCHEMA.T"); an unqualified one is resolved by Snowflake in
     * the session's schema, not in the altered table's.
     */
    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableSwapStatement statement, Database database) {
        // A target such as "DB.SCHEMA.T" is passed whole to escapeQualifiedObjectName, not split
        // into catalog, schema and name as escapeObjectName needs.
        return List.of("SWAP WITH " + ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getTargetTable(), database));
    }
}
