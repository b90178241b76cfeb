/*
 * Carries ordering changes for one task: a list of AfterTask entries to add and a list to remove,
 * each unwrapped from a container in the change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import java.util.List;

import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.structure.task.AfterTask;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskOrderStatement extends AbstractAlterTaskStatement {

	public AlterTaskOrderStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterOrder alterOrder) {
		super(catalogName, schemaName, taskName, ifExists);
		// Each container is null-checked before unwrapping, so an absent side becomes a null list.
		// The two lists are independent and may both be set.
		this.newAfter = alterOrder.getNewAfter() != null ? alterOrder.getNewAfter().getAfterTask() : null;

		this.removeAfter = alterOrder.getRemoveAfter() != null ? alterOrder.getRemoveAfter().getAfterTask() : null;
	}

	private List<AfterTask> newAfter;

	private List<AfterTask> removeAfter;

}
