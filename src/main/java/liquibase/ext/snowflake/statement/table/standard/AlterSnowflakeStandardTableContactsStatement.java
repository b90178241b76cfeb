/*
 * Holds a table's contact alteration: the contacts to set, copied from the change, and the
 * contacts to unset, taken out of the change's wrapper object.
 */
package liquibase.ext.snowflake.statement.table.standard;

import java.util.List;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetContact;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableContactsStatement extends AbstractSnowflakeTableStatement {

    /**
     * Holds the change's own MapWrapper reference, passed along as is.
     */
    private MapWrapper setContacts;
    private List<UnsetContact> unsetContacts;

    public AlterSnowflakeStandardTableContactsStatement(String catalogName, String schemaName, String tableName,
                                          boolean ifExists, AlterSnowflakeStandardTableChange.AlterContacts alterContacts) {
        super(catalogName, schemaName, tableName, ifExists);
        this.setContacts = alterContacts.getSetContacts();
        // The wrapper for unset contacts may be absent, and the null check avoids dereferencing
        // it. In that case unsetContacts is left null rather than an empty list, so readers must
        // treat null as nothing to unset.
        this.unsetContacts = alterContacts.getUnsetContacts() != null
                ? alterContacts.getUnsetContacts().getUnsetContact() : null;
    }
}
