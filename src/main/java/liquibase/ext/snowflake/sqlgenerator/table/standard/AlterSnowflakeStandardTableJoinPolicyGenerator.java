/*
 * Renders the ALTER TABLE clause that attaches a join policy to a standard table or removes it.
 * Validation requires exactly one of a new policy name or the drop flag. Generation hands
 * everything to the inherited setOrUnsetPolicy with the JOIN policy kind, the ALLOWED JOIN KEYS
 * keyword with the key list, and the force flag.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableJoinPolicyStatement;

/**
 * dropPolicy unsets the table's join policy; a table has one at most, so no name is needed.
 */
public class AlterSnowflakeStandardTableJoinPolicyGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableJoinPolicyStatement> {

    public AlterSnowflakeStandardTableJoinPolicyGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableJoinPolicyStatement statement,
                                   ValidationErrors validationErrors) {
        exactlyOne(validationErrors, "[newPolicyName, dropPolicy]",
                statement.getNewPolicyName() != null, statement.isDropPolicy());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableJoinPolicyStatement statement,
                                           Database database) {
        // Arguments follow setOrUnsetPolicy's order: policy kind, new name, keyword and value of
        // the column list, force flag, then drop flag.
        return setOrUnsetPolicy("JOIN", statement.getNewPolicyName(), "ALLOWED JOIN KEYS",
                statement.getAllowedJoinKeys(), statement.isForce(), statement.isDropPolicy(), database);
    }
}
