/*
 * Base for generators that set or unset a table comment. It requires exactly one of a non-null new
 * comment or the unset flag, and it renders that choice as a single SET COMMENT or UNSET COMMENT
 * clause.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCommentStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

public abstract class AbstractAlterTableCommentGenerator<T extends AbstractAlterTableCommentStatement>
        extends AbstractAlterTableGenerator<T> {

    protected AbstractAlterTableCommentGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        // Any non-null comment counts here, including an empty one. isUnsetComment returns a plain
        // boolean, so it needs no null handling, unlike the Boolean flags of the other generators.
        exactlyOne(validationErrors, "[newComment, unsetComment]",
                statement.getNewComment() != null, statement.isUnsetComment());
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        return nonEmpty(
                ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("SET COMMENT", statement.getNewComment(), database),
                statement.isUnsetComment() ? "UNSET COMMENT" : "");
    }
}
