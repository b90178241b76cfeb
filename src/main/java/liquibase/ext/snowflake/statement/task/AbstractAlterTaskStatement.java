/*
 * Holds the catalog, schema and task name of the task being altered, plus an if-exists flag, for
 * its subclasses. Lombok generates the accessors and a no-arg constructor next to this
 * four-argument one.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.statement.AbstractSqlStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public abstract class AbstractAlterTaskStatement extends AbstractSqlStatement {

	/**
	 * The values are assigned as given, with no null or blank checks, so a null task name is
	 * stored unchanged.
	 */
	public AbstractAlterTaskStatement(String catalogName, String schemaName, String taskName, boolean ifExists) {
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.taskName = taskName;
		this.ifExists = ifExists;
	}

	private String catalogName;

	private String schemaName;

	private String taskName;

	private boolean ifExists;

}
