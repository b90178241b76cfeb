/*
 * Carries a target completion interval change for one task: the new interval as an unparsed string
 * and an unset flag, both taken from the change's nested value object when constructed.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskTargetCompletionIntervalStatement extends AbstractAlterTaskStatement {

	public AlterTaskTargetCompletionIntervalStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterTargetCompletionInterval alterTargetCompletionInterval) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newTargetCompletionInterval = alterTargetCompletionInterval.getNewTargetCompletionInterval();
		// The interval string is not validated here. The unset flag is false unless the source
		// holds Boolean.TRUE, so null is treated as not unsetting.
		this.unsetTargetCompletionInterval = Boolean.TRUE.equals(alterTargetCompletionInterval.getUnsetTargetCompletionInterval());
	}

	private String newTargetCompletionInterval;

	private boolean unsetTargetCompletionInterval;

}
