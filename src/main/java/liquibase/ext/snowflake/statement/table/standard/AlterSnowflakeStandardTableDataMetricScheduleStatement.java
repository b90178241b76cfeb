/*
 * Holds a data metric schedule alteration for a table, copied from the change's
 * AlterDataMetricSchedule object. It carries a new schedule string and a flag to unset the
 * schedule.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableDataMetricScheduleStatement extends AbstractSnowflakeTableStatement {

    private String newSchedule;
    private boolean unsetSchedule;

    public AlterSnowflakeStandardTableDataMetricScheduleStatement(String catalogName, String schemaName, String tableName,
                                                boolean ifExists,
                                                AlterSnowflakeStandardTableChange.AlterDataMetricSchedule alterDataMetricSchedule) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newSchedule = alterDataMetricSchedule.getNewSchedule();
        // A null unset flag becomes false. newSchedule is copied unchecked, so a schedule and
        // unset set to true can both be present at once.
        this.unsetSchedule = Boolean.TRUE.equals(alterDataMetricSchedule.getUnsetSchedule());
    }
}
