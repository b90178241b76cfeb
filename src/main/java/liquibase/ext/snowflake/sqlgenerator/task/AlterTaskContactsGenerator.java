/*
 * Renders SET CONTACT and UNSET CONTACT clauses for alterTask. The set-and-unset base handles the
 * presence checks and the clause order. This class adds purpose validation for both halves, reads
 * the purposes to unset from the UnsetContact list, and turns each purpose into its SQL keyword.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.task.AlterTaskContactsStatement;
import liquibase.ext.snowflake.util.ContactPurposeUtils;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetContact;

public class AlterTaskContactsGenerator extends AbstractAlterTaskSetAndUnsetGenerator<AlterTaskContactsStatement> {

    public AlterTaskContactsGenerator() {
        super("setContacts", "unsetContacts");
    }

    @Override
    protected void validateClauses(AlterTaskContactsStatement statement, ValidationErrors validationErrors) {
        // The base checks come first: at least one half, the map entries, and a name for each
        // unset entry. The purpose checks then add their errors to the same collection.
        super.validateClauses(statement, validationErrors);
        ContactPurposeUtils.validateContactPurposes(validationErrors, statement.getSetContacts());
        ContactPurposeUtils.validateUnsetContactPurposes(validationErrors, statement.getUnsetContacts());
    }

    @Override
    protected MapWrapper getSetEntries(AlterTaskContactsStatement statement) {
        return statement.getSetContacts();
    }

    @Override
    protected List<String> getUnsetNames(AlterTaskContactsStatement statement) {
        // names turns a null unset list into an empty one, which the base needs because it calls
        // isEmpty on the result.
        return names(statement.getUnsetContacts(), UnsetContact::getPurpose);
    }

    @Override
    protected String getSetClause(AlterTaskContactsStatement statement, Database database) {
        return "SET CONTACT " + SnowflakeClauseUtil.contactList(statement.getSetContacts(), database);
    }

    @Override
    protected String getUnsetClause(List<String> unsetNames, Database database) {
        // Each purpose is mapped by ContactPurposeUtils.toSqlKeyword, and the keywords are joined
        // with ", " after UNSET CONTACT.
        return "UNSET CONTACT " + unsetNames.stream().map(ContactPurposeUtils::toSqlKeyword).collect(Collectors.joining(", "));
    }
}
