/*
 * Carries a WHEN clause change for one task: the new clause text and an unset flag, both copied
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
public class AlterTaskWhenClauseStatement extends AbstractAlterTaskStatement {

	public AlterTaskWhenClauseStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterWhenClause alterWhenClause) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newWhenClause = alterWhenClause.getNewWhenClause();
		// Only an explicit true sets the flag, and a null from the getter leaves it false.
		this.unsetWhenClause = Boolean.TRUE.equals(alterWhenClause.getUnsetWhenClause());
	}

	private String newWhenClause;

	private boolean unsetWhenClause;

}
