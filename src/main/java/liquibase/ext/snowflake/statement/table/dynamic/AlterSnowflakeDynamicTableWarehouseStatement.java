/*
 * Carries a warehouse change for a dynamic table: table coordinates and ifExists go to the parent,
 * and the new warehouse name is copied from the change. Lombok adds accessors and a no-argument
 * constructor.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class AlterSnowflakeDynamicTableWarehouseStatement extends AbstractSnowflakeTableStatement {

    private String newWarehouse;

    /**
     * A null alterWarehouse throws NullPointerException after the parent constructor has run; a
     * null warehouse name is stored as null.
     */
    public AlterSnowflakeDynamicTableWarehouseStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterWarehouse alterWarehouse) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newWarehouse = alterWarehouse.getNewWarehouse();
    }
}
