/*
 * Carries a config change for one task as a new config string and an unset flag, taken from the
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
public class AlterTaskConfigStatement extends AbstractAlterTaskStatement {

	public AlterTaskConfigStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterConfig alterConfig) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newConfig = alterConfig.getNewConfig();
		// Null maps to false here, while newConfig keeps a null as it is, so both fields can be
		// empty together.
		this.unsetConfig = Boolean.TRUE.equals(alterConfig.getUnsetConfig());
	}

	private String newConfig;

	private boolean unsetConfig;

}
