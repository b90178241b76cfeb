/*
 * Supplies the schedule details to a set-or-unset task ALTER generator. The constructor names the
 * two statement fields and the fixed unset clause. hasNewValue treats a null or empty schedule as
 * not given, and getSetClause writes SET SCHEDULE with the schedule as a quoted value.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskScheduleStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskScheduleGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskScheduleStatement> {

    public AlterTaskScheduleGenerator() {
        super("newSchedule", "unsetSchedule", "UNSET SCHEDULE");
    }

    @Override
    protected boolean hasNewValue(AlterTaskScheduleStatement statement) {
        return StringUtils.isNotEmpty(statement.getNewSchedule());
    }

    @Override
    protected boolean isUnset(AlterTaskScheduleStatement statement) {
        return statement.isUnsetSchedule();
    }

    @Override
    protected String getSetClause(AlterTaskScheduleStatement statement, Database database) {
        return ProSnowflakeStringUtil.formatKey_QuotedValue("SET SCHEDULE", statement.getNewSchedule());
    }
}
