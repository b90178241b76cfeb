/*
 * Holds every input of a CREATE TASK as mutable fields. These cover the task name and placement,
 * the create-mode flags, compute, scheduling and configuration settings, integrations,
 * predecessors, and the WHEN and AS clauses.
 */
package liquibase.ext.snowflake.statement.task;

import java.util.ArrayList;
import java.util.List;

import liquibase.ext.snowflake.structure.task.AfterTask;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.AbstractSqlStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class CreateSnowflakeTaskStatement extends AbstractSqlStatement {

	private String catalogName;

	private String schemaName;

	private String taskName;

	private boolean replaceIfExists;

	private boolean alterIfExists;

	private boolean ifNotExists;

	private MapWrapper tags;

	private MapWrapper contacts;

	/**
	 * warehouse and userTaskManagedInitialWarehouseSize form the same pair that
	 * AlterTaskWarehouseGenerator forbids setting together.
	 */
	private String warehouse;

	private String userTaskManagedInitialWarehouseSize;

	private String schedule;

	private String config;

	/**
	 * This field is primitive, so it stays false unless it is set.
	 */
	private boolean allowOverlappingExecution;

	private MapWrapper sessionParameters;

	private String errorIntegration;

	private String successIntegration;

	private String comment;

	private String finalize;

	/**
	 * Starts empty, as in the DTOs.
	 */
	private List<AfterTask> after = new ArrayList<>();

	private String executeAsUser;

	private String whenClause;

	private String asClause;

}
