/*
 * Base for generators that change a table's data retention days and maximum data extension days.
 * validateClauses lets each setting be given or unset but not both, and it asks for at least one
 * of the four choices. generateClauses gathers the given values into one SET clause and the unset
 * flags into one UNSET clause, dropping whichever is empty, so the base generator emits one or two
 * statements.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableDataRetentionStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

/**
 * The two settings may be set together, unset together, or one set and the other unset.
 */
public abstract class AbstractAlterTableDataRetentionGenerator<T extends AbstractAlterTableDataRetentionStatement>
        extends AbstractAlterTableGenerator<T> {

    /**
     * Both parameter names are shared by the SET and the UNSET clause, so the two always spell
     * them the same way.
     */
    private static final String RETENTION = "DATA_RETENTION_TIME_IN_DAYS";
    private static final String EXTENSION = "MAX_DATA_EXTENSION_TIME_IN_DAYS";

    protected AbstractAlterTableDataRetentionGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        boolean newRetention = statement.getNewDataRetentionTimeInDays() != null;
        boolean unsetRetention = isTrue(statement.getUnsetDataRetentionTimeInDays());
        boolean newExtension = statement.getNewMaxDataExtensionTimeInDays() != null;
        boolean unsetExtension = isTrue(statement.getUnsetMaxDataExtensionTimeInDays());
        // These checks stop setting and unsetting the same parameter at once. Mixing across the
        // two parameters stays allowed, such as setting retention while unsetting extension.
        atMostOne(validationErrors, "[newDataRetentionTimeInDays, unsetDataRetentionTimeInDays]",
                newRetention, unsetRetention);
        atMostOne(validationErrors, "[newMaxDataExtensionTimeInDays, unsetMaxDataExtensionTimeInDays]",
                newExtension, unsetExtension);
        // With all four choices absent there would be no clause and so no SQL; this check turns
        // that case into an error.
        atLeastOne(validationErrors, "[newDataRetentionTimeInDays, unsetDataRetentionTimeInDays, "
                + "newMaxDataExtensionTimeInDays, unsetMaxDataExtensionTimeInDays]",
                newRetention, unsetRetention, newExtension, unsetExtension);
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        // Objects.toString(value, null) passes null rather than the text "null" when a value is
        // missing. SET joins its pairs with a space and UNSET joins its names with a comma:
        // unsetting both gives UNSET DATA_RETENTION_TIME_IN_DAYS, MAX_DATA_EXTENSION_TIME_IN_DAYS,
        // and the whole SET or UNSET part collapses to an empty string when it has no items.
        return nonEmpty(
                listed("SET", " ",
                        ProSnowflakeStringUtil.formatKey_RawValue(RETENTION,
                                Objects.toString(statement.getNewDataRetentionTimeInDays(), null)),
                        ProSnowflakeStringUtil.formatKey_RawValue(EXTENSION,
                                Objects.toString(statement.getNewMaxDataExtensionTimeInDays(), null))),
                listed("UNSET", ", ",
                        isTrue(statement.getUnsetDataRetentionTimeInDays()) ? RETENTION : "",
                        isTrue(statement.getUnsetMaxDataExtensionTimeInDays()) ? EXTENSION : ""));
    }
}
