/*
 * Builds the ALTER TABLE clause that sets or unsets a standard table's aggregation policy.
 * Validation requires exactly one of a new policy name or dropPolicy. Generation passes both
 * choices, with the entity key and force flag, to the inherited setOrUnsetPolicy.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableAggregationPolicyStatement;

/**
 * dropPolicy unsets the table's aggregation policy; a table has one at most, so no name is needed.
 */
public class AlterSnowflakeStandardTableAggregationPolicyGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableAggregationPolicyStatement> {

    public AlterSnowflakeStandardTableAggregationPolicyGenerator() {
        // The object kind here is plain TABLE, where the dynamic table variant passes DYNAMIC
        // TABLE.
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableAggregationPolicyStatement statement,
                                   ValidationErrors validationErrors) {
        // dropPolicy and force are read as plain flags here, unlike the dynamic variant, which
        // passes its flags through isTrue.
        exactlyOne(validationErrors, "[newPolicyName, dropPolicy]",
                statement.getNewPolicyName() != null, statement.isDropPolicy());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableAggregationPolicyStatement statement,
                                           Database database) {
        // dropPolicy is passed in the unset position of the shared helper, so it produces the same
        // unset clause as unsetPolicy does for dynamic tables.
        return setOrUnsetPolicy("AGGREGATION", statement.getNewPolicyName(), "ENTITY KEY", statement.getEntityKey(),
                statement.isForce(), statement.isDropPolicy(), database);
    }
}
