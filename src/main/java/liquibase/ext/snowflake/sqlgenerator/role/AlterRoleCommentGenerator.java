/*
 * Builds one ALTER ROLE statement that either sets a role's comment or unsets it. validate demands
 * a role name and exactly one of a non-null newComment or the unset flag. generateSql then chooses
 * the UNSET or SET form from the flag alone, escaping the comment for the database before wrapping
 * it in single quotes.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.role.AlterRoleCommentStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class AlterRoleCommentGenerator extends AbstractSnowflakeSqlGenerator<AlterRoleCommentStatement> {

    @Override
    public ValidationErrors validate(AlterRoleCommentStatement statement, Database database,
                                     SqlGeneratorChain<AlterRoleCommentStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors().checkRequiredField("roleName", statement.getRoleName());
        // An empty comment is a comment; only null means none was given.
        SnowflakeClauseUtil.checkExactlyOne(validationErrors, statement.getNewComment() != null, statement.isUnsetComment(),
                "exactly one of newComment or unsetComment is required");
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(AlterRoleCommentStatement statement, Database database,
                             SqlGeneratorChain<AlterRoleCommentStatement> sqlGeneratorChain) {
        String alterRole = SnowflakeClauseUtil.alter("ROLE", statement.isIfExists(),
                database.escapeObjectName(statement.getRoleName(), DatabaseObject.class));
        // The unset flag is tested first, and validation allows no comment alongside it, so the
        // SET form runs only when a comment was given. An empty comment still takes this form and
        // renders as SET COMMENT = ''.
        return new Sql[]{new UnparsedSql(statement.isUnsetComment() ? alterRole + "UNSET COMMENT"
                : alterRole + "SET COMMENT = '" + database.escapeStringForDatabase(statement.getNewComment()) + "'")};
    }
}
