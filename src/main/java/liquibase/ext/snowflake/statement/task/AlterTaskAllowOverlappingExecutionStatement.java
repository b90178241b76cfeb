/*
 * Carries an allow-overlapping-execution change for one task as two plain booleans, copied from
 * the change's nested value object when the statement is constructed.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskAllowOverlappingExecutionStatement extends AbstractAlterTaskStatement {

	/**
	 * The nested object must be non-null because its getters are called directly.
	 * Boolean.TRUE.equals turns null into false. Both flags can end up true together, since
	 * nothing checks them against each other.
	 */
	public AlterTaskAllowOverlappingExecutionStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterAllowOverlappingExecution alterAllowOverlappingExecution) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newAllowOverlappingExecution = Boolean.TRUE.equals(alterAllowOverlappingExecution.getNewAllowOverlappingExecution());
		this.unsetAllowOverlappingExecution = Boolean.TRUE.equals(alterAllowOverlappingExecution.getUnsetAllowOverlappingExecution());
	}

	private boolean newAllowOverlappingExecution;

	private boolean unsetAllowOverlappingExecution;

}
