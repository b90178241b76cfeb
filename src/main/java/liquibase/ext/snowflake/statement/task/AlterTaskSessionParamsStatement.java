/*
 * Carries session parameter changes for one task: a map wrapper of parameters to set and a list of
 * UnsetSessionParam entries to unset, both read from the change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import java.util.List;

import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetSessionParam;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskSessionParamsStatement extends AbstractAlterTaskStatement {

	public AlterTaskSessionParamsStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterSessionParams alterSessionParams) {
		super(catalogName, schemaName, taskName, ifExists);
		this.setSessionParams = alterSessionParams.getSetSessionParams();
		// The unset list sits inside a container that may be null, and a null container maps to a
		// null list. The set map is taken as it is, so either or both fields can end up null.
		this.unsetSessionParams = alterSessionParams.getUnsetSessionParams() != null ? alterSessionParams.getUnsetSessionParams().getUnsetSessionParam() : null;
	}

	private MapWrapper setSessionParams;

	private List<UnsetSessionParam> unsetSessionParams;

}
