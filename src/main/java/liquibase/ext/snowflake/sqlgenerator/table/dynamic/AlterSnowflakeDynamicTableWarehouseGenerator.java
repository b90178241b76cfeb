/*
 * Builds the ALTER DYNAMIC TABLE clause that switches the warehouse used for refreshes. The new
 * warehouse is required, and exactly one SET clause is generated.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableWarehouseStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public class AlterSnowflakeDynamicTableWarehouseGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeDynamicTableWarehouseStatement> {

    public AlterSnowflakeDynamicTableWarehouseGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeDynamicTableWarehouseStatement statement,
                                   ValidationErrors validationErrors) {
        // The warehouse cannot be unset here, only replaced, so a missing name is a validation
        // error.
        validationErrors.checkRequiredField("newWarehouse", statement.getNewWarehouse());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeDynamicTableWarehouseStatement statement, Database database) {
        // The helper escapes the warehouse as an object name rather than quoting it as a string.
        return List.of(ProSnowflakeStringUtil.formatKey_EscapedObjectValue("SET WAREHOUSE", statement.getNewWarehouse(), database));
    }
}
