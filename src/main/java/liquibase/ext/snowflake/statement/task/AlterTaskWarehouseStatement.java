/*
 * Carries a warehouse change for one task: a new warehouse name, a new user-task-managed initial
 * warehouse size and an unset flag, all read from the change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskWarehouseStatement extends AbstractAlterTaskStatement {

	public AlterTaskWarehouseStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterWarehouse alterWarehouse) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newWarehouseName = alterWarehouse.getNewWarehouseName();
		this.newUserTaskManagedInitialWarehouseSize = alterWarehouse.getNewUserTaskManagedInitialWarehouseSize();
		// Name and size are copied independently, so both, one or neither may be set. A null unset
		// value becomes false.
		this.unsetWarehouse = Boolean.TRUE.equals(alterWarehouse.getUnsetWarehouse());
	}

	private String newWarehouseName;

	private String newUserTaskManagedInitialWarehouseSize;

	private boolean unsetWarehouse;

}
