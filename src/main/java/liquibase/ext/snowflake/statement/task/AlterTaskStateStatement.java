/*
 * Carries a state change for one task as resume and suspend booleans, read from the change's
 * nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskStateStatement extends AbstractAlterTaskStatement {

	public AlterTaskStateStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterState alterState) {
		super(catalogName, schemaName, taskName, ifExists);
		this.resume = Boolean.TRUE.equals(alterState.getResume());
		// Null inputs become false. Both flags may be true together, because the constructor does
		// not reject that pair.
		this.suspend = Boolean.TRUE.equals(alterState.getSuspend());
	}

	private boolean resume;

	private boolean suspend;

}
