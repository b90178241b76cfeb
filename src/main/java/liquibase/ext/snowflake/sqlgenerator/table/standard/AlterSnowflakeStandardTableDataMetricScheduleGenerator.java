/*
 * Renders the ALTER TABLE clause that sets or unsets a standard table's data metric schedule.
 * validateClauses requires exactly one of a new schedule or the unset flag. generateClauses then
 * produces both halves and passes them to nonEmpty, with the empty string for the unset half when
 * it is not chosen.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataMetricScheduleStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public class AlterSnowflakeStandardTableDataMetricScheduleGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableDataMetricScheduleStatement> {

    public AlterSnowflakeStandardTableDataMetricScheduleGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableDataMetricScheduleStatement statement,
                                   ValidationErrors validationErrors) {
        exactlyOne(validationErrors, "[newSchedule, unsetSchedule]",
                statement.getNewSchedule() != null, statement.isUnsetSchedule());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableDataMetricScheduleStatement statement,
                                           Database database) {
        // The schedule goes through formatKey_EscapedQuotedValue with the database, so it is
        // written as an escaped, quoted string value. Validation allows only one of the two
        // halves.
        return nonEmpty(
                ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("SET DATA_METRIC_SCHEDULE",
                        statement.getNewSchedule(), database),
                statement.isUnsetSchedule() ? "UNSET DATA_METRIC_SCHEDULE" : "");
    }
}
