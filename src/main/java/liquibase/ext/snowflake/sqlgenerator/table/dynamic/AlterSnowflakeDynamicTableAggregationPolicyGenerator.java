/*
 * Builds the ALTER DYNAMIC TABLE clause that sets or unsets the aggregation policy. Validation
 * requires exactly one of a new policy name or unsetPolicy. Generation hands both choices, with
 * the entity key and force flag, to the inherited setOrUnsetPolicy, which returns the clause list.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableAggregationPolicyStatement;

/**
 * unsetPolicy unsets the table's aggregation policy; a table has one at most, so no name is needed.
 */
public class AlterSnowflakeDynamicTableAggregationPolicyGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableAggregationPolicyStatement> {

    public AlterSnowflakeDynamicTableAggregationPolicyGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableAggregationPolicyStatement statement,
                                   ValidationErrors validationErrors) {
        // Setting a name and unsetPolicy together, or neither of them, is reported as an error.
        exactlyOne(validationErrors, "[newPolicyName, unsetPolicy]",
                statement.getNewPolicyName() != null, isTrue(statement.getUnsetPolicy()));
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableAggregationPolicyStatement statement,
                                           Database database) {
        // The same arguments are passed in both cases; the entity key and force flag are given to
        // the helper whether setting or unsetting.
        return setOrUnsetPolicy("AGGREGATION", statement.getNewPolicyName(), "ENTITY KEY", statement.getEntityKey(),
                isTrue(statement.getForce()), isTrue(statement.getUnsetPolicy()), database);
    }
}
