/*
 * Supplies the target completion interval details to a set-or-unset task ALTER generator. The
 * constructor names the statement fields and the fixed UNSET TARGET_COMPLETION_INTERVAL clause. A
 * null or empty interval counts as not given, and a given one is written after SET
 * TARGET_COMPLETION_INTERVAL as a quoted value.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskTargetCompletionIntervalStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskTargetCompletionIntervalGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskTargetCompletionIntervalStatement> {

    public AlterTaskTargetCompletionIntervalGenerator() {
        super("newTargetCompletionInterval", "unsetTargetCompletionInterval", "UNSET TARGET_COMPLETION_INTERVAL");
    }

    @Override
    protected boolean hasNewValue(AlterTaskTargetCompletionIntervalStatement statement) {
        return StringUtils.isNotEmpty(statement.getNewTargetCompletionInterval());
    }

    @Override
    protected boolean isUnset(AlterTaskTargetCompletionIntervalStatement statement) {
        return statement.isUnsetTargetCompletionInterval();
    }

    @Override
    protected String getSetClause(AlterTaskTargetCompletionIntervalStatement statement, Database database) {
        // The interval string goes in as a quoted value, not as a keyword.
        return ProSnowflakeStringUtil.formatKey_QuotedValue("SET TARGET_COMPLETION_INTERVAL", statement.getNewTargetCompletionInterval());
    }
}
