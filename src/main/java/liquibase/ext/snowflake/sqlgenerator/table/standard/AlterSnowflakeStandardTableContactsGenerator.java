/*
 * Renders the contact clauses of an ALTER TABLE on a standard table: a SET CONTACT clause built
 * from the purpose-to-name map and an UNSET CONTACT clause built from the list of purposes to
 * drop. validateClauses checks that at least one half is present, then checks the map entries and
 * the purposes of both halves. generateClauses builds each half as a string and passes both to the
 * inherited nonEmpty helper.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import java.util.List;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableContactsStatement;
import liquibase.ext.snowflake.util.ContactPurposeUtils;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.UnsetContact;

/**
 * The map keys are contact purposes ("Steward", "Support", "Approver") and the values contact names.
 */
public class AlterSnowflakeStandardTableContactsGenerator
        extends AbstractAlterTableGenerator<AlterSnowflakeStandardTableContactsStatement> {

    public AlterSnowflakeStandardTableContactsGenerator() {
        super("TABLE");
    }

    @Override
    protected void validateClauses(AlterSnowflakeStandardTableContactsStatement statement,
                                   ValidationErrors validationErrors) {
        // The second flag treats a null unset list the same as an empty one, so both count as "no
        // unset half". Giving both halves together is allowed.
        atLeastOne(validationErrors, "[setContacts, unsetContacts]", EntryUtils.hasEntries(statement.getSetContacts()),
                statement.getUnsetContacts() != null && !statement.getUnsetContacts().isEmpty());
        EntryUtils.validateMapEntries(validationErrors, statement.getSetContacts(), "setContacts");
        ContactPurposeUtils.validateContactPurposes(validationErrors, statement.getSetContacts());
        ContactPurposeUtils.validateUnsetContactPurposes(validationErrors, statement.getUnsetContacts());
    }

    @Override
    protected List<String> generateClauses(AlterSnowflakeStandardTableContactsStatement statement, Database database) {
        // A null unset list is replaced with an empty one so that the stream below cannot fail on
        // null.
        List<UnsetContact> unset = Objects.requireNonNullElse(statement.getUnsetContacts(), List.of());
        // When the map has no entries, the SET half is the empty string. Each unset purpose is
        // turned into its SQL keyword by ContactPurposeUtils before listed joins them with ", "
        // after UNSET CONTACT.
        return nonEmpty(
                EntryUtils.hasEntries(statement.getSetContacts())
                        ? "SET CONTACT " + SnowflakeClauseUtil.contactList(statement.getSetContacts(), database) : "",
                listed("UNSET CONTACT", ", ", unset.stream().map(contact ->
                        ContactPurposeUtils.toSqlKeyword(contact.getPurpose()))));
    }
}
