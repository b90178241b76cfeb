/*
 * Renders SET FINALIZE or UNSET FINALIZE for alterTask. The set-or-unset base requires exactly one
 * of a non-empty new value or the unset flag.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskFinalizeStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskFinalizeGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskFinalizeStatement> {

    public AlterTaskFinalizeGenerator() {
        super("newFinalize", "unsetFinalize", "UNSET FINALIZE");
    }

    @Override
    protected boolean hasNewValue(AlterTaskFinalizeStatement statement) {
        // An empty value counts as no new value.
        return StringUtils.isNotEmpty(statement.getNewFinalize());
    }

    @Override
    protected boolean isUnset(AlterTaskFinalizeStatement statement) {
        return statement.isUnsetFinalize();
    }

    @Override
    protected String getSetClause(AlterTaskFinalizeStatement statement, Database database) {
        // The value goes to formatKey_EscapedObjectValue along with the database, so it is escaped
        // as an object name rather than quoted as a string.
        return ProSnowflakeStringUtil.formatKey_EscapedObjectValue("SET FINALIZE", statement.getNewFinalize(), database);
    }
}
