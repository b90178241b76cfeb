/*
 * Supplies the WHEN condition details to a set-or-unset task ALTER generator. The unset clause is
 * the fixed REMOVE WHEN, and a non-empty new condition is written after MODIFY WHEN.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskWhenClauseStatement;
import org.apache.commons.lang3.StringUtils;

public class AlterTaskWhenClauseGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskWhenClauseStatement> {

    public AlterTaskWhenClauseGenerator() {
        super("newWhenClause", "unsetWhenClause", "REMOVE WHEN");
    }

    @Override
    protected boolean hasNewValue(AlterTaskWhenClauseStatement statement) {
        return StringUtils.isNotEmpty(statement.getNewWhenClause());
    }

    @Override
    protected boolean isUnset(AlterTaskWhenClauseStatement statement) {
        return statement.isUnsetWhenClause();
    }

    @Override
    protected String getSetClause(AlterTaskWhenClauseStatement statement, Database database) {
        // The condition is appended verbatim, neither quoted nor escaped, because it is an
        // expression.
        return "MODIFY WHEN " + statement.getNewWhenClause();
    }
}
