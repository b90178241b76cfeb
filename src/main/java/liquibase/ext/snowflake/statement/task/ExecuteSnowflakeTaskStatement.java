/*
 * Names a task to execute by catalog, schema and name, with a retryLast flag; the all-arguments
 * constructor takes them in field order.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class ExecuteSnowflakeTaskStatement extends AbstractSqlStatement {

	private String catalogName;

	private String schemaName;

	private String taskName;

	private boolean retryLast;

}
