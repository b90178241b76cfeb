/*
 * Renders the ALTER TABLE clause that sets or unsets ENABLE_SCHEMA_EVOLUTION on a standard table.
 * Validation requires exactly one of a new value or the unset flag. Rendering is delegated to the
 * inherited setOrUnset helper.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSchemaEvolutionStatement;

public class AlterSnowflakeStandardTableSchemaEvolutionGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableSchemaEvolutionStatement> {

    public AlterSnowflakeStandardTableSchemaEvolutionGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableSchemaEvolutionStatement statement,
                                   ValidationErrors validationErrors) {
        // A new value of false still counts as given, because the test is for non-null rather than
        // for true.
        exactlyOne(validationErrors, "[newEnableSchemaEvolution, unsetEnableSchemaEvolution]",
                statement.getNewEnableSchemaEvolution() != null, statement.isUnsetEnableSchemaEvolution());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableSchemaEvolutionStatement statement,
                                           Database database) {
        return setOrUnset("ENABLE_SCHEMA_EVOLUTION", statement.getNewEnableSchemaEvolution(),
                statement.isUnsetEnableSchemaEvolution());
    }
}
