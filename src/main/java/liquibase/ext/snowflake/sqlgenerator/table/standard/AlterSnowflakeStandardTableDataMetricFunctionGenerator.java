/*
 * Renders one ALTER TABLE clause that adds, drops or modifies a data metric function on given
 * columns of a standard table. validateClauses requires the metric name, the column list and an
 * action from ADD, DROP or MODIFY, in any letter case. It also requires a modify expression when
 * the action is MODIFY. generateClauses then upper-cases the action and builds the whole clause as
 * one string, so it relies on validation having rejected a null action.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataMetricFunctionStatement;
import liquibase.structure.DatabaseObject;

/**
 * "<action> DATA METRIC FUNCTION <metric> ON (<columns>)", MODIFY followed by its expression
 * (SUSPEND or RESUME), and an optional EXECUTE AS ROLE.
 */
public class AlterSnowflakeStandardTableDataMetricFunctionGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableDataMetricFunctionStatement> {

    /**
     * Accepted actions in upper case; the action is upper-cased with Locale.ROOT before the
     * lookup, so "modify" passes.
     */
    private static final Set<String> ACTIONS = Set.of("ADD", "DROP", "MODIFY");

    public AlterSnowflakeStandardTableDataMetricFunctionGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableDataMetricFunctionStatement statement,
                                   ValidationErrors validationErrors) {
        validationErrors.checkRequiredField("metricName", statement.getMetricName());
        validationErrors.checkRequiredField("on", statement.getOn());
        validationErrors.checkRequiredField("action", statement.getAction());
        // The null test keeps a missing action from also calling toUpperCase here; the
        // required-field check above already reports it.
        if (statement.getAction() != null && !ACTIONS.contains(statement.getAction().toUpperCase(Locale.ROOT))) {
            validationErrors.addError("Invalid action: " + statement.getAction() + ". Valid values are: [ADD, DROP, MODIFY]");
        }
        // equalsIgnoreCase returns false for a null argument, so a missing action skips this
        // check.
        if ("MODIFY".equalsIgnoreCase(statement.getAction())) {
            validationErrors.checkRequiredField("modifyExpression", statement.getModifyExpression());
        }
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableDataMetricFunctionStatement statement,
                                           Database database) {
        // For example, action "drop", metric M and on "C1, C2" give "DROP DATA METRIC FUNCTION
        // <escaped M> ON (C1, C2)". The column list goes in verbatim. A modify expression is
        // appended whenever it is present, whatever the action.
        return List.of(statement.getAction().toUpperCase(Locale.ROOT) + " DATA METRIC FUNCTION "
                + database.escapeObjectName(statement.getMetricCatalog(), statement.getMetricSchema(),
                statement.getMetricName(), DatabaseObject.class)
                + " ON (" + statement.getOn() + ")"
                + (statement.getModifyExpression() != null ? " " + statement.getModifyExpression() : "")
                + (statement.getExecuteAsRole() != null
                ? " EXECUTE AS ROLE " + database.escapeObjectName(statement.getExecuteAsRole(), DatabaseObject.class) : ""));
    }
}
