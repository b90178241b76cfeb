/*
 * Carries tag changes for one task: a map wrapper of tags to set and a list of UnsetTag entries to
 * remove, read from the change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import java.util.List;

import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskTagsStatement extends AbstractAlterTaskStatement {

	public AlterTaskTagsStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterTags alterTags) {
		super(catalogName, schemaName, taskName, ifExists);
		this.setTags = alterTags.getSetTags();
		// A null unset container yields a null list instead of being dereferenced. setTags is
		// assigned without a check, so a null passes through.
		this.unsetTags = alterTags.getUnsetTags() != null ? alterTags.getUnsetTags().getUnsetTag() : null;
	}

	private MapWrapper setTags;

	private List<UnsetTag> unsetTags;

}
