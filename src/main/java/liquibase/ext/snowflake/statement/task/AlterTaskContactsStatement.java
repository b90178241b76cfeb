/*
 * Carries contact changes for one task: a map wrapper of contacts to set and a list of contacts to
 * unset, both unwrapped from the change's nested value object.
 */
package liquibase.ext.snowflake.statement.task;

import java.util.List;

import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetContact;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AlterTaskContactsStatement extends AbstractAlterTaskStatement {

	public AlterTaskContactsStatement(String catalogName, String schemaName, String taskName, boolean ifExists, AlterTaskChange.AlterContacts alterContacts) {
		super(catalogName, schemaName, taskName, ifExists);
		this.setContacts = alterContacts.getSetContacts();
		// The unset list is reached through a container object, so a null container gives a null
		// list rather than an exception. setContacts is assigned without such a check.
		this.unsetContacts = alterContacts.getUnsetContacts() != null ? alterContacts.getUnsetContacts().getUnsetContact() : null;
	}

	private MapWrapper setContacts;

	private List<UnsetContact> unsetContacts;

}
