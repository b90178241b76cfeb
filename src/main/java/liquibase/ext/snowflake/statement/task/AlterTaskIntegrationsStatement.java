/*
 * Carries new error and success integration names for one task. Unlike the other alter-task
 * statements, it takes the two strings directly instead of a nested change object, and it stores
 * them without checks.
 */
package liquibase.ext.snowflake.statement.task;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskIntegrationsStatement extends AbstractAlterTaskStatement {

	public AlterTaskIntegrationsStatement(String catalogName, String schemaName, String taskName, boolean ifExists, String newErrorIntegration, String newSuccessIntegration) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newErrorIntegration = newErrorIntegration;
		this.newSuccessIntegration = newSuccessIntegration;
	}

	private String newErrorIntegration;

	private String newSuccessIntegration;

}
