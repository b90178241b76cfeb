/*
 * Carries a finalize change for one task as a new finalize value and an unset flag, read from the
 * change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskFinalizeStatement extends AbstractAlterTaskStatement {

	public AlterTaskFinalizeStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterFinalize alterFinalize) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newFinalize = alterFinalize.getNewFinalize();
		// Boolean.TRUE.equals returns false for null, so the flag stays off when the change leaves
		// it out.
		this.unsetFinalize = Boolean.TRUE.equals(alterFinalize.getUnsetFinalize());
	}

	private String newFinalize;

	private boolean unsetFinalize;

}
