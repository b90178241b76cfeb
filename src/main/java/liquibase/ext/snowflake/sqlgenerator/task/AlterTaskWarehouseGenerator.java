/*
 * Supplies the compute details to a set-or-unset task ALTER generator. A task can be moved to a
 * named warehouse, given a serverless initial warehouse size, or have its warehouse unset.
 * validateClauses adds a check against giving both new values, and getSetClause picks the one
 * clause to write.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AlterTaskWarehouseStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskWarehouseGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskWarehouseStatement> {

    public AlterTaskWarehouseGenerator() {
        super("newWarehouseName", "unsetWarehouse", "UNSET WAREHOUSE");
    }

    /**
     * A task runs either on a warehouse or serverless with an initial size, as in createTask.
     */
    @Override
    protected void validateClauses(AlterTaskWarehouseStatement statement, ValidationErrors validationErrors) {
        // The parent's set-versus-unset checks run first, and hasNewValue counts either new value
        // as a set.
        super.validateClauses(statement, validationErrors);
        checkNotBoth(validationErrors, StringUtils.isNotEmpty(statement.getNewWarehouseName()),
            StringUtils.isNotEmpty(statement.getNewUserTaskManagedInitialWarehouseSize()),
            "newWarehouseName", "newUserTaskManagedInitialWarehouseSize");
    }

    @Override
    protected boolean hasNewValue(AlterTaskWarehouseStatement statement) {
        return StringUtils.isNotEmpty(statement.getNewWarehouseName()) || StringUtils.isNotEmpty(statement.getNewUserTaskManagedInitialWarehouseSize());
    }

    @Override
    protected boolean isUnset(AlterTaskWarehouseStatement statement) {
        return statement.isUnsetWarehouse();
    }

    @Override
    protected String getSetClause(AlterTaskWarehouseStatement statement, Database database) {
        // The warehouse name is tested first, so if both values reach this method, only SET
        // WAREHOUSE is written.
        if (StringUtils.isNotEmpty(statement.getNewWarehouseName())) {
            // A warehouse is an object name, so it is escaped and passed raw, while the size below
            // is a quoted value.
            return ProSnowflakeStringUtil.formatKey_RawValue("SET WAREHOUSE", database.escapeObjectName(statement.getNewWarehouseName(), DatabaseObject.class));
        }
        return ProSnowflakeStringUtil.formatKey_QuotedValue("SET USER_TASK_MANAGED_INITIAL_WAREHOUSE_SIZE", statement.getNewUserTaskManagedInitialWarehouseSize());
    }
}
