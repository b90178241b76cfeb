/*
 * Renders an ADD or DROP SEARCH OPTIMIZATION clause for a standard table, optionally limited by an
 * ON method list. Validation requires exactly one of the add and drop flags. Generation builds the
 * optional ON suffix once and appends it to whichever clause is chosen.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSearchOptimizationStatement;

/**
 * Without "on" the search optimization covers the whole table; "on" is the method list as given,
 * e.g. "EQUALITY(C1), SUBSTRING(C2)".
 */
public class AlterSnowflakeStandardTableSearchOptimizationGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableSearchOptimizationStatement> {

    public AlterSnowflakeStandardTableSearchOptimizationGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableSearchOptimizationStatement statement,
                                   ValidationErrors validationErrors) {
        exactlyOne(validationErrors, "[add, drop]", statement.isAdd(), statement.isDrop());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableSearchOptimizationStatement statement,
                                           Database database) {
        // The list is appended verbatim: on = "EQUALITY(C1)" gives " ON EQUALITY(C1)", and a null
        // on gives an empty suffix.
        String on = statement.getOn() != null ? " ON " + statement.getOn() : "";
        // With add set, this yields "ADD SEARCH OPTIMIZATION ON EQUALITY(C1)" plus an empty DROP
        // half for nonEmpty.
        return nonEmpty(statement.isAdd() ? "ADD SEARCH OPTIMIZATION" + on : "",
                statement.isDrop() ? "DROP SEARCH OPTIMIZATION" + on : "");
    }
}
