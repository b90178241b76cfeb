/*
 * Carries a replacement AS clause for one task, copied as a string from the change's nested value
 * object.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskAsClauseStatement extends AbstractAlterTaskStatement {

	/**
	 * The nested object must be non-null because its getter is called directly. A null clause is
	 * stored as null.
	 */
	public AlterTaskAsClauseStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterAsClause alterAsClause) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newAsClause = alterAsClause.getNewAsClause();
	}

	private String newAsClause;

}
