/*
 * Builds the ALTER TABLE clause that sets or unsets change tracking on a standard table. Exactly
 * one of a new value or the unset flag is allowed, and the inherited setOrUnset turns the chosen
 * one into the clause.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableChangeTrackingStatement;

public class AlterSnowflakeStandardTableChangeTrackingGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableChangeTrackingStatement> {

    public AlterSnowflakeStandardTableChangeTrackingGenerator() {
        // The object kind is TABLE, so this alter applies to standard tables only.
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableChangeTrackingStatement statement,
                                   ValidationErrors validationErrors) {
        // A new value and the unset flag given together, or neither of them, are reported as an
        // error.
        exactlyOne(validationErrors, "[newChangeTracking, unsetChangeTracking]",
                statement.getNewChangeTracking() != null, statement.isUnsetChangeTracking());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableChangeTrackingStatement statement,
                                           Database database) {
        // The new value is handed to setOrUnset as is, for the CHANGE_TRACKING property.
        return setOrUnset("CHANGE_TRACKING", statement.getNewChangeTracking(), statement.isUnsetChangeTracking());
    }
}
