/*
 * Carries a comment change for one task: a new comment string and an unset flag, both read from
 * the change's nested value object in the constructor.
 */
package liquibase.ext.snowflake.statement.task;

import liquibase.ext.snowflake.change.task.AlterTaskChange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskCommentStatement extends AbstractAlterTaskStatement {

	public AlterTaskCommentStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterComment alterComment) {
		super(catalogName, schemaName, taskName, ifExists);
		this.newComment = alterComment.getNewComment();
		// A null unset value becomes false, while the comment itself is kept as given, including
		// null.
		this.unsetComment = Boolean.TRUE.equals(alterComment.getUnsetComment());
	}

	private String newComment;

	private boolean unsetComment;

}
