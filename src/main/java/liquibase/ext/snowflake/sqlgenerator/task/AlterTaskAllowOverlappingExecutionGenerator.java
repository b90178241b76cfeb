package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskAllowOverlappingExecutionStatement;

public class AlterTaskAllowOverlappingExecutionGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskAllowOverlappingExecutionStatement> {

    public AlterTaskAllowOverlappingExecutionGenerator() {
        super("newAllowOverlappingExecution", "unsetAllowOverlappingExecution", "UNSET ALLOW_OVERLAPPING_EXECUTION");
    }

    @Override
    protected boolean hasNewValue(AlterTaskAllowOverlappingExecutionStatement statement) {
        return statement.isNewAllowOverlappingExecution();
    }

    @Override
    protected boolean isUnset(AlterTaskAllowOverlappingExecutionStatement statement) {
        return statement.isUnsetAllowOverlappingExecution();
    }

    /**
     * The statement cannot tell an explicit false from an omitted value, so only TRUE is ever set;
     * UNSET brings back the default, FALSE.
     */
    @Override
    protected String getSetClause(AlterTaskAllowOverlappingExecutionStatement statement, Database database) {
        return "SET ALLOW_OVERLAPPING_EXECUTION = TRUE";
    }
}
