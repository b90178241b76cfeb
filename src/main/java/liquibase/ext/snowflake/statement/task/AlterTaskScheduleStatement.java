/*
 * Carries a schedule change for one task: a new schedule string and an unset flag, both copied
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
public class AlterTaskScheduleStatement extends AbstractAlterTaskStatement {

	public AlterTaskScheduleStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterSchedule alterSchedule) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newSchedule = alterSchedule.getNewSchedule();
		// The flag is true only for an explicit Boolean.TRUE, so null and false both leave it off.
		this.unsetSchedule = Boolean.TRUE.equals(alterSchedule.getUnsetSchedule());
	}

	private String newSchedule;

	private boolean unsetSchedule;

}
