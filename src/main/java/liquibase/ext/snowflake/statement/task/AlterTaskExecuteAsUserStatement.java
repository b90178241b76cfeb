/*
 * Carries an execute-as-user change for one task: the new user value and an unset flag, both read
 * from the change's nested value object when constructed.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskExecuteAsUserStatement extends AbstractAlterTaskStatement {

	public AlterTaskExecuteAsUserStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterExecuteAsUser alterExecuteAsUser) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newExecuteAsUser = alterExecuteAsUser.getNewExecuteAsUser();
		// A null unset value counts as false, so only an explicit true requests the unset.
		this.unsetExecuteAsUser = Boolean.TRUE.equals(alterExecuteAsUser.getUnsetExecuteAsUser());
	}

	private String newExecuteAsUser;

	private boolean unsetExecuteAsUser;

}
