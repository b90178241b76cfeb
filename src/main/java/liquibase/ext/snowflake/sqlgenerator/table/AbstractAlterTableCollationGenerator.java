/*
 * Base for generators that set or unset a table's default DDL collation. Validation requires
 * exactly one of a non-null new collation or a TRUE unset flag, and generateClauses renders
 * whichever was given as its own clause.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCollationStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public abstract class AbstractAlterTableCollationGenerator<T extends AbstractAlterTableCollationStatement>
        extends AbstractAlterTableGenerator<T> {

    protected AbstractAlterTableCollationGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        exactlyOne(validationErrors, "[newDefaultDdlCollation, unsetDefaultDdlCollation]",
                statement.getNewDefaultDdlCollation() != null, isTrue(statement.getUnsetDefaultDdlCollation()));
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        // The SET entry comes from formatKey_EscapedQuotedValue with the key and the collation,
        // and the UNSET entry is an empty string unless the flag is TRUE. nonEmpty keeps only the
        // entries that are not empty.
        return nonEmpty(
                ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("SET DEFAULT_DDL_COLLATION",
                        statement.getNewDefaultDdlCollation(), database),
                isTrue(statement.getUnsetDefaultDdlCollation()) ? "UNSET DEFAULT_DDL_COLLATION" : "");
    }
}
