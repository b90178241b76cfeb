/*
 * Renders SET COMMENT or UNSET COMMENT for alterTask. The set-or-unset base requires exactly one
 * of a non-empty new comment or the unset flag.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskCommentStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskCommentGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskCommentStatement> {

    public AlterTaskCommentGenerator() {
        super("newComment", "unsetComment", "UNSET COMMENT");
    }

    @Override
    protected boolean hasNewValue(AlterTaskCommentStatement statement) {
        // An empty comment counts as no new value, so a comment of "" fails validation unless
        // unset is chosen.
        return StringUtils.isNotEmpty(statement.getNewComment());
    }

    @Override
    protected boolean isUnset(AlterTaskCommentStatement statement) {
        return statement.isUnsetComment();
    }

    @Override
    protected String getSetClause(AlterTaskCommentStatement statement, Database database) {
        // The comment is escaped for a string literal before formatKey_QuotedValue wraps it, so
        // quotes inside the text cannot end the literal.
        return ProSnowflakeStringUtil.formatKey_QuotedValue("SET COMMENT", database.escapeStringForDatabase(statement.getNewComment()));
    }
}
