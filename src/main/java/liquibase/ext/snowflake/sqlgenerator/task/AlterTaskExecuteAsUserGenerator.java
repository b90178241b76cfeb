/*
 * Renders SET EXECUTE AS USER or UNSET EXECUTE AS USER for alterTask. The set-or-unset base
 * requires exactly one of a non-empty user name or the unset flag.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskExecuteAsUserStatement;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskExecuteAsUserGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskExecuteAsUserStatement> {

    public AlterTaskExecuteAsUserGenerator() {
        super("newExecuteAsUser", "unsetExecuteAsUser", "UNSET EXECUTE AS USER");
    }

    @Override
    protected boolean hasNewValue(AlterTaskExecuteAsUserStatement statement) {
        // An empty user name counts as no new value.
        return StringUtils.isNotEmpty(statement.getNewExecuteAsUser());
    }

    @Override
    protected boolean isUnset(AlterTaskExecuteAsUserStatement statement) {
        return statement.isUnsetExecuteAsUser();
    }

    @Override
    protected String getSetClause(AlterTaskExecuteAsUserStatement statement, Database database) {
        // The user is escaped as a single object name, with no catalog or schema.
        return "SET EXECUTE AS USER " + database.escapeObjectName(statement.getNewExecuteAsUser(), DatabaseObject.class);
    }
}
